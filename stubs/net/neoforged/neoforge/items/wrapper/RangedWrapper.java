// Stand-in for NeoForge 21.1: a view over the slots [min, max) of another handler.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class RangedWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable handler;
    private final int min;
    private final int max;

    public RangedWrapper(IItemHandlerModifiable handler, int min, int maxExclusive) {
        this.handler = handler;
        this.min = min;
        this.max = maxExclusive;
    }

    @Override public int getSlots() { return max - min; }
    /**
     * Out-of-range slots reach the wrapped handler in this stub; NeoForge answers them as empty:
     * no stack, no insert, nothing valid.
     */
    @Override public ItemStack getStackInSlot(int slot) { return handler.getStackInSlot(min + slot); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return handler.insertItem(min + slot, stack, simulate); }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return handler.extractItem(min + slot, amount, simulate); }
    @Override public int getSlotLimit(int slot) { return handler.getSlotLimit(min + slot); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return handler.isItemValid(min + slot, stack); }
    @Override public void setStackInSlot(int slot, ItemStack stack) { handler.setStackInSlot(min + slot, stack); }
}
