// Stand-in for Minecraft 1.21.1: a pack that is a folder on disk.
package net.minecraft.server.packs;

import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

public record PathPackResources(PackLocationInfo location, Path root) implements PackResources {
    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, root); }
    }
}
