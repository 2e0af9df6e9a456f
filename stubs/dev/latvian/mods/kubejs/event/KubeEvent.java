// Stand-in for KubeJS's API: an event posted to script listeners.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
    default void afterPosted(EventResult result) {}
}
