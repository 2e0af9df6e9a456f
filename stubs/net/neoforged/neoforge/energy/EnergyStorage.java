// Stand-in for NeoForge 21.1: an energy buffer with receive and extract rates.
package net.neoforged.neoforge.energy;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.Tag;

public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity, int maxReceive, int maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        if (!canReceive() || amount <= 0) return 0;
        int received = Math.min(capacity - energy, Math.min(maxReceive, amount));
        if (!simulate) energy += received;
        return received;
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        if (!canExtract() || amount <= 0) return 0;
        int extracted = Math.min(energy, Math.min(maxExtract, amount));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override public int getEnergyStored() { return energy; }
    @Override public int getMaxEnergyStored() { return capacity; }
    @Override public boolean canExtract() { return maxExtract > 0; }
    @Override public boolean canReceive() { return maxReceive > 0; }

    public Tag serializeNBT(HolderLookup.Provider registries) { return IntTag.valueOf(energy); }

    public void deserializeNBT(HolderLookup.Provider registries, Tag tag) {
        // A tag that is not an IntTag is ignored in this stub and leaves the energy unchanged,
        // unlike NeoForge, which throws IllegalArgumentException.
        if (tag instanceof IntTag value) energy = value.getAsInt();
    }
}
