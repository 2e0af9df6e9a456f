// Stand-in for Minecraft 1.21.1: a kind of recipe, compared by instance.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> { }
