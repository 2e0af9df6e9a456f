// Stand-in for JEI's API: a screen area that opens recipe types when clicked.
package mezz.jei.api.gui.handlers;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

public interface IGuiClickableArea {
    /**
     * JEI's getArea returns Minecraft's Rect2i rather than this record.
     */
    record Area(int x, int y, int width, int height) {}

    Area getArea();

    List<RecipeType<?>> getRecipeTypes();

    static IGuiClickableArea createBasic(int x, int y, int width, int height, RecipeType<?>... recipeTypes) {
        Area area = new Area(x, y, width, height);
        List<RecipeType<?>> types = List.of(recipeTypes);
        return new IGuiClickableArea() {
            @Override
            public Area getArea() { return area; }

            @Override
            public List<RecipeType<?>> getRecipeTypes() { return types; }
        };
    }
}
