/*
 * Keeps tool types in a static insertion-ordered map keyed by lowercased id, seeded with
 * twenty-nine built-in types, all enabled, whose patterns use 'M' as the material character. put
 * replaces by id, so a JSON tool type with a built-in's id overrides it while keeping its place in
 * iteration order. Lookups lowercase the query; all is a read-only live view, and enabled is a
 * snapshot list.
 */
package dev.nathan.artisanworktables.tool;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ToolTypeRegistry {
    private static final Map<String, ToolType> TYPES = new LinkedHashMap<>();

    private ToolTypeRegistry() {
    }

    /**
     * Within each pattern every row has the same width, one to three characters, and there are two
     * or three rows. For example, chisel is a single column of two rows, and cutting_board fills a
     * full three by three grid.
     */
    public static void registerBuiltins() {
        put(type("hammer", "Hammer", List.of(" M ", " MS", "S  "), 'M'));
        put(type("framing_hammer", "Framing Hammer", List.of(" MM", " SM", "S  "), 'M'));
        put(type("handsaw", "Handsaw", List.of("MS", "S "), 'M'));
        put(type("cutters", "Cutters", List.of("M M", " S ", "S S"), 'M'));
        put(type("pliers", "Pliers", List.of("M M", " S ", " S "), 'M'));
        put(type("chisel", "Chisel", List.of("M", "S"), 'M'));
        put(type("trowel", "Trowel", List.of(" MM", " MM", "S  "), 'M'));
        put(type("driver", "Driver", List.of("  M", "  P", "  S"), 'M'));
        put(type("spanner", "Spanner", List.of(" M ", " SM", "S  "), 'M'));
        put(type("needle", "Needle", List.of("M  ", "S  ", "S  "), 'M'));
        put(type("shears", "Shears", List.of(" M", "M ", "S "), 'M'));
        put(type("knife", "Knife", List.of("  M", " M ", "S  "), 'M'));
        put(type("athame", "Athame", List.of(" M ", " M ", " S "), 'M'));
        put(type("carver", "Carver", List.of("MM ", " M ", " S "), 'M'));
        put(type("punch", "Punch", List.of(" M ", " S ", "S  "), 'M'));
        put(type("quill", "Quill", List.of("  M", " S ", "S S"), 'M'));
        put(type("beaker", "Beaker", List.of("M M", "M M", " M "), 'M'));
        put(type("burner", "Burner", List.of(" M ", "MSM", "SSS"), 'M'));
        put(type("sifter", "Sifter", List.of("MSM", "M M", " M "), 'M'));
        put(type("lens", "Lens", List.of(" M ", "MSM", " S "), 'M'));
        put(type("compass", "Compass", List.of(" M ", "MSM", " M "), 'M'));
        put(type("file", "File", List.of("M  ", " M ", "  S"), 'M'));
        put(type("pencil", "Pencil", List.of("  M", "  S", "  M"), 'M'));
        put(type("tsquare", "T-Square", List.of("MMM", " S "), 'M'));
        put(type("hatchet", "Hatchet", List.of("MM", "S "), 'M'));
        put(type("groover", "Groover", List.of("M M", " S ", "S  "), 'M'));
        put(type("cutting_board", "Cutting Board", List.of("MMM", "MSM", "MMM"), 'M'));
        put(type("pan", "Pan", List.of("M M", "MMM", " S "), 'M'));
        put(type("grimoire", "Grimoire", List.of("MMM", "M M", "MMM"), 'M'));
    }

    /**
     * Every type built through this shortcut is enabled.
     */
    private static ToolType type(String id, String display, List<String> pattern, char materialChar) {
        return new ToolType(id, display, pattern, materialChar, true);
    }

    public static void clearBuiltinsKeepCustom() {
    }

    public static void put(ToolType type) {
        // The same id replaces the existing type, and LinkedHashMap keeps its original position.
        TYPES.put(type.id(), type);
    }

    public static Optional<ToolType> get(String id) {
        // The query is lowercased, matching the lowercased ids ToolType stores.
        return Optional.ofNullable(TYPES.get(id.toLowerCase()));
    }

    public static Collection<ToolType> all() {
        return Collections.unmodifiableCollection(TYPES.values());
    }

    public static Collection<ToolType> enabled() {
        return TYPES.values().stream().filter(ToolType::enabled).toList();
    }
}
