package dev.nathan.artisanworktables.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Mekanism machine-upgrade semantics for the Worktable family: a full set of eight Speed or Energy
 *  upgrades is a factor of ten, applied geometrically per upgrade. If Mekanism is absent every upgrade
 *  item is inert. */
public final class MekanismUpgradeMath {

    /** Mekanism caps each upgrade type at 8. */
    public static final int MAX_PER_TYPE = 8;
    /** A full set of one upgrade type is a factor of ten: speed makes recipes faster, energy makes consumption lower. */
    public static final double MAX_UPGRADE_MULTIPLIER = 10.0;

    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("mekanism", "upgrade_speed");
    private static final ResourceLocation ENERGY_ID = ResourceLocation.fromNamespaceAndPath("mekanism", "upgrade_energy");

    private MekanismUpgradeMath() {}

    public static boolean mekanismLoaded() {
        // This is checked on every upgrade test, so without Mekanism no stack counts as an
        // upgrade.
        return ModList.get().isLoaded("mekanism");
    }

    public static boolean isSpeedUpgrade(ItemStack stack) {
        return mekanismLoaded() && !stack.isEmpty() && SPEED_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static boolean isEnergyUpgrade(ItemStack stack) {
        return mekanismLoaded() && !stack.isEmpty() && ENERGY_ID.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public static boolean isSupportedUpgrade(ItemStack stack) {
        return isSpeedUpgrade(stack) || isEnergyUpgrade(stack);
    }

    /** The fraction of the maximum of items of a type carried, in [0, 1]. */
    public static double fraction(int level) {
        // The level is clamped to [0, 8] first: 4 gives 0.5, while -3 gives 0 and 12 gives 1.
        return Math.min(MAX_PER_TYPE, Math.max(0, level)) / (double) MAX_PER_TYPE;
    }

    /** Crafting time with the given Speed. */
    public static int getTicks(int baseTicks, int speedLevel) {
        // Divides by up to 10: 200 ticks gives 63 at speed 4 and 20 at speed 8, and never less
        // than 1.
        return Math.max(1, (int) Math.round(baseTicks * Math.pow(MAX_UPGRADE_MULTIPLIER, -fraction(speedLevel))));
    }

    /** Power drawn per tick with the given Speed and Energy level: base scaled by
     *  10^(2 * speed fraction - energy fraction), at least 1. */
    public static int getEnergyPerTick(int baseEnergy, int speedLevel, int energyLevel) {
        // Speed raises the draw twice as steeply as energy lowers it, so base 10 at speed 8 and
        // energy 0 gives 1000. Java clamps an out-of-range double at Integer.MAX_VALUE when
        // casting.
        return Math.max(1, (int) Math.ceil(baseEnergy * Math.pow(MAX_UPGRADE_MULTIPLIER, 2 * fraction(speedLevel) - fraction(energyLevel))));
    }

    /** Energy capacity: base * 10^(energy fraction), never below base and saturated into an int. */
    public static int getMaxEnergy(int baseEnergy, int energyLevel) {
        // Capped in long before the int cast: base 10000 at energy 8 gives 100000.
        return Math.max(baseEnergy, (int) Math.min(Integer.MAX_VALUE, Math.round(baseEnergy * Math.pow(MAX_UPGRADE_MULTIPLIER, fraction(energyLevel)))));
    }

    /** The max transfer is the same as getMaxEnergy, but left separate for semantics. */
    public static int getMaxTransfer(int baseEnergy, int energyLevel) {
        return getMaxEnergy(baseEnergy, energyLevel);
    }

    /** Total power for ONE craft: power per tick times the (sped-up) time, saturated into an int. */
    public static int energyPerCraft(int baseEnergy, int baseTicks, int speedLevel, int energyLevel) {
        // Long arithmetic keeps rate times ticks from overflowing int before the cap. At speed 8
        // and energy 0 this is base energy * 100 * base ticks / 10.
        long rfPerTick = getEnergyPerTick(baseEnergy, speedLevel, energyLevel);
        long perCraft = rfPerTick * getTicks(baseTicks, speedLevel);
        return (int) Math.min(Integer.MAX_VALUE, Math.max(1, perCraft));
    }
}
