/*
 * Builds all of the mod's content while the mod is being constructed. Table types, tool types and
 * tool materials are loaded first: built-in definitions, then JSON files from the config folder,
 * then JSON files from the kubejs folder, then KubeJS define events when that mod is present. Only
 * after these registries are filled are blocks, items and tools created from them and the deferred
 * registers attached to the mod event bus. The generated asset pack is then registered, screens
 * are hooked up on the client only, and the final counts are logged.
 */
package dev.nathan.artisanworktables;

import dev.nathan.artisanworktables.client.ClientSetup;
import dev.nathan.artisanworktables.client.GeneratedAssetPack;
import dev.nathan.artisanworktables.registry.ModBlockEntities;
import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.registry.ModCapabilities;
import dev.nathan.artisanworktables.registry.ModCreativeTabs;
import dev.nathan.artisanworktables.registry.ModItems;
import dev.nathan.artisanworktables.registry.ModMenus;
import dev.nathan.artisanworktables.registry.ModRecipes;
import dev.nathan.artisanworktables.registry.ModTools;
import dev.nathan.artisanworktables.table.TableTypeJsonLoader;
import dev.nathan.artisanworktables.table.TableTypeRegistry;
import dev.nathan.artisanworktables.tool.ToolJsonLoader;
import dev.nathan.artisanworktables.tool.ToolMaterialRegistry;
import dev.nathan.artisanworktables.tool.ToolTypeRegistry;

import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mod entrypoint for Artisan Worktables.
 *
 * <p>Table types can be added by dropping a file under
 * {@code config/artisanworktables/tables/*.json} or
 * {@code kubejs/artisanworktables/tables/*.json}.</p>
 */
@Mod("artisanworktables")
public class ArtisanWorktablesMod {
    /**
     * Also used as the subfolder name under both the config and kubejs directories.
     */
    public static final String MOD_ID = "artisanworktables";
    public static final Logger LOGGER = LogManager.getLogger("ArtisanWorktables");

    public ArtisanWorktablesMod(IEventBus bus) {
        // 1. Load core built-in definitions, then data-driven JSON definitions.
        TableTypeRegistry.registerBuiltins();
        // Built-ins go in before any JSON loader runs, so data files are read with the built-in
        // types already present.
        ToolTypeRegistry.registerBuiltins();
        ToolMaterialRegistry.registerBuiltins();

        // Table JSON is read from the "tables" subfolder, while the tool loader is given the base
        // folder itself.
        Path configBase = FMLPaths.CONFIGDIR.get().resolve(MOD_ID);
        TableTypeJsonLoader.loadAll(configBase.resolve("tables"));
        // The kubejs folder is read after the config folder, with the same "tables" subfolder
        // layout.
        TableTypeJsonLoader.loadAll(FMLPaths.GAMEDIR.get().resolve("kubejs").resolve(MOD_ID).resolve("tables"));
        ToolJsonLoader.loadAll(configBase);
        ToolJsonLoader.loadAll(FMLPaths.GAMEDIR.get().resolve("kubejs").resolve(MOD_ID));

        // Let KubeJS scripts define additional types after the JSON layer.
        if (ModList.get().isLoaded("kubejs")) {
            try {
                // The plugin is found by name and its static methods are invoked with a null
                // receiver. A missing class or method is logged as a warning, and startup goes on
                // with the types loaded so far.
                Class<?> plugin = Class.forName("dev.nathan.artisanworktables.kubejs.ArtisanWorktablesKubeJSPlugin");
                // Table definitions are posted before tool definitions.
                plugin.getMethod("postDefineEvent").invoke(null);
                plugin.getMethod("postDefineToolsEvent").invoke(null);
            } catch (ReflectiveOperationException error) {
                LOGGER.warn("Failed posting ArtisanWorktables KubeJS define events", error);
            }
        }

        // 2. Register deferred content
        ModBlocks.registerAllTables();
        ModBlocks.registerAssemblicators();
        ModItems.init();
        // Tool items go into the block item register, so they must be added before that register
        // is attached to the bus below.
        ModTools.registerAll(ModBlocks.ITEMS);
        ModBlocks.BLOCKS.register(bus);
        ModBlocks.ITEMS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModMenus.MENUS.register(bus);
        ModRecipes.RECIPE_TYPES.register(bus);
        ModRecipes.RECIPE_SERIALIZERS.register(bus);
        ModCreativeTabs.CREATIVE_TABS.register(bus);
        ModCapabilities.register(bus);

        GeneratedAssetPack.generateAndRegister(bus);

        // Screen classes are referenced only on the client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(bus);
        }

        // All table types are counted, but only the enabled tool materials and tool types.
        LOGGER.info("Artisan Worktables loaded ({} table type(s), {} tool material(s), {} tool type(s))",
                TableTypeRegistry.all().size(),
                ToolMaterialRegistry.enabled().size(),
                ToolTypeRegistry.enabled().size());
    }
}
