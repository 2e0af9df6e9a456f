package dev.nathan.artisanworktables.kubejs;

import dev.latvian.mods.kubejs.event.EventResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.nathan.artisanworktables.tool.ToolMaterial;
import dev.nathan.artisanworktables.tool.ToolMaterialRegistry;
import dev.nathan.artisanworktables.tool.ToolType;
import dev.nathan.artisanworktables.tool.ToolTypeRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The startup event scripts use to define or override tool materials and tool types.
 * Material builder methods return the builder, so they can be chained.
 * Flushing is done automatically once the event ends. It can be driven by:
 * <ul>
 * <li>{@code event.materials(["iron","gold","copper"], m -> m.ingot())}</li>
 * <li>{@code event.enabledToolTypes(["sword","axe"])} → global tool type filter</li>
 * </ul>
 */
public class DefineToolsEvent implements KubeEvent {
    private final List<MaterialBuilder> materials = new ArrayList<>();
    private final List<ToolTypeBuilder> toolTypes = new ArrayList<>();
    /**
     * Null means enabledToolTypes was never called, and flush leaves the registry's filter alone.
     */
    private Set<String> globalFilter;

    public MaterialBuilder material(String id) {
        MaterialBuilder b = new MaterialBuilder(id);
        materials.add(b);
        return b;
    }

    /** Runs the handler on a new material builder for each id. */
    public void materials(List<String> ids, Consumer<MaterialBuilder> handler) {
        for (String id : ids) {
            // Each id gets its own builder. A repeated id yields two builders, and both are
            // registered in list order.
            handler.accept(material(id));
        }
    }

    public ToolTypeBuilder toolType(String id) {
        ToolTypeBuilder b = new ToolTypeBuilder(id);
        toolTypes.add(b);
        return b;
    }

    /** Sets the global tool type filter to these ids (lowercased). */
    public DefineToolsEvent enabledToolTypes(List<String> ids) {
        // Each call replaces the filter instead of adding to it. An empty list still sets an
        // empty, non-null filter that flush applies.
        this.globalFilter = new LinkedHashSet<>();
        for (String id : ids) {
            this.globalFilter.add(id.toLowerCase());
        }
        return this;
    }

    @Override
    public void afterPosted(EventResult result) {
        flush();
    }

    void flush() {
        // global filter first, then tool types, then materials
        if (globalFilter != null) {
            ToolMaterialRegistry.setGlobalToolTypeFilter(globalFilter);
        }
        for (ToolTypeBuilder tt : toolTypes) {
            tt.register();
        }
        for (MaterialBuilder m : materials) {
            m.register();
        }
        // Only the builder lists are cleared. The global filter stays set and would be applied
        // again by a later flush.
        toolTypes.clear();
        materials.clear();
    }

    /** Builder for a tool material; the ingredient defaults to {@code #c:ingots/<id>}. */
    public static final class MaterialBuilder {
        private final String id;
        private String displayName;
        private String ingredient;
        private int durability = 250;
        private int color = 0xC0C0C0;
        private boolean enabled = true;
        private final Set<String> tools = new LinkedHashSet<>();

        public MaterialBuilder(String id) {
            this.id = id.toLowerCase();
            // E.g. 'rose_gold' → 'Rose gold'. An empty id throws, as there is no first character.
            this.displayName = Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1).replace('_', ' ');
            this.ingredient = "#c:ingots/" + this.id;
        }

        public MaterialBuilder displayName(String displayName) { this.displayName = displayName; return this; }

        /** Item id or '#tag' used as this material's ingredient. */
        public MaterialBuilder ingredient(String ingredient) { this.ingredient = ingredient; return this; }

        /** Shorthand: '#c:ingots/<id>'. */
        public MaterialBuilder ingot() { this.ingredient = "#c:ingots/" + this.id; return this; }

        /** Shorthand: '#c:gems/<id>'. */
        public MaterialBuilder gem() { this.ingredient = "#c:gems/" + this.id; return this; }

        /** Durability for this material's tools. */
        public MaterialBuilder durability(int durability) { this.durability = durability; return this; }

        /** Accepts 'RRGGBB', '#RRGGBB', or a number. */
        public MaterialBuilder color(Object color) { this.color = parseColor(color); return this; }

        public MaterialBuilder tools(List<String> toolTypes) {
            // Replaces the tool list rather than appending. Ids are lowercased and duplicates
            // collapse, keeping first-seen order.
            this.tools.clear();
            for (String t : toolTypes) {
                this.tools.add(t.toLowerCase());
            }
            return this;
        }

        /** Disables this material. */
        public MaterialBuilder disable() { this.enabled = false; return this; }

        public MaterialBuilder enabled(boolean enabled) { this.enabled = enabled; return this; }

        void register() {
            ToolMaterialRegistry.put(new ToolMaterial(id, displayName, ingredient, durability, color, enabled, tools));
        }

        private static int parseColor(Object color) {
            if (color instanceof Number number) {
                // Numbers keep only the low 24 bits, e.g. 0x80FFAA00 → 0xFFAA00.
                return number.intValue() & 0xFFFFFF;
            }
            String hex = String.valueOf(color).trim();
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            try {
                // Parsed as a long so eight hex digits fit before masking.
                return (int) Long.parseLong(hex, 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                // Unparsable text falls back to the material default 0xC0C0C0, not the table
                // builder's white.
                return 0xC0C0C0;
            }
        }
    }

    /** Defines or overrides a tool type: its recipe pattern and the character marking material slots. */
    public static final class ToolTypeBuilder {
        private final String id;
        private String displayName;
        /**
         * The default pattern is a diagonal: one material cell 'M' at the top right and two 'S'
         * cells.
         */
        private List<String> pattern = List.of("  M", " S ", "S  ");
        private char materialChar = 'M';
        private boolean enabled = true;

        public ToolTypeBuilder(String id) {
            this.id = id.toLowerCase();
            this.displayName = Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1).replace('_', ' ');
        }

        public ToolTypeBuilder displayName(String displayName) { this.displayName = displayName; return this; }

        /** Recipe pattern rows. */
        public ToolTypeBuilder pattern(List<String> pattern) { this.pattern = List.copyOf(pattern); return this; }

        public ToolTypeBuilder materialChar(String character) {
            // Null or empty input keeps the current character. Longer strings use only the first,
            // e.g. 'Mx' → 'M'.
            if (character != null && !character.isEmpty()) this.materialChar = character.charAt(0);
            return this;
        }

        public ToolTypeBuilder enabled(boolean enabled) { this.enabled = enabled; return this; }

        public ToolTypeBuilder disable() { this.enabled = false; return this; }

        void register() {
            ToolTypeRegistry.put(new ToolType(id, displayName, pattern, materialChar, enabled));
        }
    }
}
