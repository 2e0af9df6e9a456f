/*
 * Keeps tool materials in a static insertion-ordered map keyed by lowercased id, seeded with six
 * built-ins. It also holds a global filter of allowed tool type ids. Lookups lowercase the query;
 * all is a read-only live view, and enabled is a snapshot list. setGlobalToolTypeFilter replaces
 * the filter as a whole, and isToolTypeAllowed consults it.
 */
package dev.nathan.artisanworktables.tool;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class ToolMaterialRegistry {
    private static final Map<String, ToolMaterial> MATERIALS = new LinkedHashMap<>();
    /**
     * An empty set means no restriction; otherwise only the listed ids pass.
     */
    private static Set<String> globalToolTypeFilter = Set.of();

    private ToolMaterialRegistry() {
    }

    public static void registerBuiltins() {
        put(new ToolMaterial("wood", "Wood", "#minecraft:planks", 59, 0x73523E, true, Set.of()));
        put(new ToolMaterial("stone", "Stone", "minecraft:cobblestone", 131, 0x7A7A7A, true, Set.of()));
        put(new ToolMaterial("iron", "Iron", "#c:ingots/iron", 250, 0xD8D8D8, true, Set.of()));
        put(new ToolMaterial("gold", "Gold", "#c:ingots/gold", 32, 0xFCEE4B, true, Set.of()));
        put(new ToolMaterial("diamond", "Diamond", "#c:gems/diamond", 1561, 0x4AEDD9, true, Set.of()));
        put(new ToolMaterial("netherite", "Netherite", "#c:ingots/netherite", 2031, 0x443A3B, true, Set.of()));
    }

    public static void put(ToolMaterial material) {
        MATERIALS.put(material.id(), material);
    }

    public static void setGlobalToolTypeFilter(Set<String> types) {
        // Null or empty input clears the filter. Other input is lowercased and copied, so later
        // changes to the caller's set have no effect.
        globalToolTypeFilter = types == null || types.isEmpty() ? Set.of() : Set.copyOf(types.stream().map(String::toLowerCase).toList());
    }

    public static Set<String> globalToolTypeFilter() {
        return globalToolTypeFilter;
    }

    public static boolean isToolTypeAllowed(String toolTypeId) {
        // With the filter {"hammer"}, "Hammer" passes and "chisel" fails; an empty filter passes
        // every id.
        return globalToolTypeFilter.isEmpty() || globalToolTypeFilter.contains(toolTypeId.toLowerCase());
    }

    public static Optional<ToolMaterial> get(String id) {
        return Optional.ofNullable(MATERIALS.get(id.toLowerCase()));
    }

    public static Collection<ToolMaterial> all() {
        return Collections.unmodifiableCollection(MATERIALS.values());
    }

    public static Collection<ToolMaterial> enabled() {
        return MATERIALS.values().stream().filter(ToolMaterial::enabled).toList();
    }
}
