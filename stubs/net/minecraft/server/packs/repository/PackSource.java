// Stand-in for Minecraft 1.21.1: where a pack comes from.
package net.minecraft.server.packs.repository;

public enum PackSource { BUILT_IN, WORLD, DEFAULT }
