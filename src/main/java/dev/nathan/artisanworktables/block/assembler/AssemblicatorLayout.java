/*
 * Assigns every container index of the assemblicator from its tier, packing the regions one after
 * another with exclusive end indices. The tier also fixes the energy buffer and receive rate. A
 * layout is built once per tier, and the block entity, menu and screen read indices from it rather
 * than computing their own.
 */
package dev.nathan.artisanworktables.block.assembler;

import dev.nathan.artisanworktables.table.TableTier;

/**
 * Centralised slot index layout for the Formulic Assemblicator. Both the BlockEntity (logic) and
 * the Menu (GUI) need to know exactly which container index is the formula, catalyst, etc.
 *
 * <p>Layout is tier-dependent in the grid, tool and secondary blocks.</p>
 */
public final class AssemblicatorLayout {
    public final TableTier tier;
    public final int catalyst;
    public final int formula;
    public final int stockStart;
    public final int stockEnd;
    public final int gridStart;
    public final int gridEnd;
    public final int toolStart;
    public final int toolEnd;
    public final int secondaryStart;
    public final int secondaryEnd;
    public final int outputStart;
    public final int outputEnd;
    public final int upgradeSpeed;
    public final int upgradeEnergy;
    public final int size;

    public static final int STOCK_SIZE = 18;
    public static final int OUTPUT_SIZE = 6;

    public AssemblicatorLayout(TableTier tier) {
        this.tier = tier;
        // Example with a 3x3 grid, 2 tool slots and no secondary slots: catalyst 0, formula 1,
        // stock 2–20, grid 20–29, tools 29–31, secondary 31–31 (empty), output 31–37, speed 37,
        // energy 38, size 39.
        int i = 0;
        this.catalyst = i++;
        this.formula = i++;
        this.stockStart = i; i += STOCK_SIZE; this.stockEnd = i;
        this.gridStart = i; i += tier.gridSize() * tier.gridSize(); this.gridEnd = i;
        this.toolStart = i; i += tier.toolSlots(); this.toolEnd = i;
        this.secondaryStart = i; i += tier.secondarySlots(); this.secondaryEnd = i;
        this.outputStart = i; i += OUTPUT_SIZE; this.outputEnd = i;
        this.upgradeSpeed = i++;
        this.upgradeEnergy = i++;
        this.size = i;
    }

    public int gridSlots() { return gridEnd - gridStart; }
    public int toolSlots() { return toolEnd - toolStart; }
    public int secondarySlots() { return secondaryEnd - secondaryStart; }

    public int energyCapacity() {
        return switch (tier) {
            case WORKTABLE -> 40_000;
            case WORKSTATION -> 80_000;
            case WORKSHOP -> 160_000;
        };
    }

    public int baseTicksRequired() { return 40; }
    public int baseEnergyPerTick() { return 100; }
    /**
     * One twentieth of capacity, but never below 2,000: 40,000 gives 2,000, 80,000 gives 4,000 and
     * 160,000 gives 8,000.
     */
    public int maxReceive() { return Math.max(2_000, energyCapacity() / 20); }
}
