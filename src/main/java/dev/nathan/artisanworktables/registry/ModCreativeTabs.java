/*
 * Registers a single creative tab whose icon and contents are built on demand from the holders
 * that ModBlocks, ModItems and ModTools fill. Contents are listed in this order: worktables in
 * registration order, then assemblicators in tier order, then the crafting formula, then tools in
 * registration order. Because the lists are read only when the tab is displayed, they reflect
 * whatever was registered at startup.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.table.TableTier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Single creative tab (artisanworktables.main) holding all blocks, tools and items. */
public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "artisanworktables");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.artisanworktables"))
                    .icon(() -> {
                        // "basic_worktable" exists only if its table type was enabled and
                        // registered; if not, the icon falls back to an empty stack.
                        var basic = ModBlocks.TABLE_ITEMS.get("basic_worktable");
                        return basic == null ? ItemStack.EMPTY
                                : new ItemStack(basic.get());
                    })
                    .displayItems((params, output) -> {
                        for (DeferredHolder<Item, ? extends Item> holder : ModBlocks.TABLE_ITEMS.values()) {
                            output.accept(holder.get());
                        }
                        // Looping over TableTier instead of the map, and skipping null entries,
                        // keeps tier order and tolerates tiers that have no registered
                        // assemblicator.
                        for (TableTier tier : TableTier.values()) {
                            var item = ModBlocks.ASSEMBLICATOR_ITEMS.get(tier);
                            if (item != null) output.accept(item.get());
                        }
                        output.accept(ModItems.CRAFTING_FORMULA.get());
                        // Tools come from ModTools' LinkedHashMap, so they appear in the
                        // material-then-tool-type order used by registerAll.
                        for (var holder : ModTools.TOOL_ITEMS.values()) {
                            output.accept(holder.get());
                        }
                    })
                    .build());

    private ModCreativeTabs() { }
}
