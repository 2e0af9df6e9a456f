// Stand-in for KubeJS's API: where plugins add global script bindings.
package dev.latvian.mods.kubejs.script;

public interface BindingRegistry {
    void add(String name, Object value);
}
