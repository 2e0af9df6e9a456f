// Stand-in for Minecraft 1.21.1: the files of one pack.
package net.minecraft.server.packs;

import java.nio.file.Path;

public interface PackResources {
    /** The folder that holds pack.mcmeta, assets/ and data/. */
    Path root();
}
