/*
 * Writes a config that disables the mage table and copies a world data pack into a fresh game
 * folder, then starts a client game with "jei" in its set and a JeiHost. The single test runs in
 * order on shared state: it checks the categories, recipe grouping and catalysts JEI was given,
 * then the laid-out slots and drawn text of two recipes. It then opens two table menus, clicks the
 * open screen, and fills inventory slots for the transfer checks that follow. The helpers find a
 * recipe holder by id and turn stacks and laid-out slots into short strings for comparison.
 */
package dev.nathan.artisanworktables.jei;

import static dev.nathan.artisanworktables.TestGames.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.client.WorktableScreen;
import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.registry.ModBlocks;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.standin.JeiHost;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JEI finds the mod's plugin, shows each enabled table's recipes, opens them from the screen and transfers them. */
class JeiTest {
    @TempDir
    Path gameDir;

    @Test
    void jeiShowsTablesLaysOutRecipesAndTransfersFromTheInventory() throws Exception {
        // A pack author's disabled table, and a world data pack of recipes for the layout and the transfer rules.
        Files.createDirectories(gameDir.resolve("config/artisanworktables/tables"));
        // Written before start, so the game reads it when registering tables.
        Files.writeString(gameDir.resolve("config/artisanworktables/tables/mage.json"), "{\"enabled\": false}");
        TestGames.copy("jei_pack", gameDir.resolve("datapacks/jei"));
        Launcher.Game game = TestGames.start(gameDir, Dist.CLIENT, Set.of("jei"));
        JeiHost jei = JeiHost.start();
        RecipeType<RecipeHolder<ArtisanRecipe>> basic = ArtisanJeiRecipeTypes.forTable("basic");
        RecipeType<RecipeHolder<ArtisanRecipe>> blacksmith = ArtisanJeiRecipeTypes.forTable("blacksmith");

        // One category per enabled table, titled with its name; the recipes under their table; each tier's item as catalyst.
        List<String> titles = jei.categories.values().stream().map(category -> category.getTitle().getString()).toList();
        // The fourteen built-in table types minus the disabled mage table give thirteen
        // categories.
        assertEquals(13, titles.size());
        assertEquals("Basic Table", titles.get(0));
        assertFalse(titles.contains("Mage Table"));
        // The TreeMap and TreeSet make the comparison ignore order; only tables that have recipes
        // appear as keys.
        Map<String, Set<String>> grouped = new TreeMap<>();
        jei.recipes.forEach((type, list) -> grouped.put(type.uid().getPath(),
                new TreeSet<>(list.stream().map(recipe -> ((RecipeHolder<?>) recipe).id().toString()).toList())));
        assertEquals(Map.of("basic", Set.of("test:basic_shaped", "test:basic_shapeless", "test:full", "jei:worktable_two_tools",
                        "jei:secondary", "jei:fluid", "jei:wide"),
                "blacksmith", Set.of("test:blacksmith_fluid"), "carpenter", Set.of("test:carpenter_remainder")), grouped);
        // One catalyst entry per category, thirteen as well.
        assertEquals(13, jei.catalysts.size());
        assertEquals(List.of(item("artisanworktables:basic_worktable"), item("artisanworktables:basic_workstation"),
                item("artisanworktables:basic_workshop")), jei.catalysts.get(basic).stream().map(ItemStack::getItem).toList());

        // The layout: grid, tool with its damage, weighted outputs, secondary, fluid, chance extra; then the drawn notes.
        JeiHost.Layout full = jei.layout(basic, holder(jei, "test:full"));
        // Each entry reads name, role, item or fluid list, then tooltip; the chance extra output
        // has no slot name, so it shows as null.
        assertEquals(List.of("grid_0_0 INPUT [iron_ingot] []", "grid_1_0 INPUT [stick] []", "tool_0 INPUT [iron_hammer] [Tool damage: 3]",
                "output OUTPUT [basic_workshop, iron_hammer] [One of (by weight):,   Basic Workshop (weight 3),   Iron Hammer (weight 1)]",
                "secondary_0 INPUT [cobblestone] []", "fluid CATALYST [water 500] []", "null OUTPUT [paper] [Chance: 25%]"),
                full.slots.stream().map(JeiTest::show).toList());
        assertEquals(List.of("Tier: Workstation to Workshop", "Requires level 5"), full.graphics.texts.stream().map(text -> text.text()).toList());
        JeiHost.Layout shapeless = jei.layout(basic, holder(jei, "test:basic_shapeless"));
        // Shapeless grid slots are numbered by index alone instead of column and row.
        assertTrue(shapeless.shapeless);
        assertEquals(List.of("grid_0 INPUT [paper] []", "grid_1 INPUT [paper] []", "grid_2 INPUT [cobblestone] []"),
                shapeless.slots.stream().limit(3).map(JeiTest::show).toList());

        BlockPos worktablePos = new BlockPos(0, 0, 0), workstationPos = new BlockPos(2, 0, 0);
        game.place(worktablePos, ModBlocks.TABLE_BLOCKS.get("basic_worktable").get());
        game.use(worktablePos);
        // The menu object is kept; it is still used for transfers after the workstation's menu
        // replaces it as the open one.
        WorktableMenu worktable = (WorktableMenu) game.player().containerMenu;
        game.place(workstationPos, ModBlocks.TABLE_BLOCKS.get("basic_workstation").get());
        game.use(workstationPos);
        WorktableMenu workstation = (WorktableMenu) game.player().containerMenu;

        // The click area on the open worktable screen opens that table's category, and only inside it.
        WorktableScreen screen = (WorktableScreen) Minecraft.getInstance().screen;
        // At the same height, an offset of 120 is inside the click area and 112 is outside, so the
        // area's left edge lies between them.
        assertEquals(List.of(jei.categories.get(basic)), jei.click(screen, screen.getGuiLeft() + 120, screen.getGuiTop() + 40));
        assertEquals(List.of(), jei.click(screen, screen.getGuiLeft() + 112, screen.getGuiTop() + 40));

        // Refused: another table, a tier out of range, too many tools, secondary or fluid on a tier without them, a
        // pattern wider than the grid.
        Inventory inventory = game.player().getInventory();
        // Slots 6 to 8 are the last hotbar slots and 9 is the first main-inventory slot.
        inventory.setItem(9, new ItemStack(item("minecraft:cobblestone")));
        inventory.setItem(6, new ItemStack(item("artisanworktables:iron_hammer")));
        inventory.setItem(7, new ItemStack(item("minecraft:stick")));
        // Two ingots, so the transfer below leaves one behind.
        inventory.setItem(8, new ItemStack(item("minecraft:iron_ingot"), 2));
        // A blacksmith recipe is refused in a basic table's menu.
        assertFalse(jei.transfer(workstation, blacksmith, holder(jei, "test:blacksmith_fluid")));
        assertFalse(jei.transfer(workstation, basic, holder(jei, "jei:worktable_two_tools")));
        // The same two-tool recipe is refused on both tiers.
        assertFalse(jei.transfer(worktable, basic, holder(jei, "jei:worktable_two_tools")));
        assertFalse(jei.transfer(worktable, basic, holder(jei, "jei:secondary")));
        assertFalse(jei.transfer(worktable, basic, holder(jei, "jei:fluid")));
        assertFalse(jei.transfer(workstation, basic, holder(jei, "jei:wide")));

        // Accepted: the items move from the inventory, the last hotbar slots included, into grid, tool and secondary.
        assertTrue(jei.transfer(workstation, basic, holder(jei, "test:full")));
        // Menu slots 0 and 1 are the first grid cells, 9 the tool slot and 11 the secondary slot.
        assertEquals(List.of("1 iron_ingot", "1 stick", "1 iron_hammer", "1 cobblestone"), Stream.of(0, 1, 9, 11)
                .map(slot -> show(workstation.getSlot(slot).getItem())).toList());
        // The hotbar slots and slot 9 are emptied, while slot 8 keeps the second ingot.
        assertEquals(List.of("0 air", "0 air", "1 iron_ingot", "0 air"), Stream.of(6, 7, 8, 9)
                .map(slot -> show(inventory.getItem(slot))).toList());
    }

    @SuppressWarnings("unchecked")
    private static RecipeHolder<ArtisanRecipe> holder(JeiHost jei, String id) {
        // Searches every recipe type's list and throws if no holder has the id.
        return (RecipeHolder<ArtisanRecipe>) jei.recipes.values().stream().flatMap(List::stream)
                .filter(recipe -> ((RecipeHolder<?>) recipe).id().toString().equals(id)).findFirst().orElseThrow();
    }

    private static String show(ItemStack stack) {
        // An empty stack is shown as "0 air" so that empty slots can be compared as strings.
        return stack.isEmpty() ? "0 air" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
    }

    private static String show(JeiHost.LaidSlot slot) {
        List<String> shown = new ArrayList<>();
        slot.items().forEach(stack -> shown.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()));
        slot.fluids.forEach(fluid -> shown.add(BuiltInRegistries.FLUID.getKey(fluid.getFluid()).getPath() + " " + fluid.getAmount()));
        // Items and fluids share one list; a fluid is shown with its amount.
        return slot.name + " " + slot.role + " " + shown + " " + slot.tooltip();
    }
}
