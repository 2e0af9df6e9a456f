package dev.nathan.artisanworktables.craft;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeType;
import dev.nathan.artisanworktables.recipe.ToolRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/** Inventory-agnostic helpers for matching/consuming an {@link ArtisanRecipe} against an
 *  {@link CraftInventory} — the worktables' own stacks. */
public final class ArtisanCraftHelper {

    private ArtisanCraftHelper() {}

    public static ArtisanRecipeInput buildInput(CraftInventory inv) {
        List<ItemStack> grid = new ArrayList<>(inv.gridSlots());
        // The stacks are copies, so building or matching the input never changes the live slots.
        for (int i = 0; i < inv.gridSlots(); i++) grid.add(inv.getGrid(i).copy());
        List<ItemStack> tools = new ArrayList<>(inv.toolSlotCount());
        for (int i = 0; i < inv.toolSlotCount(); i++) tools.add(inv.getTool(i).copy());
        List<ItemStack> sec = new ArrayList<>(inv.secondarySlotCount());
        for (int i = 0; i < inv.secondarySlotCount(); i++) sec.add(inv.getSecondary(i).copy());
        return new ArtisanRecipeInput(inv.tableTypeId(), inv.tierId(), inv.gridWidth(), inv.gridHeight(), grid, tools, sec, inv.getFluid().copy());
    }

    public static Optional<RecipeHolder<ArtisanRecipe>> findMatch(CraftInventory inv) {
        Level level = inv.level();
        if (level == null) return Optional.empty();
        // With no level attached there is no recipe manager to ask, so there is no match.
        return level.getRecipeManager().getRecipeFor(ArtisanRecipeType.INSTANCE, buildInput(inv), level);
    }

    /** Consume a matched recipe: grid ingredients (crafting remainders returned), tools damaged, secondary
     *  consumed if asked, fluid drained, extras rolled — items routed to {@code sink}. Returns false off the
     *  server, if the player may not craft it, or if the recipe doesn't actually match right now. */
    public static boolean consume(CraftInventory inv, ArtisanRecipe recipe, ItemSink sink, boolean forPlayer, @Nullable Player player) {
        return consume(inv, recipe, sink, null, forPlayer, player);
    }

    /** As {@link #consume}, with a separate sink for the random bonus {@code extras}; null routes extras to
     *  the primary sink. */
    public static boolean consume(CraftInventory inv, ArtisanRecipe recipe, ItemSink sink,
            @Nullable ItemSink extraSink, boolean forPlayer, @Nullable Player player) {
        Level level = inv.level();
        // The checks run in this order: server only, then player permission, then a fresh match
        // against current contents, which may have changed since findMatch.
        if (level == null || level.isClientSide) return false;
        if (forPlayer && (player == null || !recipe.canPlayerCraft(player))) return false;
        if (!recipe.matches(buildInput(inv), level)) return false;

        // ingredients — these are the live stacks, not copies, so shrinking them edits the inventory.
        // One item is taken from every non-empty cell, relying on matches having already checked the
        // layout, or for shapeless recipes paired each filled cell with an ingredient of its own.
        for (int i = 0; i < inv.gridSlots(); i++) {
            ItemStack st = inv.getGrid(i);
            if (!st.isEmpty()) shrinkOrRemain(st, sink);
        }
        // tools
        List<ToolRequirement> tools = recipe.tools();
        // Tool requirements line up with tool slots by index, and an empty slot is skipped.
        for (int i = 0; i < tools.size(); i++) {
            ItemStack tool = inv.getTool(i);
            if (tool.isEmpty()) continue;
            // Without a server player, the damage is applied with no player.
            ServerPlayer sp = (player instanceof ServerPlayer s) ? s : null;
            ToolRequirement req = tools.get(i);
            tool.hurtAndBreak(req.damage(), (ServerLevel) level, sp, b -> { /* broken: stack vanishes */ });
            // Writing the stack back lets the inventory see a broken tool as EMPTY.
            inv.setTool(i, tool.isEmpty() ? ItemStack.EMPTY : tool);
        }
        // secondary
        if (recipe.consumeSecondary()) {
            List<ItemStack> sec = new ArrayList<>();
            for (int i = 0; i < inv.secondarySlotCount(); i++) sec.add(inv.getSecondary(i));
            for (Ingredient ing : recipe.secondaryIngredients()) {
                for (ItemStack st : sec) {
                    // Secondary items are shrunk in place, one per ingredient, and no crafting
                    // remainder is returned for them.
                    if (!st.isEmpty() && ing.test(st)) { st.shrink(1); break; }
                }
            }
        }
        // fluid
        recipe.fluid().ifPresent(f -> inv.drainFluid(f.amount()));

        // player requirements
        if (forPlayer && player != null) recipe.consumePlayerRequirements(player);

        // extras -> the secondary sink if one was supplied, else the primary one
        ItemSink extras = extraSink != null ? extraSink : sink;
        // Extras are rolled from the level's random on each call, so they differ between crafts.
        for (ItemStack e : recipe.rollExtras(level.random)) {
            if (!e.isEmpty()) extras.accept(e);
        }
        return true;
    }

    /** Feeds a copy of each non-empty stack in {@code outputs} to {@code sink}; false as soon as one is refused. */
    public static boolean canAcceptAll(ItemSink sink, List<ItemStack> outputs) {
        for (ItemStack o : outputs) {
            if (o.isEmpty()) continue;
            // Stacks fed before a refusal are not taken back from the sink.
            if (!sink.accept(o.copy())) return false;
        }
        return true;
    }

    /** A player-inventory sink that spills overflow onto the ground. */
    public static ItemSink playerSink(Player player) {
        return stack -> {
            if (stack.isEmpty()) return true;
            // Whatever the inventory can't hold is dropped, so this sink always accepts.
            if (!player.getInventory().add(stack)) player.drop(stack, false);
            return true;
        };
    }

    /** A sink that collects non-empty stacks into a list. */
    public static ItemSink collectingSink(List<ItemStack> into) {
        return stack -> {
            if (!stack.isEmpty()) into.add(stack);
            return true;
        };
    }

    /** Pass each input ingredient of an {@link ArtisanRecipe} to {@code consumer}: the pattern cells in order
     *  (duplicates included) or the shapeless list, followed by the secondary ingredients. */
    public static void forEachIngredient(ArtisanRecipe recipe, Consumer<Ingredient> consumer) {
        if (recipe.shapeless()) {
            recipe.shapelessIngredients().forEach(consumer);
        } else {
            for (String row : recipe.pattern()) {
                for (int i = 0; i < row.length(); i++) {
                    char c = row.charAt(i);
                    // A space or '_' marks an empty pattern cell.
                    if (c == ' ' || c == '_') continue;
                    Ingredient ing = recipe.key().get(c);
                    if (ing != null && !ing.isEmpty()) consumer.accept(ing);
                }
            }
        }
        recipe.secondaryIngredients().forEach(consumer);
    }

    private static void shrinkOrRemain(ItemStack stack, ItemSink sink) {
        // The remainder is read before shrinking, since an emptied stack yields none; each item
        // used gives its own.
        ItemStack remainder = stack.getCraftingRemainingItem();
        stack.shrink(1);
        if (!remainder.isEmpty()) sink.accept(remainder);
    }

    /** Where consumed/produced/overflow items go. */
    @FunctionalInterface
    public interface ItemSink {
        boolean accept(ItemStack stack);
    }

    /** Read/write access to a worktable's contents. */
    public interface CraftInventory {
        String tableTypeId();

        int tierId();

        int gridWidth();

        int gridHeight();

        int gridSlots();

        ItemStack getGrid(int i);

        void setGrid(int i, ItemStack stack);

        int toolSlotCount();

        ItemStack getTool(int i);

        void setTool(int i, ItemStack stack);

        int secondarySlotCount();

        ItemStack getSecondary(int i);

        void setSecondary(int i, ItemStack stack);

        FluidStack getFluid();

        void drainFluid(int amount);

        Level level();
    }
}
