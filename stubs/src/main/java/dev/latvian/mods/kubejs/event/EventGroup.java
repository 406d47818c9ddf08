// Stand-in for KubeJS's event group: a named set of handlers, exposed to scripts as a global of the same name.
package dev.latvian.mods.kubejs.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EventGroup {
    private final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public EventHandler server(String handlerName, Supplier<Class<? extends KubeEvent>> eventType) {
        EventHandler handler = new EventHandler(this, handlerName, eventType);
        handlers.put(handlerName, handler);
        return handler;
    }

    public String getName() {
        return name;
    }

    public Map<String, EventHandler> getHandlers() {
        return handlers;
    }
}
