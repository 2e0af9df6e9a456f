/*
 * Runs the worktable's crafting screen. Grid, tool and secondary slots feed the block entity's
 * storage, and any change made through them makes the server look up a matching artisan recipe for
 * the opening player and write its output into the result slot. Taking the result, by click or
 * shift-click, calls craftResult, which consumes the inputs through ArtisanCraftHelper with a sink
 * that fills the worktable's extra output slots, then recomputes the result. Recipe matching runs
 * only on the server, so currentRecipe stays empty on the client.
 */
package dev.nathan.artisanworktables.menu;

import dev.nathan.artisanworktables.block.WorktableBlockEntity;
import dev.nathan.artisanworktables.craft.ArtisanCraftHelper;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeType;
import dev.nathan.artisanworktables.registry.ModMenus;
import dev.nathan.artisanworktables.table.TableTier;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class WorktableMenu extends AbstractContainerMenu {
	private final WorktableBlockEntity worktable;
	private final ContainerLevelAccess access;
	/**
	 * The player who opened the menu; slotsChanged checks canPlayerCraft against this player.
	 */
	private final Player player;
	private final int gridSize;
	private final int toolSlots;
	private final int secondarySlots;
	/**
	 * Set only by slotsChanged on the server; it is the recipe that craftResult consumes and
	 * mayPickup checks.
	 */
	private Optional<ArtisanRecipe> currentRecipe = Optional.empty();

	public WorktableMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
		this(containerId, inventory, getBlockEntity(inventory, buf.readBlockPos()));
	}

	public WorktableMenu(int containerId, Inventory inventory, WorktableBlockEntity worktable) {
		super(ModMenus.WORKTABLE.get(), containerId);
		this.worktable = worktable;
		this.player = inventory.player;
		this.access = ContainerLevelAccess.create(worktable.getLevel(), worktable.getBlockPos());

		TableTier tier = worktable.tier();
		this.gridSize = tier.gridSize();
		this.toolSlots = tier.toolSlots();
		this.secondarySlots = tier.secondarySlots();

		// Only size 5 changes positions: the grid starts at x 12 instead of 30, and the tool,
		// result and inventory positions below shift with it.
		int gridStartX = gridSize == 5 ? 12 : 30;
		int gridStartY = 17;
		int craftSlotIndex = 0;
		for (int y = 0; y < gridSize; y++) {
			for (int x = 0; x < gridSize; x++) {
				// Each slot wraps its own WorktableContainer over the same block entity.
				// craftSlotIndex counts from 0 to gridSize squared minus one, so grid cells are
				// the first entries of the worktable's storage.
				addSlot(new Slot(new WorktableContainer(worktable), craftSlotIndex++, gridStartX + x * 18, gridStartY + y * 18) {
					@Override
					public void setChanged() {
						super.setChanged();
						// Re-runs recipe matching after each change made through this slot,
						// keeping the result slot in step with the inputs.
						WorktableMenu.this.slotsChanged(null);
					}
				});
			}
		}

		int toolX = gridSize == 5 ? 110 : 98;
		for (int index = 0; index < toolSlots; index++) {
			int slotIndex = worktable.toolSlotStart() + index;
			addSlot(new Slot(new WorktableContainer(worktable), slotIndex, toolX, 17 + index * 18) {
				@Override
				public void setChanged() {
					super.setChanged();
					WorktableMenu.this.slotsChanged(null);
				}
			});
		}

		if (secondarySlots > 0) {
			int secX = gridSize == 5 ? 12 : 8;
			int secY = gridSize == 5 ? 114 : 74;
			for (int sec = 0; sec < secondarySlots; sec++) {
				int slotIndex = worktable.secondarySlotStart() + sec;
				// Three per row, so the fourth secondary slot starts the second row.
				addSlot(new Slot(new WorktableContainer(worktable), slotIndex, secX + (sec % 3) * 18, secY + (sec / 3) * 18) {
					@Override
					public void setChanged() {
						super.setChanged();
						WorktableMenu.this.slotsChanged(null);
					}
				});
			}
		}

		int resultX = gridSize == 5 ? 136 : 124;
		int resultY = 35;
		// The result slot is added after every input slot; quickMoveStack depends on this when it
		// fills player items into menu slots 0 up to the result index.
		addSlot(new ResultSlot(worktable.resultSlotIndex(), resultX, resultY));

		// Extra recipe outputs stacked under the result slot.
		int extraStart = worktable.extraOutputSlotStart();
		for (int e = 0; e < WorktableBlockEntity.EXTRA_OUTPUT_SLOTS; e++) {
			addSlot(new Slot(new WorktableContainer(worktable), extraStart + e, resultX, resultY + 18 * (e + 1)) {
				// Extra outputs can be taken out but never placed in, by hand or by shift-click.
				@Override public boolean mayPlace(ItemStack stack) { return false; }
			});
		}

		int playerInvY = gridSize == 5 ? 174 : 140;

		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 9; x++) {
				addSlot(new Slot(inventory, 9 + x + y * 9, 8 + x * 18, playerInvY + y * 18));
			}
		}

		for (int x = 0; x < 9; x++) {
			addSlot(new Slot(inventory, x, 8 + x * 18, playerInvY + 58));
		}

		// Fills the result slot for items already on the table when the menu opens; this does
		// nothing on the client.
		slotsChanged(null);
	}

	private static WorktableBlockEntity getBlockEntity(Inventory inventory, BlockPos pos) {
		BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
		if (blockEntity instanceof WorktableBlockEntity worktable) {
			return worktable;
		}

		throw new IllegalStateException("Worktable missing at " + pos);
	}

	public WorktableBlockEntity worktable() {
		return worktable;
	}

	public int gridSize() {
		return gridSize;
	}

	public int toolSlotCount() {
		return toolSlots;
	}

	public int secondarySlotCount() {
		return secondarySlots;
	}

	public Optional<ArtisanRecipe> currentRecipe() {
		return currentRecipe;
	}

	@Override
	public void slotsChanged(Container container) {
		Level level = worktable.getLevel();
		// Clients skip matching; the server computes the result, and broadcastChanges syncs it.
		if (level == null || level.isClientSide) {
			return;
		}

		ArtisanRecipeInput input = buildInput();
		Optional<RecipeHolder<ArtisanRecipe>> recipe = level.getRecipeManager().getRecipeFor(ArtisanRecipeType.INSTANCE, input, level);
		// A recipe the opening player may not craft is handled like no match, which leaves the
		// result slot empty.
		if (recipe.isPresent() && recipe.get().value().canPlayerCraft(player)) {
			currentRecipe = Optional.of(recipe.get().value());
			// The output is resolved again on each change, with the level's random source passed
			// in, and written straight into the worktable's result entry.
			ItemStack result = currentRecipe.get().resolveOutput(input, level.random, level.registryAccess());
			worktable.setStack(worktable.resultSlotIndex(), result);
		} else {
			currentRecipe = Optional.empty();
			worktable.setStack(worktable.resultSlotIndex(), ItemStack.EMPTY);
		}

		broadcastChanges();
	}

	private ArtisanRecipeInput buildInput() {
		return ArtisanCraftHelper.buildInput(craftInventory());
	}

	private ArtisanCraftHelper.CraftInventory craftInventory() {
		// A new view on each call that holds no state of its own. Grid indices map straight to
		// storage, tool and secondary indices are offset by their start indices, and the grid is
		// square.
		return new ArtisanCraftHelper.CraftInventory() {
			@Override
			public String tableTypeId() {
				return worktable.tableType().id();
			}

			@Override
			public int tierId() {
				return worktable.tier().id();
			}

			@Override
			public int gridWidth() {
				return gridSize;
			}

			@Override
			public int gridHeight() {
				return gridSize;
			}

			@Override
			public int gridSlots() {
				return worktable.gridSlots();
			}

			@Override
			public ItemStack getGrid(int index) {
				return worktable.getStack(index);
			}

			@Override
			public void setGrid(int index, ItemStack stack) {
				worktable.setStack(index, stack);
			}

			@Override
			public int toolSlotCount() {
				return toolSlots;
			}

			@Override
			public ItemStack getTool(int index) {
				return worktable.getStack(worktable.toolSlotStart() + index);
			}

			@Override
			public void setTool(int index, ItemStack stack) {
				worktable.setStack(worktable.toolSlotStart() + index, stack);
			}

			@Override
			public int secondarySlotCount() {
				return secondarySlots;
			}

			@Override
			public ItemStack getSecondary(int index) {
				return worktable.getStack(worktable.secondarySlotStart() + index);
			}

			@Override
			public void setSecondary(int index, ItemStack stack) {
				worktable.setStack(worktable.secondarySlotStart() + index, stack);
			}

			@Override
			public FluidStack getFluid() {
				return worktable.getFluid();
			}

			@Override
			public void drainFluid(int amount) {
				// EXECUTE drains the tank for real, not as a simulation.
				worktable.tank().drain(amount, IFluidHandler.FluidAction.EXECUTE);
			}

			@Override
			public Level level() {
				return worktable.getLevel();
			}
		};
	}

	public boolean craftResult(Player player) {
		// Nothing is crafted on the client, where currentRecipe is always empty, or when no recipe
		// matched.
		if (currentRecipe.isEmpty() || worktable.getLevel() == null) {
			return false;
		}

		ArtisanRecipe recipe = currentRecipe.get();
		// Items given to this sink go first into the worktable's extra output slots. What does not
		// fit goes to the player's inventory, then drops at the player, and the sink reports
		// success in every case.
		ArtisanCraftHelper.ItemSink sink = item -> {
			ItemStack leftover = worktable.insertExtraOutput(item);
			if (!leftover.isEmpty() && !player.getInventory().add(leftover)) {
				player.drop(leftover, false);
			}
			return true;
		};

		boolean consumed = ArtisanCraftHelper.consume(craftInventory(), recipe, ArtisanCraftHelper.playerSink(player), sink, true, player);
		// Only a successful consume marks the block entity changed and recomputes the result from
		// the inputs that remain.
		if (consumed) {
			worktable.setChanged();
			slotsChanged(null);
		}

		return consumed;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();
			// Menu slots below the worktable's item count are machine slots, and worktable indices
			// are used as menu indices, so the constructor's add order has to follow the storage
			// order.
			int machineSlots = worktable.items().size();
			int resultSlot = worktable.resultSlotIndex();

			int extraStart = worktable.extraOutputSlotStart();
			if (index == resultSlot) {
				// The whole result moves to the player's slots, hotbar end first, before the
				// inputs are consumed.
				if (!this.moveItemStackTo(stack, machineSlots, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}

				craftResult(player);
				// What did not fit in the inventory drops at the player, as at the game's crafting table.
				if (!stack.isEmpty()) {
					player.drop(stack.copy(), false);
				}
				slot.onQuickCraft(stack, result);
				// craftResult has already put the next result into the slot, so the clearing below
				// must not run for it; the game's shift-click loop then crafts again while it matches.
				return result;
			} else if (index >= extraStart && index < extraStart + WorktableBlockEntity.EXTRA_OUTPUT_SLOTS) {
				// matches the standard result slot: take shift-clicked outputs into the player inventory
				if (!this.moveItemStackTo(stack, machineSlots, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}
			} else if (index >= machineSlots) {
				// Player items go to any input slot before the result slot.
				if (!this.moveItemStackTo(stack, 0, resultSlot, false)) {
					return ItemStack.EMPTY;
				}
			} else if (!this.moveItemStackTo(stack, machineSlots, this.slots.size(), false)) {
				return ItemStack.EMPTY;
			}

			if (stack.isEmpty()) {
				slot.setByPlayer(ItemStack.EMPTY);
			} else {
				slot.setChanged();
			}
		}

		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		// Closes the menu once the block is gone or the player is too far away, using the standard
		// check.
		return stillValid(access, player, worktable.getBlockState().getBlock());
	}

	private class ResultSlot extends Slot {
		private ResultSlot(int slot, int x, int y) {
			super(new WorktableContainer(worktable), slot, x, y);
		}

		@Override
		public boolean mayPlace(ItemStack stack) {
			return false;
		}

		@Override
		public void onTake(Player player, ItemStack stack) {
			// Inputs are consumed before the standard take handling runs, while currentRecipe
			// still matches the stack being taken.
			craftResult(player);
			super.onTake(player, stack);
		}

		@Override
		public boolean mayPickup(Player player) {
			// Pickup needs a matched recipe that the taking player may craft. On the client
			// currentRecipe stays empty, so this returns false there.
			return currentRecipe.isPresent() && currentRecipe.get().canPlayerCraft(player);
		}
	}
}
