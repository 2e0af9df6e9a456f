/*
 * Defines the three table tiers as fixed constants. Each tier carries its numeric id, the suffix
 * used in block ids, its crafting grid size, tool slot count, fluid capacity and secondary slot
 * count.
 */
package dev.nathan.artisanworktables.table;

public enum TableTier {
    WORKTABLE(0, "worktable", 3, 1, 4000, 0),
    WORKSTATION(1, "workstation", 3, 2, 8000, 9),
    WORKSHOP(2, "workshop", 5, 3, 16000, 9);

    private final int id;
    private final String suffix;
    private final int gridSize;
    private final int toolSlots;
    private final int fluidCapacity;
    private final int secondarySlots;

    TableTier(int id, String suffix, int gridSize, int toolSlots, int fluidCapacity, int secondarySlots) {
        this.id = id;
        this.suffix = suffix;
        this.gridSize = gridSize;
        this.toolSlots = toolSlots;
        this.fluidCapacity = fluidCapacity;
        this.secondarySlots = secondarySlots;
    }

    public int id() { return id; }
    public String suffix() { return suffix; }
    public int gridSize() { return gridSize; }
    public int toolSlots() { return toolSlots; }
    public int fluidCapacity() { return fluidCapacity; }
    public int secondarySlots() { return secondarySlots; }
    /**
     * Fluid needs both a positive capacity and a tier id at or above WORKSTATION's, so WORKTABLE
     * reports false despite its capacity of 4000.
     */
    public boolean hasFluid() { return fluidCapacity > 0 && id >= WORKSTATION.id; }
    public boolean hasSecondary() { return secondarySlots > 0; }

    /**
     * Ids that match no tier, such as 7 or -1, fall back to WORKTABLE, so a tier is always
     * returned.
     */
    public static TableTier byId(int id) {
        for (TableTier tier : values()) {
            if (tier.id == id) {
                return tier;
            }
        }
        return WORKTABLE;
    }
}
