/*
 * Supplies the click target that opens the recipe viewer on the category matching the open
 * worktable's table type. The target sits at a position that depends on the table tier's grid
 * size.
 */
package dev.nathan.artisanworktables.jei;

import dev.nathan.artisanworktables.client.WorktableScreen;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.RecipeType;

/** Defines clickable areas in the worktable GUI for JEI category navigation. */
public class ArtisanWorktableGuiHandler implements IGuiContainerHandler<WorktableScreen> {

    @Override
    public Collection<IGuiClickableArea> getGuiClickableAreas(WorktableScreen screen, double mouseX, double mouseY) {
        RecipeType<?> targetType = ArtisanJeiRecipeTypes.forTable(
                screen.getMenu().worktable().tableType().id());
        
        // 5x5 grids shift the clickable area to the right
        boolean large = screen.getMenu().worktable().tier().gridSize() == 5;
        int areaRight  = large ? 136 : 124;
        int areaTop = 35;
        int areaLeft  = large ? 128 : 116;

        // The width is 8 pixels for both grid sizes (136 - 128 and 124 - 116), so a 5x5 table gets
        // a box spanning x 128 to 136 and y 35 to 51, and smaller grids get x 116 to 124.
        int width = areaRight - areaLeft;
        int height = 16;

        return List.of(IGuiClickableArea.createBasic(areaLeft, areaTop, width, height, targetType));
    }
}
