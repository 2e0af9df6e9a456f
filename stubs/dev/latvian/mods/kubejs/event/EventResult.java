// Stand-in for KubeJS's API: the outcome of posting an event.
package dev.latvian.mods.kubejs.event;

public final class EventResult {
    public static final EventResult PASS = new EventResult();

    private EventResult() {}
}
