/*
 * Runs one auto-crafting machine whose slots, fluid tank and RF buffer all live in this block
 * entity. Each server tick in auto mode it resolves a target recipe (the formula's recipe id, or
 * else a grid match under an installed catalyst), pulls ingredients from the stock slots into the
 * fixed tool, grid and secondary slots, and counts powered ticks in operatingTicks. When the count
 * reaches the required ticks, craftOnce consumes the inputs through ArtisanCraftHelper and stacks
 * the result into the output slots. Manual crafting through craftAvailable charges a whole craft's
 * RF per craft instead. Side-facing handlers wrap the one item handler so automation can only fill
 * stock and empty output.
 */
package dev.nathan.artisanworktables.block.assembler;

import dev.nathan.artisanworktables.block.WorktableBlock;
import dev.nathan.artisanworktables.compat.MekanismUpgradeMath;
import dev.nathan.artisanworktables.craft.ArtisanCraftHelper;
import dev.nathan.artisanworktables.item.CraftingFormulaItem;
import dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.artisanworktables.recipe.ToolRequirement;
import dev.nathan.artisanworktables.registry.ModBlockEntities;
import dev.nathan.artisanworktables.registry.ModItems;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.CombinedInvWrapper;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Formulic Assemblicator state. Holds the item slots, the input fluid tank, the machine's own
 * RF buffer (fed from the RF network and consumed per craft), the auto/manual toggle and
 * stock-insert lock, and pipe/hopper access points. Crafting uses the same
 * ArtisanCraftHelper consumption as manual crafting.
 */
@SuppressWarnings("null")
public class FormulicAssemblicatorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Taken from the block; it fixes the slot layout, the grid size, the tank capacity and the
     * recipe tier range accepted by resolveTargetRecipe.
     */
    private final TableTier tier;
    /**
     * Slot index map shared by every method here; all slot arithmetic goes through its start and
     * end fields.
     */
    private final AssemblicatorLayout layout;
    /**
     * Single handler holding every slot; the stock, output and combined views below are ranged
     * wrappers over this same instance, not copies.
     */
    private final ItemStackHandler items;
    /**
     * Capacity is 0 for tiers without fluid, so no fluid can be filled and fluid recipes fail
     * their fluid test.
     */
    private final FluidTank tank;
    /**
     * Internal RF buffer; capacity and receive rate are rewritten by refreshEnergyCapacity
     * whenever the energy-upgrade count changes.
     */
    private final MachineEnergy energy;
    /**
     * Receive-only view handed to the RF network, so outside code can fill the buffer but never
     * drain it.
     */
    private final IEnergyStorage energyInput;
    /**
     * When false, serverTick does nothing except reset progress.
     */
    private boolean autoMode;
    /**
     * Read by the stock wrapper at insert time, so toggling it needs no handler rebuild.
     */
    private boolean stockControl;
    // Auto-craft progress for the currently-running recipe (saved so it survives restarts).
    private int operatingTicks;
    // Restricted views kept in sync by rebuildHandlers().
    private IItemHandler stockInsertHandler;
    /**
     * Output slots for extraction only; insertion through this view is refused.
     */
    private IItemHandler outputExtractHandler;
    /**
     * Stock slots followed by output slots, used for every side except the bottom.
     */
    private IItemHandler automationHandler;

    /**
     * The order matters: layout must exist before the item handler is sized, energy before
     * energyInput forwards to it, and rebuildHandlers runs last because its wrappers reference
     * items.
     */
    public FormulicAssemblicatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORMULIC_ASSEMBLICATOR.get(), pos, state);
        // The block in the state must be a FormulicAssemblicatorBlock, or this cast throws.
        this.tier = ((FormulicAssemblicatorBlock) state.getBlock()).tier();
        this.layout = new AssemblicatorLayout(tier);
        // Sized to layout.size, so every index in the layout must fall below that count.
        this.items = new ItemStackHandler(layout.size) {
            @Override
            protected void onContentsChanged(int slot) {
                // Marks the chunk dirty so the slot change is saved.
                setChanged();
                // Upgrade changes alter the effective RF budget and recipe rate, so restart
                // cleanly rather than continuing with stale costs.
                if (slot == layout.upgradeSpeed || slot == layout.upgradeEnergy) {
                    // Capacity shrinks can clamp stored energy down; progress restarts because
                    // ticks and per-tick cost depend on the upgrade counts.
                    refreshEnergyCapacity();
                    operatingTicks = 0;
                }
                // A change to the formula, catalyst or grid invalidates in-progress auto-craft progress.
                if (slot == layout.formula || slot == layout.catalyst
                        || (slot >= layout.gridStart && slot < layout.gridEnd)) {
                    // Progress is tied to the staged pool, so any pool change restarts the count
                    // from zero.
                    operatingTicks = 0;
                }
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // Only these four slots are filtered; stock, grid, tool, secondary and output
                // slots accept any item at the raw handler level.
                if (slot == layout.catalyst) return isTableItem(stack);
                if (slot == layout.formula) return stack.is(ModItems.CRAFTING_FORMULA.get());
                if (slot == layout.upgradeSpeed) return MekanismUpgradeMath.isSpeedUpgrade(stack);
                if (slot == layout.upgradeEnergy) return MekanismUpgradeMath.isEnergyUpgrade(stack);
                return true;
            }

            @Override
            public int getSlotLimit(int slot) {
                if (slot == layout.upgradeSpeed || slot == layout.upgradeEnergy) {
                    // Upgrade slots hold at most MAX_PER_TYPE items, which bounds the counts fed
                    // into the upgrade math.
                    return MekanismUpgradeMath.MAX_PER_TYPE;
                }
                return super.getSlotLimit(slot);
            }
        };
        // Each fluid change marks the block entity dirty so the tank is saved.
        this.tank = new FluidTank(tier.hasFluid() ? tier.fluidCapacity() : 0) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
        // Built with the layout's base capacity and rate; upgrade-scaled values are applied later
        // by refreshEnergyCapacity on slot changes and on load.
        this.energy = new MachineEnergy(layout.energyCapacity(), layout.maxReceive(), this::setChanged);
        // Forwards receives to MachineEnergy so its change callback runs; extraction always
        // reports 0 and canExtract is false.
        this.energyInput = new IEnergyStorage() {
            @Override
            public int receiveEnergy(int amount, boolean simulate) {
                return energy.receiveEnergy(amount, simulate);
            }

            @Override
            public int extractEnergy(int amount, boolean simulate) {
                return 0; // the machine never exposes its buffer for extraction
            }

            @Override
            public int getEnergyStored() {
                return energy.getEnergyStored();
            }

            @Override
            public int getMaxEnergyStored() {
                return energy.getMaxEnergyStored();
            }

            @Override
            public boolean canExtract() {
                return false;
            }

            @Override
            public boolean canReceive() {
                return true;
            }
        };
        // Must run after items exists, since the wrappers close over it.
        rebuildHandlers();
    }

    /**
     * Creates fresh wrapper instances each call; the stock wrapper checks stockControl on every
     * insert instead of at build time.
     */
    private void rebuildHandlers() {
        var stock = new RangedWrapper(items, layout.stockStart, layout.stockEnd) {
            // Stock-insert lock: refuse anything that is not a needed recipe ingredient.
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Returning the whole stack unchanged tells the caller nothing was inserted.
                if (stockControl && !allowsStockInsert(stack)) {
                    return stack;
                }
                return super.insertItem(slot, stack, simulate);
            }
        };
        var output = new RangedWrapper(items, layout.outputStart, layout.outputEnd) {
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Only insertion is blocked; extraction falls through to RangedWrapper and reaches
                // the output slots.
                return stack; // pipes/hoppers must not insert into output
            }
        };
        this.stockInsertHandler = stock;
        this.outputExtractHandler = output;
        // Combined indices run stock slots first, then output slots.
        this.automationHandler = new CombinedInvWrapper(stock, output);
    }

    public AssemblicatorLayout layout() { return layout; }
    public TableTier tier() { return tier; }
    public ItemStackHandler items() { return items; }
    public FluidTank tank() { return tank; }
    public EnergyStorage energy() { return energy; }
    public IEnergyStorage energyInput() { return energyInput; }

    /**
     * Returns the RF actually drained, which is lower than requested when the buffer holds less.
     */
    public int consumeEnergy(int rf) {
        return energy.consume(rf);
    }

    /**
     * An empty slot gives count 0, so no upgrades yields 0 here.
     */
    private int speedUpgradeCount() {
        return items.getStackInSlot(layout.upgradeSpeed).getCount();
    }

    private int energyUpgradeCount() {
        return items.getStackInSlot(layout.upgradeEnergy).getCount();
    }

    /** Base craft duration reduced by speed upgrades (Mekanism formula). */
    public int effectiveTicksRequired() {
        // Both effective values are read fresh each call, so a changed upgrade slot takes effect
        // on the next tick.
        return MekanismUpgradeMath.getTicks(layout.baseTicksRequired(), speedUpgradeCount());
    }

    /** Per-tick RF draw after speed scaling and energy-upgrade efficiency. */
    public int effectiveEnergyPerTick() {
        // serverTick charges this amount once per powered tick.
        return MekanismUpgradeMath.getEnergyPerTick(layout.baseEnergyPerTick(),
                speedUpgradeCount(), energyUpgradeCount());
    }

    /** Total RF charged for one craft at the current upgrades. */
    public int effectiveEnergyPerCraft() {
        // craftAvailable checks and charges this amount per manual craft, rather than the per-tick
        // draw.
        return MekanismUpgradeMath.energyPerCraft(layout.baseEnergyPerTick(), layout.baseTicksRequired(),
                speedUpgradeCount(), energyUpgradeCount());
    }

    // Resize the machine's RF buffer from the energy-upgrade count, clamping stored energy.
    private void refreshEnergyCapacity() {
        // Both values come from the layout base scaled by the energy-upgrade count;
        // setCapacityAndTransfer then clamps stored energy.
        energy.setCapacityAndTransfer(
                MekanismUpgradeMath.getMaxEnergy(layout.energyCapacity(), energyUpgradeCount()),
                MekanismUpgradeMath.getMaxTransfer(layout.maxReceive(), energyUpgradeCount()));
    }

    public boolean autoMode() { return autoMode; }
    /**
     * Each setter marks the block entity dirty so the flag is saved.
     */
    public void setAutoMode(boolean autoMode) { this.autoMode = autoMode; setChanged(); }
    public boolean stockControl() { return stockControl; }
    public void setStockControl(boolean stockControl) { this.stockControl = stockControl; setChanged(); }
    public void toggleAutoMode() { setAutoMode(!autoMode); }
    public void toggleStockControl() { setStockControl(!stockControl); }

    /**
     * Returns the item handler for a side: null = the full inventory, bottom = output extract
     * only, other sides = stock insert + output extract.
     */
    @Nullable
    public IItemHandler itemHandler(@Nullable Direction side) {
        // A null side returns the raw handler, which ignores the stock lock and the output insert
        // block; a bottom face can only pull finished items.
        if (side == null) return items;
        if (side == Direction.DOWN) return outputExtractHandler;
        return automationHandler;
    }

    public static boolean isTableItem(ItemStack stack) {
        // True only for a block item whose block is a WorktableBlock; the catalyst slot accepts
        // nothing else.
        return stack.getItem() instanceof BlockItem item && item.getBlock() instanceof WorktableBlock;
    }

    /** The worktable type installed as the catalyst, if any (drives recipe selection). */
    public Optional<TableType> catalystType() {
        // Reads the catalyst slot directly; an empty or non-worktable stack gives empty.
        if (items.getStackInSlot(layout.catalyst).getItem() instanceof BlockItem item
                && item.getBlock() instanceof WorktableBlock table) {
            return Optional.of(table.tableType());
        }
        return Optional.empty();
    }

    public Optional<ResourceLocation> formulaRecipeId() {
        // Empty when the formula slot holds no encoded formula, according to
        // CraftingFormulaItem.getRecipeId.
        return CraftingFormulaItem.getRecipeId(items.getStackInSlot(layout.formula));
    }

    /** Table the machine itself carries: installed catalyst, else the formula's recipe table. */
    public String effectiveTableTypeId() {
        // An installed catalyst wins even when a formula names a recipe for another table.
        Optional<TableType> catalyst = catalystType();
        if (catalyst.isPresent()) return catalyst.get().id();
        Level level = getLevel();
        // An empty string means no table; craftAvailableStatus tests for this before anything
        // else.
        if (level == null) return "";
        // A formula whose id is unknown, or whose recipe is not an ArtisanRecipe, also yields the
        // empty string.
        return formulaRecipeId()
                .flatMap(id -> level.getRecipeManager().byKey(id))
                .map(RecipeHolder::value)
                .filter(ArtisanRecipe.class::isInstance)
                .map(recipe -> ((ArtisanRecipe) recipe).tableType())
                .orElse("");
    }

    /**
     * Returns a new live view on each call; reads and writes go straight to items, so no snapshot
     * is taken.
     */
    public ArtisanCraftHelper.CraftInventory craftInventory() {
        return new ArtisanCraftHelper.CraftInventory() {
            @Override public String tableTypeId() { return effectiveTableTypeId(); }
            @Override public int tierId() { return tier.id(); }
            // The grid is square, gridSize by gridSize, matching the stride used for shaped
            // placement.
            @Override public int gridWidth() { return tier.gridSize(); }
            @Override public int gridHeight() { return tier.gridSize(); }
            @Override public int gridSlots() { return layout.gridSlots(); }
            // Indices are relative to gridStart, so index 0 is the top-left grid cell.
            @Override public ItemStack getGrid(int index) { return items.getStackInSlot(layout.gridStart + index); }
            @Override public void setGrid(int index, ItemStack stack) { items.setStackInSlot(layout.gridStart + index, stack); }
            @Override public int toolSlotCount() { return layout.toolSlots(); }
            @Override public ItemStack getTool(int index) { return items.getStackInSlot(layout.toolStart + index); }
            @Override public void setTool(int index, ItemStack stack) { items.setStackInSlot(layout.toolStart + index, stack); }
            @Override public int secondarySlotCount() { return layout.secondarySlots(); }
            @Override public ItemStack getSecondary(int index) { return items.getStackInSlot(layout.secondaryStart + index); }
            @Override public void setSecondary(int index, ItemStack stack) { items.setStackInSlot(layout.secondaryStart + index, stack); }
            @Override public FluidStack getFluid() { return tank.getFluid(); }
            // Drains for real; ArtisanCraftHelper.consume is expected to call this only while
            // crafting.
            @Override public void drainFluid(int amount) { tank.drain(amount, IFluidHandler.FluidAction.EXECUTE); }
            @Override public Level level() { return getLevel(); }
        };
    }

    // --- Server tick: single-recipe auto-crafting ---

    public static void serverTick(Level level, BlockPos pos, BlockState state, FormulicAssemblicatorBlockEntity be) {
        // Progress is reset only when non-zero, so an idle machine does not mark itself dirty
        // every tick.
        if (!be.autoMode) {
            if (be.operatingTicks != 0) {
                be.operatingTicks = 0;
                be.setChanged();
            }
            return;
        }
        // Staging runs every tick; a missing recipe or missing items drops any progress made so
        // far.
        if (!be.prepareAutoCraft()) {
            if (be.operatingTicks != 0) {
                be.operatingTicks = 0;
                be.setChanged();
            }
            return;
        }
        int perTick = be.effectiveEnergyPerTick();
        int required = be.effectiveTicksRequired();
        // This handles a counter that is already at or past the target on entry, such as one
        // restored from a save, or one held there by a finish that failed, such as on full outputs.
        // That craft finishes without drawing energy on this tick, or is held again.
        if (be.operatingTicks >= required) {
            // Resetting before the finish lets finishAutoCraft's slot changes, which also reset
            // the counter, leave it at zero on success.
            be.operatingTicks = 0;
            if (!be.finishAutoCraft()) be.operatingTicks = required;
            be.setChanged();
            return;
        }
        // No energy is drawn and progress is held until the buffer covers one tick's draw.
        if (be.energy.getEnergyStored() < perTick) return; // wait for energy, keep progress
        be.consumeEnergy(perTick);
        // The craft finishes on the tick the counter reaches required; with required 20, the
        // twentieth powered tick completes it. The counter is reset before finishAutoCraft runs, and
        // held at required when it fails, so a blocked craft draws no more energy until it finishes.
        if (++be.operatingTicks >= required) {
            // finishAutoCraft may rewrite grid slots, whose change handler also zeroes the
            // counter, so the counter is set afterwards when holding.
            be.operatingTicks = 0;
            if (!be.finishAutoCraft()) be.operatingTicks = required;
        }
        be.setChanged();
    }

    /** Pull the recipe's inputs into the fixed crafting pool once (formula-driven recipes). */
    private boolean prepareAutoCraft() {
        // Re-resolved every tick, so edits to the formula, catalyst or grid switch the target at
        // once.
        Optional<RecipeHolder<ArtisanRecipe>> target = resolveTargetRecipe();
        if (target.isEmpty()) return false;
        ArtisanRecipe recipe = target.get().value();
        // Hand-filled pool that already satisfies the recipe: nothing to draw.
        if (recipe.matches(ArtisanCraftHelper.buildInput(craftInventory()), getLevel())) {
            return true;
        }
        // Without a formula there is no stock drawing: the grid must already match by hand.
        return formulaRecipeId().isPresent() && moveItemsForRecipe(recipe);
    }

    /** Rebuild the pool from the recipe then finish one craft (consumes its inputs). */
    private boolean finishAutoCraft() {
        // Resolved again because stock and slots may have changed during the countdown.
        Optional<RecipeHolder<ArtisanRecipe>> target = resolveTargetRecipe();
        if (target.isEmpty()) return false;
        if (formulaRecipeId().isPresent()) {
            // With a formula this returns grid and secondary items to stock and draws them again,
            // then checks that the rebuilt pool matches.
            if (!moveItemsForRecipe(target.get().value())) return false;
        } else if (!target.get().value().matches(ArtisanCraftHelper.buildInput(craftInventory()), getLevel())) {
            return false;
        }
        // Energy was already paid tick by tick, so craftOnce is told not to charge.
        return craftOnce(target.get().value(), false);
    }

    /** Manual one-click craft for `maxCrafts` iterations. Returns crafts completed. */
    public int craftAvailable(int maxCrafts) {
        // Each loop re-checks energy and re-resolves the recipe, since the previous craft used up
        // inputs; maxCrafts of 0 or less returns 0.
        int completed = 0;
        for (int index = 0; index < maxCrafts; index++) {
            int perCraft = effectiveEnergyPerCraft();
            // The buffer must cover a full craft before any items move.
            if (energy.getEnergyStored() < perCraft) break;
            Optional<RecipeHolder<ArtisanRecipe>> target = resolveTargetRecipe();
            if (target.isEmpty()) break;
            boolean ready = formulaRecipeId().isPresent()
                    ? moveItemsForRecipe(target.get().value())
                    : target.get().value().matches(ArtisanCraftHelper.buildInput(craftInventory()), getLevel());
            if (!ready) break;
            if (!craftOnce(target.get().value(), false)) break;
            // Charged only after craftOnce succeeds, so a failed craft costs no RF.
            consumeEnergy(perCraft);
            completed++;
        }
        return completed;
    }

    /** Human-readable reason a craft is/isn't possible (shown in the GUI). */
    public Component craftAvailableStatus(int maxCrafts) {
        // Checks run in order from cheapest to costliest; once all pass, this method runs
        // craftAvailable itself, so calling it performs crafts.
        if (effectiveTableTypeId().isEmpty()) {
            return Component.translatable("gui.artisanworktables.craft.need_table_or_formula");
        }
        int perCraft = effectiveEnergyPerCraft();
        if (energy.getEnergyStored() < perCraft) {
            return Component.translatable("gui.artisanworktables.craft.need_energy", perCraft, energy.getEnergyStored());
        }
        Optional<RecipeHolder<ArtisanRecipe>> target = resolveTargetRecipe();
        if (target.isEmpty()) {
            // Distinguishes a formula that resolved to nothing, for example through a tier or
            // catalyst mismatch, from a plain grid with no match.
            if (formulaRecipeId().isPresent()) {
                return Component.translatable("gui.artisanworktables.craft.bad_formula");
            }
            return Component.translatable("gui.artisanworktables.craft.no_recipe");
        }
        ArtisanRecipe recipe = target.get().value();
        if (formulaRecipeId().isPresent()) {
            // With a formula, fluid and stock supply are checked without moving items; without
            // one, the grid must already match.
            if (recipe.fluid().isPresent() && !recipe.fluid().get().test(tank.getFluid())) {
                return Component.translatable("gui.artisanworktables.craft.missing_fluid");
            }
            if (!canSupplyRecipe(recipe)) {
                return Component.translatable("gui.artisanworktables.craft.missing_items");
            }
        } else if (!recipe.matches(ArtisanCraftHelper.buildInput(craftInventory()), getLevel())) {
            return Component.translatable("gui.artisanworktables.craft.no_recipe");
        }
        // This result serves only the room check; craftOnce resolves the output again before
        // inserting it.
        ItemStack result = recipe.resolveOutput(ArtisanCraftHelper.buildInput(craftInventory()),
                getLevel().random, getLevel().registryAccess()).copy();
        // A full output stops the attempt before any crafting, so inputs are not touched.
        if (!canInsertOutput(result)) {
            return Component.translatable("gui.artisanworktables.craft.output_full");
        }
        int performed = craftAvailable(maxCrafts);
        if (performed <= 0) {
            return Component.translatable("gui.artisanworktables.craft.failed");
        }
        return Component.translatable("gui.artisanworktables.craft.result", performed);
    }

    /** Encode the formula with the recipe matched in the grid, if it belongs to the catalyst's table. */
    public Component tryEncodeFormula() {
        // Requires an actual formula item; the slot's validity filter allows only that item
        // anyway.
        ItemStack formula = items.getStackInSlot(layout.formula);
        if (!formula.is(ModItems.CRAFTING_FORMULA.get())) {
            return Component.translatable("gui.artisanworktables.encode.need_formula");
        }
        if (catalystType().isEmpty()) {
            return Component.translatable("gui.artisanworktables.encode.need_catalyst");
        }
        // The match uses the grid with the catalyst's table id, because effectiveTableTypeId
        // prefers the catalyst.
        Optional<RecipeHolder<ArtisanRecipe>> match = ArtisanCraftHelper.findMatch(craftInventory());
        if (match.isEmpty()) {
            return Component.translatable("gui.artisanworktables.encode.no_recipe");
        }
        // A recipe matched under the catalyst's own table id should agree here; the check still
        // guards against a mismatched table.
        if (!match.get().value().tableType().equals(catalystType().get().id())) {
            return Component.translatable("gui.artisanworktables.encode.wrong_table",
                    catalystType().get().displayName());
        }
        // Encodes a copy and writes it back through setStackInSlot, so the slot change handler
        // runs and resets auto-craft progress.
        ItemStack encoded = formula.copy();
        CraftingFormulaItem.encode(encoded, match.get().id());
        items.setStackInSlot(layout.formula, encoded);
        setChanged();
        return Component.translatable("gui.artisanworktables.encode.success", match.get().id().toString());
    }

    /** Boolean wrapper for callers that only need success/failure. */
    public boolean encodeFormula() {
        Component status = tryEncodeFormula();
        // Success is recognised only by the translation key ending in encode.success, so renaming
        // that key breaks this method.
        return status.getContents() instanceof TranslatableContents contents
                && contents.getKey().endsWith("encode.success");
    }

    // --- Internals ---

    // A formula wins; without one, a catalyst is required and the grid is matched.
    private Optional<RecipeHolder<ArtisanRecipe>> resolveTargetRecipe() {
        // Without a level there is no recipe manager, so nothing resolves.
        Level level = getLevel();
        if (level == null) return Optional.empty();
        Optional<ResourceLocation> id = formulaRecipeId();
        if (id.isPresent()) {
            // The tier must fall inside the recipe's inclusive range; for example tier id 2 passes
            // a recipe with minimum 1 and maximum 3, while tier id 4 does not.
            Optional<RecipeHolder<ArtisanRecipe>> found = level.getRecipeManager().byKey(id.get())
                    .filter(holder -> holder.value() instanceof ArtisanRecipe)
                    .map(holder -> (RecipeHolder<ArtisanRecipe>) holder)
                    .filter(holder -> tier.id() >= holder.value().minimumTier()
                            && tier.id() <= holder.value().maximumTier());
            if (found.isEmpty()) return Optional.empty();
            Optional<TableType> catalyst = catalystType();
            // A catalyst is optional with a formula, but when one is installed its table must
            // equal the recipe's table.
            if (catalyst.isPresent() && !found.get().value().tableType().equals(catalyst.get().id())) {
                return Optional.empty(); // catalyst table does not match the formula
            }
            return found;
        }
        // Without a formula the catalyst is required; the grid contents pick the recipe.
        if (catalystType().isEmpty()) return Optional.empty();
        return ArtisanCraftHelper.findMatch(craftInventory());
    }

    // Stock may supply what the pool lacks.
    private boolean canSupplyRecipe(ArtisanRecipe recipe) {
        // Tool requirement index i maps to tool slot toolStart + i; an empty or non-matching
        // pooled tool needs one matching item in stock.
        for (int slot = 0; slot < recipe.tools().size(); slot++) {
            Ingredient tool = recipe.tools().get(slot).ingredient();
            ItemStack pooled = items.getStackInSlot(layout.toolStart + slot);
            if (pooled.isEmpty() || !tool.test(pooled)) {
                if (!hasInStock(tool, 1)) return false;
            }
        }
        if (recipe.fluid().isPresent() && !recipe.fluid().get().test(tank.getFluid())) {
            return false;
        }
        // Totals are checked per distinct ingredient across stock, grid and secondary slots; tool
        // and output slots are not counted.
        Map<Ingredient, Integer> needed = countIngredients(recipe);
        for (Map.Entry<Ingredient, Integer> entry : needed.entrySet()) {
            if (countMatching(entry.getKey()) < entry.getValue()) return false;
        }
        return true;
    }

    /**
     * Each occurrence adds 1; a pattern using the same ingredient in three cells gives that
     * ingredient a count of 3.
     */
    private Map<Ingredient, Integer> countIngredients(ArtisanRecipe recipe) {
        Map<Ingredient, Integer> counts = new HashMap<>();
        ArtisanCraftHelper.forEachIngredient(recipe, ingredient -> counts.merge(ingredient, 1, Integer::sum));
        return counts;
    }

    /**
     * Counts whole stack sizes, so a stack of 16 in a grid cell counts as 16 even though a craft
     * takes one per cell.
     */
    private int countMatching(Ingredient ingredient) {
        int total = 0;
        for (int slot = layout.stockStart; slot < layout.stockEnd; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty() && ingredient.test(stack)) total += stack.getCount();
        }
        for (int slot = layout.gridStart; slot < layout.gridEnd; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty() && ingredient.test(stack)) total += stack.getCount();
        }
        for (int slot = layout.secondaryStart; slot < layout.secondaryEnd; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty() && ingredient.test(stack)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Stops scanning as soon as the running total reaches the required amount.
     */
    private boolean hasInStock(Ingredient ingredient, int required) {
        int total = 0;
        for (int slot = layout.stockStart; slot < layout.stockEnd; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty() && ingredient.test(stack)) {
                total += stack.getCount();
                if (total >= required) return true;
            }
        }
        return false;
    }

    /** Pull matching items from stock into the fixed layout slots the recipe needs. */
    private boolean moveItemsForRecipe(ArtisanRecipe recipe) {
        // Tools: slot → matching stock item.
        for (int slot = 0; slot < recipe.tools().size(); slot++) {
            // A matching pooled tool is kept; an empty tool slot draws one from stock; a
            // non-matching tool already in the slot fails staging instead of being swapped.
            Ingredient tool = recipe.tools().get(slot).ingredient();
            ItemStack pooled = items.getStackInSlot(layout.toolStart + slot);
            if (!pooled.isEmpty() && tool.test(pooled)) continue;
            if (!pooled.isEmpty() || !extractFromStockToSlot(tool, layout.toolStart + slot)) return false;
        }
        // Fluid just needs to be present (fluid inputs are not drawn from stock).
        if (recipe.fluid().isPresent() && !recipe.fluid().get().test(tank.getFluid())) return false;
        // Return anything already in the grid/secondary slots to stock so the pattern is clean.
        for (int slot = layout.gridStart; slot < layout.gridEnd; slot++) {
            ItemStack existing = items.getStackInSlot(slot);
            if (existing.isEmpty()) continue;
            // Stacks onto matching stock first, then into empty stock slots; whatever does not fit
            // stays in the grid slot.
            ItemStack remainder = insertIntoStock(existing, false);
            items.setStackInSlot(slot, remainder);
            if (!remainder.isEmpty()) return false; // no room to clear: stall rather than lose items
        }
        for (int slot = layout.secondaryStart; slot < layout.secondaryEnd; slot++) {
            ItemStack existing = items.getStackInSlot(slot);
            if (existing.isEmpty()) continue;
            ItemStack remainder = insertIntoStock(existing, false);
            items.setStackInSlot(slot, remainder);
            if (!remainder.isEmpty()) return false;
        }
        // Primary grid: positional recipes place each symbol at its pattern cell;
        // shapeless recipes just fill the first slots.
        if (recipe.shapeless()) {
            // Each slot gets a fresh seen array, so every slot's search can reach every other
            // slot.
            List<Ingredient> ingredients = recipe.shapelessIngredients();
            for (int slot = 0; slot < ingredients.size(); slot++) {
                if (!drawShapeless(ingredients, slot, new boolean[ingredients.size()])) return false;
            }
        } else {
            // Shaped patterns anchor at the top-left: cell (row, col) maps to gridStart + row *
            // stride + col, so with stride 5, row 1 and column 2 go to gridStart + 7.
            int patternW = recipe.patternWidth();
            int patternH = recipe.patternHeight();
            int stride = tier.gridSize();
            for (int patternRow = 0; patternRow < patternH; patternRow++) {
                // Rows past the end of the pattern list count as empty rows.
                String line = patternRow < recipe.pattern().size() ? recipe.pattern().get(patternRow) : "";
                for (int patternCol = 0; patternCol < patternW; patternCol++) {
                    if (patternCol >= line.length()) continue;
                    char symbol = line.charAt(patternCol);
                    if (symbol == ' ' || symbol == '_') continue;
                    // A symbol missing from the key, or mapped to an empty ingredient, leaves its
                    // cell blank.
                    Ingredient ingredient = recipe.key().get(symbol);
                    if (ingredient == null || ingredient.isEmpty()) continue;
                    if (!extractFromStockToSlot(ingredient, layout.gridStart + patternRow * stride + patternCol)) {
                        return false;
                    }
                }
            }
        }
        // Secondaries in declaration order, never past the layout.
        List<Ingredient> secondaries = recipe.secondaryIngredients();
        for (int slot = 0; slot < secondaries.size(); slot++) {
            // A recipe with more secondary ingredients than secondary slots can never be staged
            // here.
            if (slot >= layout.secondarySlots()) return false;
            if (!extractFromStockToSlot(secondaries.get(slot), layout.secondaryStart + slot)) return false;
        }
        // The final matches call decides, so a pool that was staged but does not match still
        // reports failure.
        return recipe.matches(ArtisanCraftHelper.buildInput(craftInventory()), getLevel());
    }

    /**
     * Fills grid slot {@code slot} for its shapeless ingredient from stock, else with an item an
     * earlier slot holds, that slot's ingredient then drawing anew; so a broad ingredient never
     * keeps the only item a narrow one accepts. Seen marks the slots already moved from.
     */
    private boolean drawShapeless(List<Ingredient> ingredients, int slot, boolean[] seen) {
        // Example: slot 0 takes any plank and holds the only oak plank, while slot 1 needs oak and
        // stock has only birch. Slot 1 takes the oak from slot 0, then slot 0 is retried and draws
        // birch from stock. When the retry fails, both slots are restored.
        if (extractFromStockToSlot(ingredients.get(slot), layout.gridStart + slot)) return true;
        for (int other = 0; other < ingredients.size(); other++) {
            ItemStack held = items.getStackInSlot(layout.gridStart + other);
            // The seen flags stop a slot from being borrowed twice along one chain, which would
            // otherwise loop.
            if (seen[other] || other == slot || held.isEmpty() || !ingredients.get(slot).test(held)) continue;
            seen[other] = true;
            items.setStackInSlot(layout.gridStart + other, ItemStack.EMPTY);
            items.setStackInSlot(layout.gridStart + slot, held);
            if (drawShapeless(ingredients, other, seen)) return true;
            items.setStackInSlot(layout.gridStart + slot, ItemStack.EMPTY);
            items.setStackInSlot(layout.gridStart + other, held);
        }
        return false;
    }

    /**
     * An occupied target counts as success only when its item already matches, and nothing is
     * drawn; otherwise one item is taken from the first matching stock slot in slot order.
     */
    private boolean extractFromStockToSlot(Ingredient ingredient, int targetSlot) {
        ItemStack existing = items.getStackInSlot(targetSlot);
        if (!existing.isEmpty()) return ingredient.test(existing);
        for (int slot = layout.stockStart; slot < layout.stockEnd; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            if (!stack.isEmpty() && ingredient.test(stack)) {
                ItemStack drawn = stack.split(1);
                // split(1) shrinks the stock stack in place; writing it back through
                // setStackInSlot makes the handler record the change.
                items.setStackInSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
                items.setStackInSlot(targetSlot, drawn);
                return true;
            }
        }
        return false;
    }

    private ItemStack insertIntoStock(ItemStack stack, boolean simulate) {
        // Wraps items directly, so returning grid items to stock skips the stock-control lock.
        return ItemHandlerHelper.insertItemStacked(new RangedWrapper(items, layout.stockStart, layout.stockEnd), stack, simulate);
    }

    // Single craft via the shared helper; remainders go to the output, overflow is dropped.
    private boolean craftOnce(ArtisanRecipe recipe, boolean chargeEnergy) {
        // Builds the input from the live slots, which staging has already filled.
        ArtisanRecipeInput input = ArtisanCraftHelper.buildInput(craftInventory());
        if (!recipe.matches(input, getLevel())) return false;
        ItemStack result = recipe.resolveOutput(input, getLevel().random, getLevel().registryAccess()).copy();
        // The room check comes before consume, so a full output never uses up inputs; container
        // remainders can still overflow later.
        if (!canInsertOutput(result)) return false;
        List<ItemStack> overflow = new ArrayList<>();
        // Receives remainders from consumption; whatever the output slots cannot take is collected
        // for dropping.
        ArtisanCraftHelper.ItemSink sink = stack -> {
            if (stack.isEmpty()) return true;
            ItemStack remainder = insertIntoOutput(stack, false);
            if (!remainder.isEmpty()) overflow.add(remainder);
            return remainder.isEmpty();
        };
        // Runs for real, with simulate false; a false result returns before the result is
        // inserted.
        if (!ArtisanCraftHelper.consume(craftInventory(), recipe, sink, false, null)) return false;
        ItemStack outputRemainder = insertIntoOutput(result, false);
        if (!outputRemainder.isEmpty()) overflow.add(outputRemainder);
        // Overflow items could not fit anywhere: drop rather than delete.
        for (ItemStack dropped : overflow) {
            // Overflow is dropped at the centre of the block.
            if (!dropped.isEmpty() && level != null) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                        worldPosition.getZ() + 0.5, dropped);
            }
        }
        // The callers shown here pass false; serverTick charges per tick and craftAvailable per
        // craft.
        if (chargeEnergy) {
            consumeEnergy(effectiveEnergyPerCraft());
        }
        setChanged();
        return true;
    }

    private boolean canInsertOutput(ItemStack stack) {
        // Simulates on a copy so the caller's stack is left unchanged.
        return insertIntoOutput(stack.copy(), true).isEmpty();
    }

    private ItemStack insertIntoOutput(ItemStack stack, boolean simulate) {
        return ItemHandlerHelper.insertItemStacked(new RangedWrapper(items, layout.outputStart, layout.outputEnd), stack, simulate);
    }

    // Stock insertion is allowed when the item is a recipe ingredient below the target stock
    // quantity, a recipe tool, or when there is no target recipe.
    private boolean allowsStockInsert(ItemStack stack) {
        // Without a formula this is the grid match under the catalyst; with a formula that resolve
        // rejects, for example for a tier mismatch, the formula's recipe is still used for
        // filtering.
        Optional<RecipeHolder<ArtisanRecipe>> recipe = resolveTargetRecipe();
        if (recipe.isEmpty()) {
            Optional<ResourceLocation> id = formulaRecipeId();
            // With no formula, no level or an unknown recipe, the lock accepts everything.
            if (id.isEmpty() || getLevel() == null) return true;
            recipe = getLevel().getRecipeManager().byKey(id.get())
                    .filter(holder -> holder.value() instanceof ArtisanRecipe)
                    .map(holder -> (RecipeHolder<ArtisanRecipe>) holder);
            if (recipe.isEmpty()) return true;
        }
        ArtisanRecipe value = recipe.get().value();
        Map<Ingredient, Integer> needed = countIngredients(value);
        Ingredient matchedIngredient = null;
        int perCraft = 0;
        // Uses the first entry, in HashMap iteration order, whose ingredient accepts the stack.
        for (Map.Entry<Ingredient, Integer> entry : needed.entrySet()) {
            if (entry.getKey().test(stack)) {
                matchedIngredient = entry.getKey();
                perCraft = entry.getValue();
                break;
            }
        }
        if (matchedIngredient == null) {
            for (ToolRequirement tool : value.tools()) {
                if (tool.ingredient().test(stack)) return true;
            }
            return false;
        }
        // The target is 32 crafts' worth: an ingredient used 3 times per craft targets 96 items.
        // Inserts are accepted while stock holds fewer than that, so one large insert can go past
        // it.
        int targetStock = Math.max(perCraft * 32, perCraft);
        int inStock = 0;
        for (int stockSlot = layout.stockStart; stockSlot < layout.stockEnd; stockSlot++) {
            ItemStack existing = items.getStackInSlot(stockSlot);
            if (!existing.isEmpty() && matchedIngredient.test(existing)) inStock += existing.getCount();
        }
        return inStock < targetStock;
    }

    // --- Lifecycle / persistence ---

    public void dropContents() {
        // Drops the stack of every slot, including upgrades, catalyst, formula and tools, at the
        // block's corner coordinates.
        if (level == null) return;
        for (int slot = 0; slot < items.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), items.getStackInSlot(slot));
        }
    }

    @Override
    public Component getDisplayName() {
        // The translation key differs per tier through its suffix.
        return Component.translatable("block.artisanworktables.formulic_assemblicator_" + tier.suffix());
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets this block entity, so it works on the same live handler, tank and buffer.
        return new FormulicAssemblicatorMenu(containerId, inventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Each key written here is read back in loadAdditional under the same name.
        tag.put("Items", items.serializeNBT(registries));
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.put("Energy", energy.serializeNBT(registries));
        tag.putBoolean("Auto", autoMode);
        tag.putBoolean("StockControl", stockControl);
        // Progress is saved so a restart resumes mid-craft; a saved count at or past the target is
        // finished on the first tick after load.
        tag.putInt("OperatingTicks", operatingTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The refreshEnergyCapacity call below is made explicitly so the capacity matches the
        // loaded upgrade counts.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        if (tag.contains("Tank")) tank.readFromNBT(registries, tag.getCompound("Tank"));
        refreshEnergyCapacity(); // rebuild the upgraded capacity before filling the buffer
        if (tag.contains("Energy")) energy.deserializeNBT(registries, tag.get("Energy"));
        // Guards against a saved charge larger than the capacity computed for the loaded upgrades.
        energy.clampToCapacity();
        autoMode = tag.getBoolean("Auto");
        stockControl = tag.getBoolean("StockControl");
        // A missing key reads as 0 and false, so older saves start idle and unlocked.
        operatingTicks = tag.getInt("OperatingTicks");
        // Rebuilds the wrappers after load so they reference the current handler and layout.
        rebuildHandlers();
    }

    public boolean stillValid(Player player) {
        // The menu closes when the block entity was replaced or removed, or when the player is
        // more than 8 blocks from the centre (64 is 8 squared).
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    /**
     * The machine's RF buffer: upgrades resize it in place, it receives from the RF network
     * and is drained server-side per craft via consume().
     */
    private static final class MachineEnergy extends EnergyStorage {
        /**
         * Runs setChanged on the owning block entity whenever stored energy changes.
         */
        private final Runnable onChanged;

        private MachineEnergy(int capacity, int maxTransfer, Runnable onChanged) {
            // The maximum extract rate is 0, so the base class's extraction never removes energy;
            // consume is the only drain.
            super(capacity, maxTransfer, 0);
            this.onChanged = onChanged;
        }

        private void setCapacityAndTransfer(int newCapacity, int newMaxTransfer) {
            // The minimum of 1 keeps the buffer and its receive rate positive even when the
            // upgrade math yields 0 or less.
            this.capacity = Math.max(1, newCapacity);
            this.maxReceive = Math.max(1, newMaxTransfer);
            clampToCapacity();
        }

        private void clampToCapacity() {
            // Only a real decrease marks the block entity dirty.
            if (energy > capacity) {
                energy = capacity;
                onChanged.run();
            }
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // The block entity is marked dirty only when energy actually arrived and the call was
            // not a simulation.
            int received = super.receiveEnergy(toReceive, simulate);
            if (received > 0 && !simulate) {
                onChanged.run();
            }
            return received;
        }

        /** Machine-internal drain (never exposed to the network). */
        private int consume(int amount) {
            // Negative requests drain nothing, and the drain is capped at what is stored: with 30
            // stored, a request for 50 drains 30.
            int drained = Math.min(Math.max(0, amount), energy);
            if (drained > 0) {
                energy -= drained;
                onChanged.run();
            }
            return drained;
        }
    }
}
