// Stand-in for NeoForge's BusBuilder: how a host makes a new event bus (the mod bus, the game bus).
package net.neoforged.bus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public final class BusBuilder {
    private BusBuilder() {
    }

    public static BusBuilder builder() {
        return new BusBuilder();
    }

    public IEventBus build() {
        return new Bus();
    }

    /**
     * Listeners carry no priority, so post runs them in the order they were added, while
     * NeoForge's bus orders them by EventPriority.
     */
    private record Listener(Class<?> type, Consumer<Event> action) {
    }

    private static final class Bus implements IEventBus {
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("Cannot resolve the event type of listener " + listener);
            }
            listeners.add(new Listener(type, (Consumer<Event>) listener));
        }

        @Override
        public void register(Object target) {
            boolean statics = target instanceof Class<?>;
            Class<?> owner = statics ? (Class<?>) target : target.getClass();
            for (Method method : owner.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method must take one event: " + method);
                }
                // Private @SubscribeEvent methods are reached through reflection, and an exception
                // a listener throws reaches the poster unwrapped (a checked cause is wrapped in
                // RuntimeException).
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(params[0], event -> {
                    try {
                        method.invoke(receiver, event);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        if (cause instanceof RuntimeException runtime) {
                            throw runtime;
                        }
                        throw new RuntimeException(cause);
                    }
                }));
            }
        }

        @Override
        public <T extends Event> T post(T event) {
            for (Listener listener : listeners) {
                if (listener.type().isInstance(event)) {
                    listener.action().accept(event);
                }
            }
            return event;
        }
    }
}
