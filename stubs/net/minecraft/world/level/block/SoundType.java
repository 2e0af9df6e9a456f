// Stand-in for Minecraft 1.21.1: block sounds.
package net.minecraft.world.level.block;

public enum SoundType { WOOD, METAL, STONE }
