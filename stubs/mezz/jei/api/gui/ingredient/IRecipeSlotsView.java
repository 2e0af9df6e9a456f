// Stand-in for JEI's API: read-only view of a recipe's slots.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
