// Stand-in for JEI's API: read-only view of one recipe slot.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
