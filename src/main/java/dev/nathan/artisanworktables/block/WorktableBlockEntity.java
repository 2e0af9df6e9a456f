package dev.nathan.artisanworktables.block;

import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.registry.ModBlockEntities;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * Backing storage for one worktable block.
 *
 * Inventory layout (slot indices):
 *   [0 .. gridSquare)              crafting grid (size depends on tier)
 *   [gridSquare .. +toolSlots)     tool / aspect slots
 *   [.. +secondarySlots)           optional secondary input
 *   [.. +1)                        output slot
 *   [.. +EXTRA_OUTPUT_SLOTS)       extra outputs (by-products/excess)
 */
public class WorktableBlockEntity extends BlockEntity implements MenuProvider {
    private final NonNullList<ItemStack> items;
    private final FluidTank tank;
    private final TableType tableType;
    private final TableTier tier;

    /** Number of spare output slots for accommodating extra crafting results. */
    public static final int EXTRA_OUTPUT_SLOTS = 3;

    /**
     * The block in the state must be a WorktableBlock, or the cast throws. Type and tier are fixed
     * for the life of this entity.
     */
    public WorktableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORKTABLE.get(), pos, state);
        WorktableBlock block = (WorktableBlock) state.getBlock();
        this.tableType = block.tableType();
        this.tier = block.tier();
        // For example, gridSize 3, 2 tool slots and 0 secondary slots gives 9 + 2 + 0 + 1 + 3 = 15
        // slots.
        int totalSlots = tier.gridSize() * tier.gridSize()
                + tier.toolSlots()
                + tier.secondarySlots()
                + 1
                + EXTRA_OUTPUT_SLOTS;
        this.items = NonNullList.withSize(totalSlots, ItemStack.EMPTY);
        // A tier without fluid still gets a tank with capacity 0, so save and load never see a
        // null tank.
        this.tank = new FluidTank(tier.hasFluid() ? tier.fluidCapacity() : 0) {
            // This marks the entity dirty, so fluid changes are saved, and sends a block update
            // that carries the tank to the client copy, where the screen's gauge reads it.
            @Override protected void onContentsChanged() {
                setChanged();
                if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        };
    }

    public TableType tableType() { return tableType; }
    public TableTier tier() { return tier; }
    public FluidTank tank() { return tank; }
    public NonNullList<ItemStack> items() { return items; }

    /**
     * These offsets must match totalSlots and the class layout. With a 3x3 grid and 2 tools, tools
     * are 9-10, the result is 11 and extras are 12-14.
     */
    public int gridSlots() { return tier.gridSize() * tier.gridSize(); }
    public int toolSlotStart() { return gridSlots(); }
    public int secondarySlotStart() { return toolSlotStart() + tier.toolSlots(); }
    public int resultSlotIndex() { return secondarySlotStart() + tier.secondarySlots(); }

    /** First slot index of the extra-output range (inclusive). */
    public int extraOutputSlotStart() { return resultSlotIndex() + 1; }
    /** Number of extra-output slots after the primary result slot. */
    public int extraOutputSlotCount() { return EXTRA_OUTPUT_SLOTS; }

    /**
     * Inserts a stack into the extra-output range, merging into matching stacks first and then
     * filling empty slots. Returns any remainder that did not fit.
     */
    public ItemStack insertExtraOutput(ItemStack stack) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        // The loop works on a copy, so the caller's stack is never changed.
        ItemStack remaining = stack.copy();
        int start = extraOutputSlotStart();
        // Prefer stacking onto existing non-empty slots first, then empty slots.
        for (int pass = 0; pass < 2 && !remaining.isEmpty(); pass++) {
            for (int i = 0; i < EXTRA_OUTPUT_SLOTS; i++) {
                int index = start + i;
                ItemStack existing = items.get(index);
                if (pass == 0) {
                    if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, remaining)) continue;
                    // A full matching stack gives room 0 and is skipped.
                    int room = existing.getMaxStackSize() - existing.getCount();
                    int move = Math.min(room, remaining.getCount());
                    if (move > 0) {
                        existing.grow(move);
                        remaining.shrink(move);
                        setChanged();
                    }
                } else {
                    if (!existing.isEmpty()) continue;
                    // Each empty slot takes at most one full stack. For example, 100 of a 64-max
                    // item puts 64 in the first empty slot and 36 in the next.
                    int move = Math.min(remaining.getMaxStackSize(), remaining.getCount());
                    ItemStack part = remaining.split(move);
                    items.set(index, part);
                    setChanged();
                }
            }
        }
        // Whatever did not fit in the three slots comes back here. It is empty when everything
        // fit.
        return remaining;
    }

    public ItemStack getStack(int slot) { return items.get(slot); }

    /**
     * The slot must be below items().size(). The list rejects an out-of-range index.
     */
    public void setStack(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * With no level this does nothing. Slots are cleared after dropping, so a second call drops
     * nothing. The result slot only shows what could be crafted, so it is cleared, not dropped.
     */
    public void dropContents() {
        if (level != null) {
            items.set(resultSlotIndex(), ItemStack.EMPTY);
            Containers.dropContents(level, worldPosition, items);
            items.clear();
        }
    }

    @Override
    public Component getDisplayName() {
        // This switch covers every TableTier, so a new tier will not compile until it is added
        // here.
        String tierName = switch (tier) {
            case WORKTABLE -> "Worktable";
            case WORKSTATION -> "Workstation";
            case WORKSHOP -> "Workshop";
        };
        String key = "block.artisanworktables." + tableType.blockId(tier);
        // The composed name is passed as an argument of the translation, not as the key.
        return Component.translatable(key, Component.literal(tableType.displayName() + " " + tierName));
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInv, Player player) {
        return new WorktableMenu(id, playerInv, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Empty slots are not written by saveAllItems, so without this clear, stale stacks would
        // survive a load.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        // A tag without "Tank" leaves the current tank contents as they are.
        if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
    }

    /** The client copy is sent the full save, so its tank matches the server's. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    public FluidStack getFluid() { return tank.getFluid(); }

    /**
     * 64 is the square of 8, measured from the block centre.
     */
    public boolean stillValid(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64;
    }
}
