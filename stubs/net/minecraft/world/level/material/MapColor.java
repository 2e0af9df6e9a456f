// Stand-in for Minecraft 1.21.1: map colours.
package net.minecraft.world.level.material;

public enum MapColor { WOOD, METAL, STONE }
