// Stand-in for KubeJS's API: one event of a group; script listeners are Java consumers here.
package dev.latvian.mods.kubejs.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;
import org.apache.logging.log4j.LogManager;

public final class EventHandler {
    private final EventGroup group;
    private final String name;
    private final Supplier<Class<? extends KubeEvent>> eventType;
    private final List<Consumer<KubeEvent>> listeners = new CopyOnWriteArrayList<>();

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
    }

    @SuppressWarnings("unchecked")
    public <E extends KubeEvent> void listen(Consumer<E> listener) {
        listeners.add((Consumer<KubeEvent>) listener);
    }

    /** Runs the listeners in order, then the event's afterPosted; a listener's error is logged and the next goes on. */
    public EventResult post(KubeEvent event) {
        Class<? extends KubeEvent> type = eventType.get();
        if (!type.isInstance(event)) {
            throw new IllegalArgumentException(group.name() + "." + name + " expects " + type.getName() + ", got " + event);
        }
        EventResult result = EventResult.PASS;
        for (Consumer<KubeEvent> listener : listeners) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                LogManager.getLogger("KubeJS").error("Error in {}.{}", group.name(), name, e);
            }
        }
        event.afterPosted(result);
        return result;
    }
}
