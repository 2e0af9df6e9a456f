/*
 * Holds one tool type as a value whose fields never change: a lowercased id, an enabled flag and a
 * display name. A blank name defaults to the id with its first letter uppercased and underscores
 * turned into spaces. The crafting pattern is copied into an unmodifiable list, alongside the
 * pattern character that marks material slots.
 */
package dev.nathan.artisanworktables.tool;

import java.util.List;
import java.util.Objects;

public final class ToolType {
    private final String id;
    private final String displayName;
    private final List<String> pattern;
    private final char materialChar;
    private final boolean enabled;

    public ToolType(String id, String displayName, List<String> pattern, char materialChar, boolean enabled) {
        this.id = Objects.requireNonNull(id).toLowerCase();
        this.displayName = displayName == null || displayName.isBlank() ? Character.toUpperCase(this.id.charAt(0)) + this.id.substring(1).replace('_', ' ') : displayName;
        // List.copyOf throws on a null list or a null row.
        this.pattern = List.copyOf(pattern);
        this.materialChar = materialChar;
        this.enabled = enabled;
    }

    public String id() { return id; }
    public String displayName() { return displayName; }
    public List<String> pattern() { return pattern; }
    public char materialChar() { return materialChar; }
    public boolean enabled() { return enabled; }
    /**
     * Gives "tools/" plus the id, so the id "hammer" gives "tools/hammer".
     */
    public String typeTagPath() { return "tools/" + id; }
}
