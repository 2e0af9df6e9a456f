/*
 * Holds one tool material as a value whose fields never change, normalizing its inputs on
 * construction. The id is lowercased, a blank display name or ingredient is generated, durability
 * is at least 1 and color is cut to 24 bits. The allowed tool type set is copied into a read-only
 * set, and an empty set means the material suits any tool type.
 */
package dev.nathan.artisanworktables.tool;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class ToolMaterial {
    private final String id;
    private final String displayName;
    private final String ingredient;
    private final int durability;
    private final int color;
    private final boolean enabled;
    private final Set<String> toolTypes;

    public ToolMaterial(String id, String displayName, String ingredient, int durability, int color, boolean enabled, Set<String> toolTypes) {
        this.id = Objects.requireNonNull(id).toLowerCase();
        // The fallback name capitalizes the first letter and turns underscores into spaces, so
        // "rose_gold" becomes "Rose gold".
        this.displayName = displayName == null || displayName.isBlank() ? Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1).replace('_', ' ') : displayName;
        // A blank ingredient becomes the ingot tag for the id, so "tin" gets "#c:ingots/tin".
        this.ingredient = ingredient == null || ingredient.isBlank() ? "#c:ingots/" + this.id : ingredient;
        // Zero or negative durability is raised to 1.
        this.durability = Math.max(1, durability);
        this.color = color & 0xFFFFFF;
        this.enabled = enabled;
        this.toolTypes = toolTypes == null || toolTypes.isEmpty()
                ? Set.of()
                : Collections.unmodifiableSet(new LinkedHashSet<>(toolTypes));
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public String ingredient() { return ingredient; }
    public int durability() { return durability; }
    public int color() { return color; }
    public boolean enabled() { return enabled; }
    public Set<String> toolTypes() { return toolTypes; }
    /**
     * The query is lowercased before the set is checked.
     */
    public boolean allowsTool(String toolType) { return toolTypes.isEmpty() || toolTypes.contains(toolType.toLowerCase()); }
    /**
     * Joins the material and tool ids, so "iron" and "hammer" give "iron_hammer".
     */
    public String itemId(String toolType) { return id + "_" + toolType; }
    public String materialTagPath() { return "tools/material/" + id; }
}
