/*
 * Builds the container screen for the formulic assemblicator. It lays machine slots over the block
 * entity's item handler at positions worked out from the table tier's grid size, adds the player
 * inventory below, and mirrors seven machine values to the client. The layout object supplies
 * every handler index, and all machine slots are added before the 36 player slots, which
 * quickMoveStack depends on. Button presses from the screen reach clickMenuButton and change the
 * block entity only on the server; the client's accessors read the synced data values.
 */
package dev.nathan.artisanworktables.menu;

import dev.nathan.artisanworktables.block.assembler.AssemblicatorLayout;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlockEntity;
import dev.nathan.artisanworktables.compat.MekanismUpgradeMath;
import dev.nathan.artisanworktables.item.CraftingFormulaItem;
import dev.nathan.artisanworktables.registry.ModItems;
import dev.nathan.artisanworktables.registry.ModMenus;
import dev.nathan.artisanworktables.table.TableTier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.SlotItemHandler;

public class FormulicAssemblicatorMenu extends AbstractContainerMenu {
	/**
	 * Button ids sent by the screen and matched in clickMenuButton; any other id makes it return
	 * false.
	 */
	public static final int BTN_ENCODE = 0;
	public static final int BTN_AUTO = 1;
	public static final int BTN_STOCK = 2;
	public static final int BTN_CRAFT = 3;

	private final FormulicAssemblicatorBlockEntity assembler;
	private final ContainerLevelAccess access;
	private final AssemblicatorLayout layout;
	private final ContainerData data;
	/**
	 * Screen size in pixels, worked out in the constructor from the same offsets used to place the
	 * slots.
	 */
	private final int guiWidth;
	private final int guiHeight;

	public FormulicAssemblicatorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
		// Client-side path: reads the block position from the open packet's buffer and looks the
		// block entity up in the client's own level; getBlockEntity throws if it is not an
		// assemblicator.
		this(containerId, inventory, getBlockEntity(inventory, buf.readBlockPos()));
	}

	public FormulicAssemblicatorMenu(int containerId, Inventory inventory, FormulicAssemblicatorBlockEntity assembler) {
		super(ModMenus.FORMULIC_ASSEMBLICATOR.get(), containerId);
		this.assembler = assembler;
		this.layout = assembler.layout();
		this.access = ContainerLevelAccess.create(assembler.getLevel(), assembler.getBlockPos());

		TableTier tier = assembler.tier();
		int leftX = 8;
		int craftY = 54;
		// Worked example for grid size 3: gridPixels is 54, toolX is 8 + 54 + 6 = 68, rightX is 68
		// + 18 + 10 = 96 and guiWidth is 96 + 108 + 28 = 232.
		int gridPixels = tier.gridSize() * 18;
		int toolX = leftX + gridPixels + 6;
		int rightX = toolX + 18 + 10;
		int stockY = 18;
		int stockPixels = 3 * 18;
		// Outputs start one gap below the three stock rows (18 + 54 + 6 = 78), and the upgrade row
		// sits below two output rows (78 + 36 + 4 = 118).
		int outputY = stockY + stockPixels + 6;
		int outputPixels = 2 * 18;
		int powerY = outputY + outputPixels + 4;
		guiWidth = rightX + 6 * 18 + 28;

		// Formula row (separate, left): [catalyst][formula]
		addSlot(new SlotItemHandler(assembler.items(), layout.catalyst, leftX, stockY) {
			// The catalyst takes a single item that passes isTableItem; quickMoveStack uses the
			// same test to route shift-clicks here.
			@Override public boolean mayPlace(ItemStack stack) { return FormulicAssemblicatorBlockEntity.isTableItem(stack); }
			@Override public int getMaxStackSize() { return 1; }
		});
		addSlot(new SlotItemHandler(assembler.items(), layout.formula, leftX + 18, stockY) {
			@Override public boolean mayPlace(ItemStack stack) { return stack.is(ModItems.CRAFTING_FORMULA.get()); }
			@Override public int getMaxStackSize() { return 1; }
		});

		// Stock control: 3x6 to the right
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 6; col++) {
				// Stock handler indices run row-major from stockStart, so the 18 slots cover
				// stockStart to stockStart + 17.
				int index = layout.stockStart + row * 6 + col;
				addSlot(new SlotItemHandler(assembler.items(), index, rightX + col * 18, stockY + row * 18));
			}
		}

		// Craft grid (table tier), drawn below the formula/stock row
		for (int row = 0; row < tier.gridSize(); row++) {
			for (int col = 0; col < tier.gridSize(); col++) {
				// Row-major over a square grid: with grid size 3, the cell at row 1, col 2 uses
				// gridStart + 5.
				int index = layout.gridStart + row * tier.gridSize() + col;
				addSlot(new SlotItemHandler(assembler.items(), index, leftX + col * 18, craftY + row * 18));
			}
		}

		// Tool slots in a single column to the right of the grid
		for (int row = 0; row < layout.toolSlots(); row++) {
			addSlot(new SlotItemHandler(assembler.items(), layout.toolStart + row, toolX, craftY + row * 18));
		}

		// Secondary slots below the grid when present
		int afterCraftY = craftY + gridPixels + 4;
		if (layout.secondarySlots() > 0) {
			for (int col = 0; col < layout.secondarySlots(); col++) {
				// Three per row, so secondary slot 4 lands in column 1 of the second row.
				addSlot(new SlotItemHandler(assembler.items(), layout.secondaryStart + col, leftX + (col % 3) * 18, afterCraftY + (col / 3) * 18));
			}
			// Reserves three rows of height whatever the secondary count is.
			afterCraftY += 18 * 3;
		}

		// Output slots in a 3x2 block below the stock grid; players can't insert
		for (int i = 0; i < AssemblicatorLayout.OUTPUT_SIZE; i++) {
			// Three per row. mayPlace false stops both hand placement and moveItemStackTo from
			// filling these slots, while taking items out still works.
			addSlot(new SlotItemHandler(assembler.items(), layout.outputStart + i, rightX + (i % 3) * 18, outputY + (i / 3) * 18) {
				@Override public boolean mayPlace(ItemStack stack) { return false; }
			});
		}

		// Mekanism speed/energy upgrade slots under the outputs
		addSlot(new SlotItemHandler(assembler.items(), layout.upgradeSpeed, rightX, powerY) {
			@Override public boolean mayPlace(ItemStack stack) { return MekanismUpgradeMath.isSpeedUpgrade(stack); }
			// MAX_PER_TYPE caps how many upgrades of one kind this slot holds.
			@Override public int getMaxStackSize() { return MekanismUpgradeMath.MAX_PER_TYPE; }
		});
		addSlot(new SlotItemHandler(assembler.items(), layout.upgradeEnergy, rightX + 18, powerY) {
			@Override public boolean mayPlace(ItemStack stack) { return MekanismUpgradeMath.isEnergyUpgrade(stack); }
			@Override public int getMaxStackSize() { return MekanismUpgradeMath.MAX_PER_TYPE; }
		});
		// The player inventory has to clear both the left column and the upgrade row; for grid
		// size 3 with no secondary slots this is max(112, 136) = 136.
		afterCraftY = Math.max(afterCraftY, powerY + 18);

		// Player inventory, centered under the content
		int playerYStart = afterCraftY + 14;
		// Centers the 162-pixel-wide inventory (nine slots of 18), but never further left than the
		// grid; for width 232, invX is (232 - 162) / 2 = 35.
		int invX = Math.max(leftX, (guiWidth - 162) / 2);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				// Inventory indices 9 to 35 are the three main rows; the hotbar, 0 to 8, follows
				// 58 pixels below the first row.
				addSlot(new Slot(inventory, 9 + row * 9 + col, invX + col * 18, playerYStart + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, invX + col * 18, playerYStart + 58));
		}
		// 82 covers the hotbar at +58, its 18 pixels and a bottom margin; in the example above
		// playerYStart is 136 + 14 = 150, so guiHeight is 232.
		this.guiHeight = playerYStart + 82;

		// The server reads its block entity through a read-only mirror; the client's menu keeps the
		// values the server syncs through set, since nothing hands these to the client's block
		// entity. getCount must stay in step with the cases 0 to 6 in get and with the accessors
		// below.
		this.data = inventory.player.level().isClientSide ? new SimpleContainerData(7) : new ContainerData() {
			@Override
			public int get(int index) {
				return switch (index) {
					case 0 -> assembler.energy().getEnergyStored();
					case 1 -> assembler.energy().getMaxEnergyStored();
					case 2 -> assembler.autoMode() ? 1 : 0;
					case 3 -> assembler.stockControl() ? 1 : 0;
					case 4 -> assembler.tank().getFluidAmount();
					case 5 -> assembler.tank().getCapacity();
					// Read again on each call, so removing or encoding the formula shows up at the
					// next sync.
					case 6 -> CraftingFormulaItem.isEncoded(assembler.items().getStackInSlot(layout.formula)) ? 1 : 0;
					default -> 0;
				};
			}

			// The server-side values come from the block entity, so writes are ignored.
			@Override
			public void set(int index, int value) {}

			@Override
			public int getCount() {
				return 7;
			}
		};
		// Registers the seven values so the menu's change broadcasts send them to the client,
		// where they land in the SimpleContainerData.
		addDataSlots(data);
	}

	/**
	 * Throws rather than returning null when the block entity at pos is missing or of another
	 * type, so the menu never holds a null assembler.
	 */
	private static FormulicAssemblicatorBlockEntity getBlockEntity(Inventory inventory, BlockPos pos) {
		BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
		if (blockEntity instanceof FormulicAssemblicatorBlockEntity assembler) {
			return assembler;
		}

		throw new IllegalStateException("Formulic assemblicator missing at " + pos);
	}

	public FormulicAssemblicatorBlockEntity assembler() {
		return assembler;
	}

	public AssemblicatorLayout layout() {
		return layout;
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	/**
	 * These accessors read the synced data, so on the client they show the values last sent by the
	 * server.
	 */
	public int energyStored() {
		return data.get(0);
	}

	public int energyMax() {
		return data.get(1);
	}

	public boolean autoMode() {
		return data.get(2) != 0;
	}

	public boolean stockControl() {
		return data.get(3) != 0;
	}

	public int fluidAmount() {
		return data.get(4);
	}

	public int fluidCapacity() {
		return data.get(5);
	}

	public boolean formulaEncoded() {
		return data.get(6) != 0;
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		// On the client this returns true without acting and leaves each action to the server's
		// call, so the block entity changes once.
		if (player.level().isClientSide) {
			return true;
		}

		if (buttonId == BTN_ENCODE) {
			// The true flag shows each reply as an action-bar message instead of a chat line.
			player.displayClientMessage(assembler.tryEncodeFormula(), true);
			return true;
		} else if (buttonId == BTN_AUTO) {
			assembler.toggleAutoMode();
			// autoMode is read after the toggle, so the message reports the new state.
			player.displayClientMessage(Component.translatable(assembler.autoMode() ? "gui.artisanworktables.auto.on" : "gui.artisanworktables.auto.off"), true);
			return true;
		} else if (buttonId == BTN_STOCK) {
			assembler.toggleStockControl();
			player.displayClientMessage(Component.translatable(assembler.stockControl() ? "gui.artisanworktables.stock.on" : "gui.artisanworktables.stock.off"), true);
			return true;
		} else if (buttonId == BTN_CRAFT) {
			// A manual craft runs only outside auto mode; in auto mode the player just gets a
			// message. 64 is passed to craftAvailableStatus as it stands.
			if (!assembler.autoMode()) {
				player.displayClientMessage(assembler.craftAvailableStatus(64), true);
			} else {
				player.displayClientMessage(Component.translatable("gui.artisanworktables.craft.auto_blocks"), true);
			}
			return true;
		}

		return false;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		ItemStack result = ItemStack.EMPTY;
		Slot slot = this.slots.get(index);
		if (slot != null && slot.hasItem()) {
			ItemStack stack = slot.getItem();
			result = stack.copy();
			// Menu slots below layout.size are treated as machine slots, and layout handler
			// indices are passed straight to moveItemStackTo as menu slot indices, so the
			// constructor's add order has to follow the layout's numbering.
			int machineSlots = layout.size;
			if (index < machineSlots) {
				// Machine to player: the reverse fill tries the hotbar end first.
				if (!this.moveItemStackTo(stack, machineSlots, this.slots.size(), true)) {
					return ItemStack.EMPTY;
				}
			} else if (FormulicAssemblicatorBlockEntity.isTableItem(stack)) {
				if (!this.moveItemStackTo(stack, layout.catalyst, layout.catalyst + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (stack.is(ModItems.CRAFTING_FORMULA.get())) {
				if (!this.moveItemStackTo(stack, layout.formula, layout.formula + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (MekanismUpgradeMath.isSpeedUpgrade(stack)) {
				if (!this.moveItemStackTo(stack, layout.upgradeSpeed, layout.upgradeSpeed + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (MekanismUpgradeMath.isEnergyUpgrade(stack)) {
				if (!this.moveItemStackTo(stack, layout.upgradeEnergy, layout.upgradeEnergy + 1, false)) {
					return ItemStack.EMPTY;
				}
			} else if (!this.moveItemStackTo(stack, layout.stockStart, layout.stockEnd, false)) {
				return ItemStack.EMPTY;
			}

			// setByPlayer with EMPTY clears a fully moved source slot; otherwise setChanged
			// records the partial move.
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
		// The standard check: the block at the menu's position must still be this block, and the
		// player must be close enough to use it.
		return stillValid(access, player, assembler.getBlockState().getBlock());
	}
}
