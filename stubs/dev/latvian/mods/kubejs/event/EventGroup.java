// Stand-in for KubeJS's API: a named group of event handlers, kept by name.
package dev.latvian.mods.kubejs.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
    private final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public String name() { return name; }

    /**
     * Same as server here; KubeJS ties startup handlers to startup scripts and server handlers to
     * server scripts.
     */
    public EventHandler startup(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, eventType);
    }

    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return add(name, eventType);
    }

    private EventHandler add(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        EventHandler handler = new EventHandler(this, name, eventType);
        handlers.put(name, handler);
        return handler;
    }

    public Map<String, EventHandler> getHandlers() { return Collections.unmodifiableMap(handlers); }
}
