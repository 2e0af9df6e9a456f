// Stand-in for JEI's API: the ingredients the player is focused on.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
