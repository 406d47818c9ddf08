// Stand-in for NeoForge's IEventBus: listeners by event type, posting to every matching listener.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is read from the listener's generic type. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class attaches its static @SubscribeEvent methods; any other object its instance ones. */
    void register(Object target);

    <T extends Event> T post(T event);
}
