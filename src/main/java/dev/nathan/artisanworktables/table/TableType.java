/*
 * Holds one table type: a lowercased id, a display name, an RGB color and an enabled flag. Block
 * ids are built by joining the id with a tier suffix, so "mason" at WORKSHOP gives
 * "mason_workshop".
 */
package dev.nathan.artisanworktables.table;

import java.util.Objects;

public final class TableType {
    private final String id;
    private final String displayName;
    private final int color;
    private final boolean enabled;

    public TableType(String id, String displayName, int color, boolean enabled) {
        this.id = Objects.requireNonNull(id, "id").toLowerCase();
        // A null or blank name falls back to the id with its first letter uppercased, so "chef"
        // becomes "Chef"; underscores are kept as they are.
        this.displayName = displayName == null || displayName.isBlank()
                ? Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1)
                : displayName;
        this.color = color;
        this.enabled = enabled;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public int color() { return color; }
    public boolean enabled() { return enabled; }

    public String blockId(TableTier tier) {
        return id + "_" + tier.suffix();
    }
}
