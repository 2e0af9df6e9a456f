// Stand-in for NeoForge 21.1: which mods are loaded; the host says which.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> loaded;

    private ModList(Set<String> loaded) {
        this.loaded = Set.copyOf(loaded);
    }

    public static ModList get() { return instance; }

    public static void setLoaded(Set<String> modIds) { instance = new ModList(modIds); }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
