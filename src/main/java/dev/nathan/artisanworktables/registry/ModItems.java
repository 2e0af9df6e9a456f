package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.item.CraftingFormulaItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Non-block, non-tool items. */
public final class ModItems {
    /**
     * This is the same register as ModBlocks.ITEMS, so the formula item is registered alongside
     * the block items and the register needs to be added to the bus only once.
     */
    public static final DeferredRegister.Items ITEMS = ModBlocks.ITEMS;

    public static final DeferredItem<CraftingFormulaItem> CRAFTING_FORMULA =
            ITEMS.register("crafting_formula", () -> new CraftingFormulaItem(new Item.Properties()));

    private ModItems() { }

    /** Forces class loading so the static item fields get registered. */
    public static void init() { }
}
