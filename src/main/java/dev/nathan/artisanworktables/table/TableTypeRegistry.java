/*
 * Keeps table types in a static map keyed by lowercased id, in insertion order, seeded with
 * fourteen built-in types and extended through put. Lookups lowercase the query, so "Mason" finds
 * "mason". all returns a read-only live view of the map, while enabled returns a snapshot list
 * holding just the enabled types.
 */
package dev.nathan.artisanworktables.table;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class TableTypeRegistry {
    /**
     * LinkedHashMap keeps a key's first insertion position when it is put again, so an overridden
     * type stays where it was first listed.
     */
    private static final Map<String, TableType> TYPES = new LinkedHashMap<>();

    private TableTypeRegistry() {
    }

    public static void registerBuiltins() {
        put(new TableType("basic", "Basic", 0xC2B280, true));
        put(new TableType("blacksmith", "Blacksmith", 0x4A4A4A, true));
        put(new TableType("carpenter", "Carpenter", 0x8B5A2B, true));
        put(new TableType("chef", "Chef", 0xF5F5DC, true));
        put(new TableType("chemist", "Chemist", 0x3CB371, true));
        put(new TableType("engineer", "Engineer", 0xCD853F, true));
        put(new TableType("farmer", "Farmer", 0x6B8E23, true));
        put(new TableType("jeweler", "Jeweler", 0xDAA520, true));
        put(new TableType("mage", "Mage", 0x7B68EE, true));
        put(new TableType("mason", "Mason", 0x808080, true));
        put(new TableType("potter", "Potter", 0xCD5C5C, true));
        put(new TableType("scribe", "Scribe", 0x4169E1, true));
        put(new TableType("tailor", "Tailor", 0xDB7093, true));
        put(new TableType("tanner", "Tanner", 0xA0522D, true));
    }

    public static void put(TableType type) {
        // An existing entry with the same id is replaced.
        TYPES.put(type.id(), type);
    }

    public static Optional<TableType> get(String id) {
        return Optional.ofNullable(TYPES.get(id.toLowerCase()));
    }

    public static Collection<TableType> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static Collection<TableType> enabled() {
        return TYPES.values().stream().filter(TableType::enabled).toList();
    }

    public static boolean contains(String id) {
        return TYPES.containsKey(id.toLowerCase());
    }
}
