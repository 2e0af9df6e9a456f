// Stand-in for KubeJS's API: where plugins register their event groups.
package dev.latvian.mods.kubejs.event;

public interface EventGroupRegistry {
    void register(EventGroup group);
}
