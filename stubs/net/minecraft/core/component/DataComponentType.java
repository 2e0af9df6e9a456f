// Stand-in for Minecraft 1.21.1: the kind of one piece of data a stack carries.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) { }
