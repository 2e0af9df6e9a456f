/*
 * Builds the tool items from every enabled material paired with every enabled tool type,
 * registering each into an item register passed in by the caller. The results are indexed two
 * ways: flat by item id, and nested by material id then tool type id. The maps stay empty until
 * registerAll runs, and it has to run before the supplied register is attached to the event bus.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.ArtisanWorktablesMod;
import dev.nathan.artisanworktables.item.ArtisanToolItem;
import dev.nathan.artisanworktables.tool.ToolMaterial;
import dev.nathan.artisanworktables.tool.ToolMaterialRegistry;
import dev.nathan.artisanworktables.tool.ToolType;
import dev.nathan.artisanworktables.tool.ToolTypeRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one {@link ArtisanToolItem} per enabled tool type x enabled material,
 * where the tool type is allowed globally and by the material.
 */
public final class ModTools {
    /** All registered tools: item id -> item. */
    public static final Map<String, DeferredItem<ArtisanToolItem>> TOOL_ITEMS = new LinkedHashMap<>();
    /** material id -> tool type id -> item. */
    public static final Map<String, Map<String, DeferredItem<ArtisanToolItem>>> BY_MATERIAL = new LinkedHashMap<>();

    private ModTools() { }

    public static void registerAll(DeferredRegister.Items tools) {
        for (ToolMaterial material : ToolMaterialRegistry.enabled()) {
            Map<String, DeferredItem<ArtisanToolItem>> perTool = new LinkedHashMap<>();
            for (ToolType type : ToolTypeRegistry.enabled()) {
                // A tool type is registered for a material only if it passes both checks: allowed
                // globally, and allowed by this material.
                if (!ToolMaterialRegistry.isToolTypeAllowed(type.id())) continue;
                if (!material.allowsTool(type.id())) continue;
                String id = material.itemId(type.id());
                // Each tool stacks to one and takes its durability from its material; the value is
                // read when the supplier runs.
                DeferredItem<ArtisanToolItem> item = tools.register(id,
                        () -> new ArtisanToolItem(new Item.Properties()
                                .stacksTo(1).durability(material.durability())));
                TOOL_ITEMS.put(id, item);
                perTool.put(type.id(), item);
            }
            // A material that allows no tool type gets no BY_MATERIAL entry, so a lookup for it
            // returns null, not an empty map.
            if (!perTool.isEmpty()) BY_MATERIAL.put(material.id(), perTool);
        }
        ArtisanWorktablesMod.LOGGER.info("Registered {} artisan tool item(s)", TOOL_ITEMS.size());
    }

    /**
     * Returns a new list in registration order, so changes to it leave TOOL_ITEMS untouched.
     */
    public static List<DeferredItem<ArtisanToolItem>> allTools() {
        return new ArrayList<>(TOOL_ITEMS.values());
    }
}
