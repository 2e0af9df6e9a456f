// Stand-in for Minecraft 1.21.1: the registries of a level; the stand-in's are the built-in ones.
package net.minecraft.core;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() { }
}
