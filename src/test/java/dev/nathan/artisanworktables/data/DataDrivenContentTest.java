/*
 * Copies a pack author's folder into one temporary game folder, starts a single client game on it
 * for the whole class, and checks what that game built from the files: table blocks with their
 * generated models and shaded textures, tools with their tags and recipes, the generated resource
 * and data packs, the crafting formula item and the creative tab. The game, the folder and TOOLS
 * are static and shared by every test, so tests that change the folder or the player put it back.
 * TOOLS is filled once before any test and fixes both the expected tool set and the tab order.
 */
package dev.nathan.artisanworktables.data;

import static dev.nathan.artisanworktables.TestGames.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.item.CraftingFormulaItem;
import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.registry.ModTools;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data-driven tables and tools, generated packs, the formula item and the creative tab on a game folder holding a pack author's files (src/test/resources/packauthor). */
class DataDrivenContentTest {
    /**
     * Tier order matters: the creative tab lists each table type's tiers in this order.
     */
    static final List<String> TIERS = List.of("worktable", "workstation", "workshop");
    /**
     * Static because the game is started once for all tests, so every test sees the same folder.
     */
    @TempDir
    static Path gameDir;
    static Launcher.Game game;
    /** The tools the files allow, in registration order. */
    static final List<String> TOOLS = new ArrayList<>();

    /**
     * The copy must come before start, because the game reads the pack author's files while
     * starting.
     */
    @BeforeAll
    static void start() throws Exception {
        TestGames.copy("packauthor", gameDir);
        game = TestGames.start(gameDir, Dist.CLIENT, Set.of());
        // Five materials times three tool types gives fifteen built-in tools, listed material by
        // material.
        for (String material : List.of("wood", "stone", "iron", "diamond", "netherite")) {
            for (String type : List.of("hammer", "chisel", "spoon")) TOOLS.add(material + "_" + type);
        }
        // The three tools from the pack author's files come after the built-ins, so TOOLS holds
        // eighteen entries.
        TOOLS.addAll(List.of("ruby_hammer", "ruby_chisel", "bronze_spoon"));
    }

    /**
     * A bare path gets the mod's namespace: "tools" becomes artisanworktables:tools, while
     * "c:tools/hammer" keeps its own.
     */
    static ResourceLocation id(String path) { return ResourceLocation.parse(path.contains(":") ? path : "artisanworktables:" + path); }
    static String name(String path) { return new ItemStack(item(id(path).toString())).getHoverName().getString(); }
    /**
     * Files the mod generated into the resource pack folder inside the game folder.
     */
    static Path assets(String file) { return gameDir.resolve("artisanworktables_generated/assets/artisanworktables/" + file); }
    /**
     * Both the item and the tag go through id, so bare names on either side mean the mod's
     * namespace.
     */
    static boolean tagged(String item, String tag) { return new ItemStack(item(id(item).toString())).is(TagKey.create(Registries.ITEM, id(tag))); }
    /**
     * Tool recipes sit under tools/<tool>; the cast fails if the recipe is not shaped.
     */
    static ShapedRecipe shaped(String tool) { return (ShapedRecipe) game.recipes().byKey(id("tools/" + tool)).orElseThrow().value(); }

    /** Pixel (1,1) of a table texture is the colour shaded by 0.85. */
    static void assertShaded(int color, String type) throws Exception {
        int rgb = ImageIO.read(assets("textures/block/" + type + ".png").toFile()).getRGB(1, 1);
        // Shifts 16, 8 and 0 pick red, green and blue; each channel is scaled and truncated by the
        // int cast. For 0x3366CC: 51*0.85 gives 43, 102*0.85 gives 86, and 204*0.85 gives 173.
        for (int shift = 16; shift >= 0; shift -= 8) assertEquals((int) (((color >> shift) & 0xff) * 0.85f), (rgb >> shift) & 0xff);
    }

    @Test
    void tableTypesFromBothFoldersGiveWorktablesThatCraftTheirRecipes() throws Exception {
        // For every tier, both file-defined types must be registered, and their block models must
        // point "side" at the type's own block texture.
        for (String tier : TIERS) {
            for (String type : List.of("tinker", "glazier")) {
                assertTrue(BuiltInRegistries.BLOCK.containsKey(id(type + "_" + tier)));
                assertEquals("artisanworktables:block/" + type, JsonParser.parseString(Files.readString(assets("models/block/" + type + "_" + tier + ".json")))
                        .getAsJsonObject().getAsJsonObject("textures").get("side").getAsString());
                assertTrue(Files.isRegularFile(assets("models/item/" + type + "_" + tier + ".json")) && Files.isRegularFile(assets("blockstates/" + type + "_" + tier + ".json")));
            }
            // enabled:false and the file that is not JSON register nothing.
            assertFalse(BuiltInRegistries.ITEM.containsKey(id("hidden_" + tier)) || BuiltInRegistries.ITEM.containsKey(id("broken_" + tier)));
        }
        // The shown name need not follow the id: glazier tables are called Glass Maker.
        assertEquals("Tinker Workstation", name("tinker_workstation"));
        assertEquals("Glass Maker Workshop", name("glazier_workshop"));
        assertShaded(0x3366CC, "tinker");
        assertShaded(0x80C0FF, "glazier");

        BlockPos pos = new BlockPos(4, 0, 0);
        game.place(pos, BuiltInRegistries.BLOCK.get(id("tinker_worktable")));
        game.use(pos);
        // The cast assumes use opened a worktable menu on the server-side player.
        WorktableMenu menu = (WorktableMenu) game.player().containerMenu;
        assertEquals("Tinker Worktable", Minecraft.getInstance().screen.getTitle().getString());
        // Only slot 0 gets paper; the next assertion expects the result slot to update from this
        // set alone.
        menu.getSlot(0).set(new ItemStack(item("minecraft:paper")));
        // Slot 10 is the result, after the 3x3 grid and one tool slot.
        assertTrue(menu.getSlot(10).getItem().is(item("minecraft:diamond")));
    }

    @Test
    void materialsToolTypesAndFiltersDecideTheTools() throws Exception {
        // Only the set of keys is compared here; the creative tab test checks the order.
        assertEquals(Set.copyOf(TOOLS), ModTools.TOOL_ITEMS.keySet());
        // Durabilities come from the material entries in the files.
        assertEquals(500, new ItemStack(item("artisanworktables:ruby_hammer")).getMaxDamage());
        assertEquals(300, new ItemStack(item("artisanworktables:bronze_spoon")).getMaxDamage());
        assertEquals("Ruby Chisel", name("ruby_chisel"));
        assertEquals("Bronze Spoon", name("bronze_spoon"));
        // A tool carries its type tag, its material tag, the common c: type tag and the umbrella
        // tools tag.
        for (String tag : List.of("tools/hammer", "tools/material/ruby", "c:tools/hammer", "tools")) assertTrue(tagged("ruby_hammer", tag), tag);
        assertTrue(tagged("bronze_spoon", "tools/spoon") && tagged("bronze_spoon", "tools/material/bronze") && tagged("bronze_spoon", "c:tools/spoon"));
        // A tool does not get the tags of other tool types.
        assertFalse(tagged("ruby_chisel", "tools/hammer"));
        // The procedural spoon texture's head pixel (6,2) is the material colour itself.
        assertEquals(0xCD7F32, ImageIO.read(assets("textures/item/bronze_spoon.png").toFile()).getRGB(6, 2) & 0xFFFFFF);
        // The hammer texture is only checked to exist, not read pixel by pixel.
        assertTrue(Files.isRegularFile(assets("textures/item/ruby_hammer.png")));

        // The spoon recipe is material over stick, with the material key resolved to the bronze
        // ingot tag.
        assertEquals(List.of("X", "S"), shaped("bronze_spoon").pattern());
        assertEquals(Ingredient.of(TagKey.create(Registries.ITEM, id("c:ingots/bronze"))), shaped("bronze_spoon").key().get("X"));
        assertEquals(Ingredient.of(item("minecraft:stick")), shaped("bronze_spoon").key().get("S"));
        // "gem" wins over "ingredient"; a plain item id stays an item.
        assertEquals(Ingredient.of(TagKey.create(Registries.ITEM, id("c:gems/ruby"))), shaped("ruby_chisel").key().get("M"));
        // The stone hammer's material is the plain cobblestone item, not a tag.
        assertEquals(Ingredient.of(item("minecraft:cobblestone")), shaped("stone_hammer").key().get("M"));
    }

    /**
     * Posts a fresh event on the mod bus and returns it, so the sources the mod added can be
     * inspected.
     */
    static AddPackFindersEvent finders(PackType type) { return game.modBus().post(new AddPackFindersEvent(type)); }

    @Test
    void generatedPacksAreOfferedPerTypeAndLoaded() throws Exception {
        Path resources = gameDir.resolve("artisanworktables_generated");
        Path data = gameDir.resolve("artisanworktables_data");
        // For each pack type exactly one pack is offered: the resource folder for client
        // resources, the data folder for anything else, each named after its folder.
        for (PackType type : PackType.values()) {
            List<String> offered = new ArrayList<>();
            finders(type).sources().forEach(source -> source.loadPacks(pack -> offered.add(pack.type() + " " + pack.getId() + " " + pack.open().root())));
            Path root = type == PackType.CLIENT_RESOURCES ? resources : data;
            assertEquals(List.of(type + " " + root.getFileName() + " " + root), offered);
        }
        // The game's recipes in the mod's namespace are the data pack's recipe files.
        Set<String> files = new HashSet<>();
        // try-with-resources closes the directory stream once the names are collected.
        try (Stream<Path> list = Files.list(data.resolve("data/artisanworktables/recipe/tools"))) {
            list.forEach(file -> files.add("artisanworktables:tools/" + file.getFileName().toString().replace(".json", "")));
        }
        Set<String> loaded = new HashSet<>();
        // Only ids in the mod's namespace count, so recipes from vanilla and other namespaces are
        // ignored.
        game.recipes().getRecipes().forEach(h -> { if (h.id().getNamespace().equals("artisanworktables")) loaded.add(h.id().toString()); });
        assertEquals(files, loaded);
        // One generated recipe per tool, so eighteen files.
        assertEquals(TOOLS.size(), files.size());

        // A pack whose folder is gone is not offered.
        Files.move(resources, gameDir.resolve("moved_resources"));
        // Both folders are moved away, so neither pack type has a folder to offer.
        Files.move(data, gameDir.resolve("moved_data"));
        // The finally block puts both folders back, because the folder is shared and other tests
        // may run later.
        try {
            assertTrue(finders(PackType.CLIENT_RESOURCES).sources().isEmpty() && finders(PackType.SERVER_DATA).sources().isEmpty());
        } finally {
            Files.move(gameDir.resolve("moved_resources"), resources);
            Files.move(gameDir.resolve("moved_data"), data);
        }
    }

    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Uses the empty tooltip context and the normal flag, so no advanced lines are expected.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    static InteractionResult use(ItemStack stack) {
        // The stack goes into the main hand first, so the item's use sees it as the held stack.
        game.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.getItem().use(game.level(), game.player(), InteractionHand.MAIN_HAND).getResult();
    }

    @Test
    void formulaTooltipGlintAndSneakUseClear() {
        ItemStack formula = new ItemStack(item("artisanworktables:crafting_formula"));
        assertEquals(List.of("Blank — encode in a Formulic Assemblicator"), tooltip(formula));
        assertFalse(formula.hasFoil());
        // An unrelated "Note" entry checks that encoding and clearing leave other custom data
        // alone.
        CompoundTag other = new CompoundTag();
        other.putString("Note", "kept");
        formula.set(DataComponents.CUSTOM_DATA, CustomData.of(other));
        CraftingFormulaItem.encode(formula, id("test:basic_shaped"));
        assertEquals(List.of("Encoded: test:basic_shaped", "Shift-use to clear"), tooltip(formula));
        assertTrue(formula.hasFoil());

        // Without sneaking, use passes and the encoding stays.
        assertEquals(InteractionResult.PASS, use(formula));
        assertTrue(CraftingFormulaItem.isEncoded(formula));
        game.player().setShiftKeyDown(true);
        // Sneak-use clears the encoding, returns CONSUME and removes the glint, while the Note
        // entry comes back unchanged.
        assertEquals(InteractionResult.CONSUME, use(formula));
        assertFalse(CraftingFormulaItem.isEncoded(formula) || formula.hasFoil());
        assertEquals(other, formula.get(DataComponents.CUSTOM_DATA).copyTag());
        // Sneak-use on a blank formula passes; clearing the only entry leaves no custom data.
        assertEquals(InteractionResult.PASS, use(formula));
        ItemStack only = new ItemStack(item("artisanworktables:crafting_formula"));
        CraftingFormulaItem.encode(only, id("test:basic_shaped"));
        use(only);
        assertNull(only.get(DataComponents.CUSTOM_DATA));
        // Sneaking is switched off again because the player is shared with the other tests.
        game.player().setShiftKeyDown(false);
    }

    @Test
    void creativeTabListsContentInOrder() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id("main"));
        List<String> expected = new ArrayList<>();
        // The fourteen built-in types come first and the two file-defined ones last, each with its
        // three tiers; then the assemblicator tiers, the formula and the tools in TOOLS order.
        for (String type : List.of("basic", "blacksmith", "carpenter", "chef", "chemist", "engineer", "farmer", "jeweler",
                "mage", "mason", "potter", "scribe", "tailor", "tanner", "tinker", "glazier")) {
            for (String tier : TIERS) expected.add(type + "_" + tier);
        }
        for (String tier : TIERS) expected.add("formulic_assemblicator_" + tier);
        expected.add("crafting_formula");
        expected.addAll(TOOLS);
        // Only item paths are compared, in the tab's display order.
        assertEquals(expected, tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList());
        assertTrue(tab.getIconItem().is(item("artisanworktables:basic_worktable")));
        assertEquals("Artisan Worktables", tab.getDisplayName().getString());
    }
}
