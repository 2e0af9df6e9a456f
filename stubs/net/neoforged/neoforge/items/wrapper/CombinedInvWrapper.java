// Stand-in for NeoForge 21.1: several handlers seen as one, slots numbered on in order.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class CombinedInvWrapper implements IItemHandlerModifiable {
    private final IItemHandlerModifiable[] handlers;

    public CombinedInvWrapper(IItemHandlerModifiable... handlers) {
        this.handlers = handlers;
    }

    private int handlerIndex(int slot) {
        for (int i = 0; i < handlers.length; i++) {
            if (slot < handlers[i].getSlots()) return i;
            slot -= handlers[i].getSlots();
        }
        // A slot past the end throws in this stub, unlike NeoForge, which routes it to an empty
        // handler so reads give an empty stack and inserts hand the stack back.
        throw new IndexOutOfBoundsException("Slot " + slot);
    }

    private int localSlot(int slot, int handler) {
        for (int i = 0; i < handler; i++) slot -= handlers[i].getSlots();
        return slot;
    }

    @Override
    public int getSlots() {
        int total = 0;
        for (IItemHandlerModifiable handler : handlers) total += handler.getSlots();
        return total;
    }

    @Override public ItemStack getStackInSlot(int slot) { int h = handlerIndex(slot); return handlers[h].getStackInSlot(localSlot(slot, h)); }
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { int h = handlerIndex(slot); return handlers[h].insertItem(localSlot(slot, h), stack, simulate); }
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { int h = handlerIndex(slot); return handlers[h].extractItem(localSlot(slot, h), amount, simulate); }
    @Override public int getSlotLimit(int slot) { int h = handlerIndex(slot); return handlers[h].getSlotLimit(localSlot(slot, h)); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { int h = handlerIndex(slot); return handlers[h].isItemValid(localSlot(slot, h), stack); }
    @Override public void setStackInSlot(int slot, ItemStack stack) { int h = handlerIndex(slot); handlers[h].setStackInSlot(localSlot(slot, h), stack); }
}
