/*
 * Registers handlers for the define and defineTools events, then, inside a script run, calls the
 * same operations through the ArtisanWorktables binding, and only after all of that starts a
 * client game with kubejs loaded. It then reads the block, item and tool registries to check that
 * each of the three ways of adding a table produced one, that the tool items follow the enabled
 * tool types and each material's tool list, and that a material's durability reaches its tools.
 */
package dev.nathan.artisanworktables.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.KubeJSHost;
import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.kubejs.ArtisanWorktablesKubeJSPlugin.DefineTablesEvent;
import dev.nathan.artisanworktables.kubejs.ArtisanWorktablesKubeJSPlugin.TableBuilder;
import dev.nathan.artisanworktables.registry.ModTools;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Startup scripts on ArtisanWorktablesEvents and the ArtisanWorktables binding add content before it is registered. */
class KubeJSStartupTest {
    @TempDir
    Path gameDir;

    @Test
    void startupHandlersAndBindingAddTablesMaterialsToolTypesAndFilter() throws Exception {
        // The checked id depends on how the table was added: marble from this handler is looked up
        // as marble_worktable, glass from the binding's create as glass_workstation, and loom from
        // the binding's define as loom_workshop.
        KubeJSHost.on("ArtisanWorktablesEvents", "define", (DefineTablesEvent event) -> event.create("marble").color("#EEEEEE"));
        KubeJSHost.on("ArtisanWorktablesEvents", "defineTools", (DefineToolsEvent event) -> {
            event.toolType("rasp").pattern(List.of("M", "S"));
            // Obsidian limits itself to rasp and chisel and sets durability 900, which the last
            // assertion reads back as the obsidian rasp's max damage.
            event.material("obsidian").ingredient("minecraft:cobblestone").durability(900).tools(List.of("rasp", "chisel"));
            event.enabledToolTypes(List.of("hammer", "chisel", "rasp"));
        });
        KubeJSHost.script(() -> {
            KubeJSHost.<TableBuilder>call("ArtisanWorktables", "create", "glass").displayName("Glassblower").color(0x88CCFF);
            KubeJSHost.call("ArtisanWorktables", "define", (Consumer<DefineTablesEvent>) event -> event.create("loom"));
            KubeJSHost.call("ArtisanWorktables", "defineTools", (Consumer<DefineToolsEvent>) event -> event.material("bronze"));
        });
        // Starts last, so every KubeJSHost registration and script call above is already in place
        // when the game runs.
        TestGames.start(gameDir, Dist.CLIENT, Set.of("kubejs"));

        for (String table : List.of("marble_worktable", "glass_workstation", "loom_workshop")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("artisanworktables", table);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id) && BuiltInRegistries.ITEM.containsKey(id), table);
        }
        // The filter keeps three tool types: 6 built-in materials and bronze take all three, obsidian its two.
        assertEquals(7 * 3 + 2, ModTools.TOOL_ITEMS.size());
        assertTrue(ModTools.TOOL_ITEMS.keySet().containsAll(List.of("bronze_hammer", "iron_rasp", "obsidian_chisel")));
        assertEquals(900, new ItemStack(ModTools.TOOL_ITEMS.get("obsidian_rasp").get()).getMaxDamage());
    }
}
