/*
 * JEI category that lays out one artisan recipe: the crafting grid at the left, a tool column
 * after it, then the arrow, the main output with chance outputs stacked below it, an optional
 * fluid tank to its right, and secondary ingredients in rows of three under the grid. setRecipe
 * places the slots, while draw paints the arrow and the tier and level notes. Both compute gridW,
 * gridH, toolX and midY with the same formulas, so a layout change in one must be mirrored in the
 * other.
 */
package dev.nathan.artisanworktables.jei;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ChanceOutput;
import dev.nathan.artisanworktables.recipe.ToolRequirement;
import dev.nathan.artisanworktables.recipe.WeightedOutput;
import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public class ArtisanRecipeCategory implements IRecipeCategory<RecipeHolder<ArtisanRecipe>> {
    /**
     * Fixed panel size; the notes in draw are anchored to the bottom edge of this height.
     */
    public static final int WIDTH = 176;
    public static final int HEIGHT = 140;

    private final RecipeType<RecipeHolder<ArtisanRecipe>> recipeType;
    private final TableType tableType;
    private final IDrawable icon;
    private final IDrawable slot;
    private final IDrawable arrow;

    public ArtisanRecipeCategory(IGuiHelper guiHelper, TableType tableType,
                                 RecipeType<RecipeHolder<ArtisanRecipe>> recipeType) {
        this.tableType = tableType;
        this.recipeType = recipeType;
        // Icon is this type's WORKTABLE-tier block item, or an empty stack when that item isn't
        // registered.
        this.icon = guiHelper.createDrawableItemStack(resolveIcon(tableType));
        this.slot = guiHelper.getSlotDrawable();
        // The slot drawable is reused as the fluid tank background; the arrow is painted in draw.
        this.arrow = guiHelper.getRecipeArrow();
    }

    private static ItemStack resolveIcon(TableType type) {
        var worktable = ModBlocks.TABLE_ITEMS.get(type.blockId(TableTier.WORKTABLE));
        return worktable == null ? ItemStack.EMPTY : new ItemStack(worktable.get());
    }

    @Override
    public RecipeType<RecipeHolder<ArtisanRecipe>> getRecipeType() {
        return recipeType;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.artisanworktables.category", tableType.displayName());
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<ArtisanRecipe> holder,
                          IFocusGroup focuses) {
        ArtisanRecipe recipe = holder.value();
        int gridW;
        int gridH;
        if (recipe.shapeless()) {
            // Shapeless inputs fill a near-square grid capped at 5 wide: 5 ingredients give
            // ceil(sqrt 5) = 3 columns and ceil(5/3) = 2 rows. An empty list still yields a 1×1
            // grid, so the later positions stay defined.
            int count = Math.max(1, recipe.shapelessIngredients().size());
            gridW = Math.min(5, Math.max(1, (int) Math.ceil(Math.sqrt(count))));
            gridH = Math.min(5, Math.max(1, (int) Math.ceil((double) count / gridW)));
            builder.setShapeless();
            List<Ingredient> ingredients = recipe.shapelessIngredients();
            for (int i = 0; i < ingredients.size(); i++) {
                // Slots fill row by row: index 4 in a 3-wide grid sits at column 1, row 1, pixel
                // (19, 19).
                int cx = i % gridW;
                int cy = i / gridW;
                builder.addInputSlot(1 + cx * 18, 1 + cy * 18)
                        .setSlotName("grid_" + i)
                        .setStandardSlotBackground()
                        .addIngredients(ingredients.get(i));
            }
        } else {
            // Shaped recipes draw every cell of the pattern box, blank ones included, so the grid
            // keeps its shape.
            gridW = Math.max(1, recipe.patternWidth());
            gridH = Math.max(1, recipe.patternHeight());
            for (int cy = 0; cy < gridH; cy++) {
                // A pattern with fewer rows than patternHeight, or a row shorter than
                // patternWidth, leaves the missing cells empty.
                String row = cy < recipe.pattern().size() ? recipe.pattern().get(cy) : "";
                for (int cx = 0; cx < gridW; cx++) {
                    var slot = builder.addInputSlot(1 + cx * 18, 1 + cy * 18)
                            .setSlotName("grid_" + cx + "_" + cy)
                            .setStandardSlotBackground();
                    if (cx < row.length()) {
                        char sym = row.charAt(cx);
                        // Space and underscore both mean an empty cell; a symbol absent from the
                        // key, or mapped to an empty ingredient, also leaves the slot bare.
                        if (sym != ' ' && sym != '_') {
                            Ingredient ing = recipe.key().get(sym);
                            if (ing != null && !ing.isEmpty()) {
                                slot.addIngredients(ing);
                            }
                        }
                    }
                }
            }
        }

        // Tools form a column 8 px right of the grid: a 3-wide grid puts them at x = 1 + 54 + 8 =
        // 63.
        int toolX = 1 + gridW * 18 + 8;
        for (int i = 0; i < recipe.tools().size(); i++) {
            ToolRequirement req = recipe.tools().get(i);
            int damage = req.damage();
            var slot = builder.addInputSlot(toolX, 1 + i * 18)
                    .setSlotName("tool_" + i)
                    .setStandardSlotBackground()
                    .addIngredients(req.ingredient());
            slot.addRichTooltipCallback((view, tooltip) ->
                    tooltip.add(Component.translatable("jei.artisanworktables.tool_damage", damage)));
        }

        // Skips the 22 px tool column plus 24 px kept for the arrow: with toolX 63 the output sits
        // at x 109.
        int rightX = toolX + 22 + 24;
        // Centres the output on the first three grid rows at most: gridH 1 gives y 1, gridH 3
        // gives y 19, and taller grids also stay at 19.
        int midY = 1 + Math.max(0, (Math.min(gridH, 3) - 1) * 9);

        // All weighted candidates share one slot that JEI cycles through; the weights appear only
        // in the tooltip.
        List<ItemStack> outputs = new ArrayList<>();
        for (WeightedOutput weighted : recipe.outputs()) {
            outputs.add(weighted.stack());
        }
        if (!outputs.isEmpty()) {
            var slot = builder.addOutputSlot(rightX, midY)
                    .setSlotName("output")
                    .setOutputSlotBackground()
                    .addItemStacks(outputs);
            if (recipe.outputs().size() > 1) {
                slot.addRichTooltipCallback((view, tooltip) -> {
                    tooltip.add(Component.translatable("jei.artisanworktables.weighted_output"));
                    for (WeightedOutput weighted : recipe.outputs()) {
                        tooltip.add(Component.literal("  " + weighted.stack().getHoverName().getString()
                                + " (weight " + weighted.weight() + ")"));
                    }
                });
            }
        }

        // Secondary ingredients start 6 px below the grid, three per row: gridH 3 puts the first
        // row at y 61.
        int secTop = 1 + gridH * 18 + 6;
        List<Ingredient> secondary = recipe.secondaryIngredients();
        for (int i = 0; i < secondary.size(); i++) {
            int cx = i % 3;
            int cy = i / 3;
            builder.addInputSlot(1 + cx * 18, secTop + cy * 18)
                    .setSlotName("secondary_" + i)
                    .setStandardSlotBackground()
                    .addIngredients(secondary.get(i));
        }

        recipe.fluid().ifPresent(fluid -> {
            // The fluid is a catalyst-role 16×52 tank right of the output. Its capacity equals the
            // required amount (at least 1), so a matching stack renders full.
            var slot = builder.addSlot(RecipeIngredientRole.CATALYST, rightX + 26, 1)
                    .setSlotName("fluid")
                    .setFluidRenderer(Math.max(1, fluid.amount()), false, 16, 52)
                    .setBackground(this.slot, -1, -1);
            // Each fluid the requirement lists is added at the same required amount.
            for (FluidStack stack : fluid.getFluids()) {
                slot.addFluidStack(stack.getFluid(), fluid.amount());
            }
        });

        List<ChanceOutput> chance = recipe.extraOutputs();
        for (int i = 0; i < chance.size(); i++) {
            ChanceOutput output = chance.get(i);
            float pct = output.chance();
            // Chance outputs stack beneath the main output, starting 22 px below it and 18 px
            // apart, and get no slot name.
            var slot = builder.addOutputSlot(rightX, midY + 22 + i * 18)
                    .setStandardSlotBackground()
                    .addItemStack(output.stack());
            slot.addRichTooltipCallback((view, tooltip) ->
                    tooltip.add(Component.translatable("jei.artisanworktables.chance",
                            String.format("%.0f", pct * 100))));
        }
    }

    @Override
    public void draw(RecipeHolder<ArtisanRecipe> holder, IRecipeSlotsView recipeSlotsView,
                     GuiGraphics guiGraphics, double mouseX, double mouseY) {
        ArtisanRecipe recipe = holder.value();
        // Repeats setRecipe's grid sizing so the arrow lands in the gap between the tool column
        // and the output.
        int gridW = recipe.shapeless()
                ? Math.min(5, Math.max(1, (int) Math.ceil(Math.sqrt(Math.max(1, recipe.shapelessIngredients().size())))))
                : Math.max(1, recipe.patternWidth());
        int gridH = recipe.shapeless()
                ? Math.min(5, Math.max(1, (int) Math.ceil((double) Math.max(1, recipe.shapelessIngredients().size()) / gridW)))
                : Math.max(1, recipe.patternHeight());
        int toolX = 1 + gridW * 18 + 8;
        int midY = 1 + Math.max(0, (Math.min(gridH, 3) - 1) * 9);
        // The arrow sits at toolX + 22, inside the 24 px that setRecipe leaves before rightX, one
        // pixel below the output's top.
        arrow.draw(guiGraphics, toolX + 22, midY + 1);

        Font font = Minecraft.getInstance().font;
        List<String> notes = new ArrayList<>();
        // A note appears only when the tier range is narrower than 0 to 2.
        if (recipe.minimumTier() > 0 || recipe.maximumTier() < 2) {
            notes.add(Component.translatable("jei.artisanworktables.tier_range",
                    tierName(recipe.minimumTier()), tierName(recipe.maximumTier())).getString());
        }
        // A level requirement takes precedence; the experience note shows only when no level is
        // required.
        if (recipe.levelRequired() > 0) {
            notes.add(Component.translatable("jei.artisanworktables.level_required",
                    recipe.levelRequired()).getString());
        } else if (recipe.experienceRequired() > 0) {
            notes.add(Component.translatable("jei.artisanworktables.xp_required",
                    recipe.experienceRequired()).getString());
        }
        // Notes are bottom-aligned 10 px apart: two notes start at y 140 − 4 − 20 = 116.
        int y = HEIGHT - 4 - notes.size() * 10;
        for (String note : notes) {
            guiGraphics.drawString(font, note, 1, y, 0xFF808080, false);
            y += 10;
        }
    }

    @Override
    public ResourceLocation getRegistryName(RecipeHolder<ArtisanRecipe> holder) {
        return holder.id();
    }

    private static String tierName(int tier) {
        // Names tiers 0 to 2; any other value is shown as its number.
        return switch (tier) {
            case 0 -> "Worktable";
            case 1 -> "Workstation";
            case 2 -> "Workshop";
            default -> String.valueOf(tier);
        };
    }
}
