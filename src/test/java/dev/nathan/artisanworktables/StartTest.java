/*
 * Starts the host once on the client dist in a throwaway game folder and checks that the mod
 * registered its blocks, items, block entity, recipe serializer and type, and creative tab. It
 * also checks that the mod wrote its two pack folders and that the host loaded them alongside the
 * test world data pack. It then opens a worktable menu and confirms a screen can be built for it.
 * The block, tool and recipe counts are pinned, so registering more content means updating them
 * here.
 */
package dev.nathan.artisanworktables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.registry.ModItems;
import dev.nathan.artisanworktables.registry.ModMenus;
import dev.nathan.artisanworktables.registry.ModRecipes;
import dev.nathan.artisanworktables.registry.ModTools;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host starts the mod on the client dist and everything is registered and written. */
class StartTest {
    /**
     * JUnit supplies a new empty folder for each run, so packs written by an earlier start never
     * remain.
     */
    @TempDir
    Path gameDir;

    @Test
    void startRegistersContentWritesPacksAndScreens() throws Exception {
        // TestGames copies the test data pack into datapacks/test before starting, which is why
        // file/test appears among the packs below.
        Launcher.Game game = TestGames.start(gameDir, Dist.CLIENT, Set.of());

        // Pinned registry sizes; adding or removing a table, tier or tool changes them.
        assertEquals(42, ModBlocks.TABLE_BLOCKS.size());
        assertEquals(3, ModBlocks.ASSEMBLICATORS.size());
        assertEquals(174, ModTools.TOOL_ITEMS.size());
        assertNotNull(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("artisanworktables:mason_workshop")));
        assertNotNull(ModItems.CRAFTING_FORMULA.get());
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("artisanworktables:worktable")));
        assertNotNull(BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse("artisanworktables:worktable")));
        assertEquals(ModRecipes.WORKTABLE_TYPE.get(), BuiltInRegistries.RECIPE_TYPE.get(ResourceLocation.parse("artisanworktables:worktable")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("artisanworktables:main")));

        // Both folders the mod writes into the game directory must exist with their pack.mcmeta as
        // regular files.
        assertTrue(Files.isRegularFile(gameDir.resolve("artisanworktables_generated/pack.mcmeta")));
        assertTrue(Files.isRegularFile(gameDir.resolve("artisanworktables_data/pack.mcmeta")));
        // Exactly these three packs are active: the two the mod wrote and the copied world pack,
        // which the host names file/test.
        assertEquals(Set.of("artisanworktables_generated", "artisanworktables_data", "file/test"),
                Set.copyOf(game.packs().stream().map(p -> p.getId()).toList()));
        // The generated tool recipes and the world data pack loaded through the host.
        assertEquals(174 + 5, game.recipes().getRecipes().size());

        // The client dist registered both screens.
        Inventory inventory = game.player().getInventory();
        // Placing and then using the basic worktable on the server leaves its menu open on the
        // player, so the screen lookup has a worktable menu to work with.
        game.place(new net.minecraft.core.BlockPos(0, 0, 0), ModBlocks.TABLE_BLOCKS.get("basic_worktable").get());
        game.use(new net.minecraft.core.BlockPos(0, 0, 0));
        assertNotNull(MenuScreens.create(game.player().containerMenu, inventory, Component.literal("t")));
        // Ties the screen built above to the worktable menu type rather than to some other open
        // container.
        assertEquals(ModMenus.WORKTABLE.get(), game.player().containerMenu.getType());
    }
}
