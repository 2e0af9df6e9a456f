/*
 * Makes the worktable and assemblicator block entities available to NeoForge block capability
 * lookups: worktables offer a fluid tank, and assemblicators offer items, fluid and energy.
 * register has to be called with the mod event bus before capabilities are collected. Then
 * onRegister attaches one provider per capability and block entity type.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.block.WorktableBlockEntity;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlockEntity;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** Registers NeoForge capabilities for block entities. */
public final class ModCapabilities {
    private ModCapabilities() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ModCapabilities::onRegister);
    }

    /**
     * A provider that returns null means the capability is absent; the instanceof pattern also
     * gives null when the block entity is not the expected class.
     */
    private static void onRegister(RegisterCapabilitiesEvent event) {
        // Worktable fluid tanks, only for tiers that have fluid.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.WORKTABLE.get(),
                (be, side) -> be instanceof WorktableBlockEntity wt && wt.tier().hasFluid() ? wt.tank() : null);

        // Assemblicators: items (per side), fluid (tiers with fluid only), energy.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.FORMULIC_ASSEMBLICATOR.get(),
                (be, side) -> be instanceof FormulicAssemblicatorBlockEntity fa ? fa.itemHandler(side) : null);

        // The side is ignored here, so every face sees the same tank, and the tank is hidden on
        // tiers whose hasFluid is false.
        event.registerBlockEntity(
                Capabilities.FluidHandler.BLOCK,
                ModBlockEntities.FORMULIC_ASSEMBLICATOR.get(),
                (be, side) -> be instanceof FormulicAssemblicatorBlockEntity fa && fa.tier().hasFluid()
                        ? fa.tank() : null);

        // Every side gets the same energy input, whatever the tier.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.FORMULIC_ASSEMBLICATOR.get(),
                (be, side) -> be instanceof FormulicAssemblicatorBlockEntity fa ? fa.energyInput() : null);
    }
}
