// Stand-in for KubeJS's event handler: script listeners for one event name, called with each posted event.
package dev.latvian.mods.kubejs.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class EventHandler {
    public final EventGroup group;
    public final String name;
    public final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new CopyOnWriteArrayList<>();

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
    }

    public void listen(Consumer<KubeEvent> listener) {
        listeners.add(listener);
    }

    /** Drops every listener, as a script reload does. */
    public void clear() {
        listeners.clear();
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /**
     * Returns nothing here; real KubeJS's post returns an EventResult through which listeners can
     * cancel the event.
     */
    public void post(KubeEvent event) {
        Class<? extends KubeEvent> type = eventType.get();
        if (!type.isInstance(event)) {
            throw new IllegalArgumentException(group.getName() + "." + name + " takes " + type.getName() + ", not " + event.getClass().getName());
        }
        for (Consumer<KubeEvent> listener : listeners) {
            listener.accept(event);
        }
    }
}
