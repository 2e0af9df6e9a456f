// Stand-in for NeoForge 21.1: inserts a stack across a handler's slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() { }

    /** Fills matching stacks first, then empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.isEmpty()) return stack;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < handler.getSlots() && !stack.isEmpty(); slot++) {
                ItemStack existing = handler.getStackInSlot(slot);
                boolean fits = pass == 0 ? !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack) : existing.isEmpty();
                if (fits) stack = handler.insertItem(slot, stack, simulate);
            }
        }
        return stack;
    }
}
