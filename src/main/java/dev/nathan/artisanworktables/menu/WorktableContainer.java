/*
 * Presents a worktable block entity as a vanilla Container so plain Slots can use it. Each call is
 * forwarded to the block entity's getStack, setStack, setChanged or stillValid, and the size
 * follows its item list.
 */
package dev.nathan.artisanworktables.menu;

import dev.nathan.artisanworktables.block.WorktableBlockEntity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WorktableContainer implements Container {
	private final WorktableBlockEntity worktable;

	public WorktableContainer(WorktableBlockEntity worktable) {
		this.worktable = worktable;
	}

	@Override
	public int getContainerSize() {
		return worktable.items().size();
	}

	@Override
	public boolean isEmpty() {
		return worktable.items().stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return worktable.getStack(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		// An empty slot yields EMPTY without marking a change; otherwise split takes up to amount
		// items off the returned stack.
		ItemStack stack = worktable.getStack(slot);
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}

		ItemStack result = stack.split(amount);
		worktable.setChanged();
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		// Hands back the whole stack and empties the slot without calling setChanged.
		ItemStack stack = worktable.getStack(slot);
		worktable.setStack(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		worktable.setStack(slot, stack);
	}

	@Override
	public void setChanged() {
		worktable.setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return worktable.stillValid(player);
	}

	@Override
	public void clearContent() {
		for (int i = 0; i < getContainerSize(); i++) {
			worktable.setStack(i, ItemStack.EMPTY);
		}
	}
}
