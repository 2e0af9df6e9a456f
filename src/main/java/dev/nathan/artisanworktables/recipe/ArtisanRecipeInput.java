/*
 * Holds what one crafting attempt offers an ArtisanRecipe: the table type and tier, a row-major
 * item grid of the given width and height, tool and secondary stacks, and a fluid.
 * ArtisanRecipe.matches reads it, and the lists are stored as passed rather than copied.
 */
package dev.nathan.artisanworktables.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

public class ArtisanRecipeInput implements RecipeInput {

    private final List<ItemStack> grid;
    private final List<ItemStack> tools;
    private final List<ItemStack> secondary;
    private final FluidStack fluid;
    private final int width;
    private final int height;
    private final int tierId;
    private final String tableType;

    public ArtisanRecipeInput(String tableType, int tierId, int width, int height,
                              List<ItemStack> grid, List<ItemStack> tools,
                              List<ItemStack> secondary, FluidStack fluid) {
        this.tableType = tableType;
        this.tierId = tierId;
        this.width = width;
        this.height = height;
        this.grid = grid;
        this.tools = tools;
        this.secondary = secondary;
        // A null fluid becomes FluidStack.EMPTY, so fluid() never returns null and the recipe's
        // fluid test always receives a stack.
        this.fluid = fluid == null ? FluidStack.EMPTY : fluid;
    }

    public String tableType() {
        return tableType;
    }

    public int tierId() {
        return tierId;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Indices out of range yield ItemStack.EMPTY instead of throwing.
     */
    public ItemStack getGridItem(int index) {
        return index >= 0 && index < grid.size() ? grid.get(index) : ItemStack.EMPTY;
    }

    /**
     * The grid is row-major: in a width-3 grid, (1, 2) is index 7.
     */
    public ItemStack getGridItem(int x, int y) {
        return getGridItem(y * width + x);
    }

    public List<ItemStack> tools() {
        return tools;
    }

    public List<ItemStack> secondary() {
        return secondary;
    }

    public FluidStack fluid() {
        return fluid;
    }

    @Override
    public ItemStack getItem(int slot) {
        return getGridItem(slot);
    }

    @Override
    public int size() {
        return grid.size();
    }
}
