/*
 * Opens the workstation assemblicator through the host on the client dist and checks that the
 * screen mirrors the server's block entity. It checks the energy and fluid bars sized from synced
 * data with their hover tooltips. It also checks that the buttons send their ids to the server
 * menu, that a status line shows the active modes and formula, that ghost items show the encoded
 * recipe, and that the speed upgrade slot has a tooltip. The server side is changed only through
 * capabilities and the game is ticked before rendering, so the client only sees synced data. Each
 * render records fills, texts, items and tooltips into GuiGraphics lists, which the helpers
 * search.
 */
package dev.nathan.artisanworktables.client;

import static dev.nathan.artisanworktables.TestGames.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.block.assembler.AssemblicatorLayout;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlockEntity;
import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.registry.ModItems;
import dev.nathan.artisanworktables.table.TableTier;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The assemblicator screen, opened as ClientSetup registered it, shows the server's machine and drives it. */
class AssemblicatorScreenTest {
    @TempDir
    Path gameDir;

    /**
     * The bars are told apart from other fills only by these exact colours.
     */
    private static final int ENERGY = 0xFFE04040, FLUID = 0xFF3A7FDF;

    @Test
    void screenShowsTheServersMachineAndItsButtonsDriveIt() throws Exception {
        Launcher.Game game = TestGames.start(gameDir, Dist.CLIENT, Set.of());
        BlockPos pos = new BlockPos(0, 0, 0);
        game.place(pos, ModBlocks.ASSEMBLICATORS.get(TableTier.WORKSTATION).get());
        game.use(pos);
        // Using the block leaves the screen registered for this menu as the current screen.
        FormulicAssemblicatorScreen screen = assertInstanceOf(FormulicAssemblicatorScreen.class, Minecraft.getInstance().screen);
        FormulicAssemblicatorBlockEntity server = (FormulicAssemblicatorBlockEntity) game.level().getBlockEntity(pos);
        AssemblicatorLayout l = server.layout();

        // Charged and filled through the capabilities on the server; the bars follow the synced data.
        IEnergyStorage energy = game.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        while (energy.getEnergyStored() < 40_000) energy.receiveEnergy(40_000 - energy.getEnergyStored(), false);
        // Half of the 8,000 tank.
        game.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, null)
                .fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
        IItemHandler items = game.level().getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        // A basic worktable as catalyst, a blank formula, and paper, paper and cobblestone in the
        // first three grid slots.
        items.insertItem(l.catalyst, new ItemStack(item("artisanworktables:basic_worktable")), false);
        items.insertItem(l.formula, new ItemStack(ModItems.CRAFTING_FORMULA.get()), false);
        List<Item> recipe = List.of(item("minecraft:paper"), item("minecraft:paper"), item("minecraft:cobblestone"));
        for (int i = 0; i < 3; i++) items.insertItem(l.gridStart + i, new ItemStack(recipe.get(i)), false);
        // One tick lets the energy, fluid and slot changes reach the client menu before rendering.
        game.tick(1);

        GuiGraphics g = new GuiGraphics();
        screen.render(g, 0, 0, 0);
        GuiGraphics.Fill energyBar = bar(g, ENERGY), fluidBar = bar(g, FLUID);
        // Only one fill uses the energy colour, so bar() cannot pick the wrong one.
        assertEquals(1, g.fills.stream().filter(f -> f.color() == ENERGY).count());
        // Bar height scales stored over capacity onto 50 pixels: half of 80,000 is 25.
        assertEquals(40_000 * 50 / 80_000, energyBar.y2() - energyBar.y1());
        // Half the tank is 25 pixels as well.
        assertEquals(4000 * 50 / 8000, fluidBar.y2() - fluidBar.y1());
        // Hovering the bar's top-left corner shows stored over capacity with its unit.
        assertEquals(List.of("40000 / 80000 FE"), hover(screen, energyBar.x1(), energyBar.y1()));
        assertEquals(List.of("4000 / 8000 mB"), hover(screen, fluidBar.x1(), fluidBar.y1()));

        // Each button reaches the server menu with its id through the client's game mode.
        press(screen, "gui.artisanworktables.encode");
        // The blank formula is encoded from the laid grid, which matches the test pack's
        // basic_shapeless recipe.
        assertEquals(tr("gui.artisanworktables.encode.success", "test:basic_shapeless"), last(game));
        // Emptying the grid leaves empty slots for the ghost check, and the tick syncs that to the
        // client.
        for (int i = 0; i < 3; i++) items.extractItem(l.gridStart + i, 1, false);
        game.tick(1);
        // These labels have no translation, so tr returns them unchanged.
        press(screen, "Auto");
        press(screen, "Stock");
        assertTrue(server.autoMode() && server.stockControl());
        press(screen, "gui.artisanworktables.craft");
        // Craft Available is refused because auto mode is now on.
        assertEquals(tr("gui.artisanworktables.craft.auto_blocks"), last(game));

        g = new GuiGraphics();
        screen.render(g, 0, 0, 0);
        // The modes and the encoded formula appear as one text; the drawn texts are printed if it
        // is missing.
        assertTrue(g.texts.stream().anyMatch(t -> t.text().equals("AUTO STOCK FORMULA")), g.texts.toString());
        // The encoded recipe's ingredients drawn as ghosts in the empty grid slots.
        for (int i = 0; i < 3; i++) {
            Slot slot = slot(screen, l.gridStart + i);
            // Screen position is the GUI origin plus the slot's offset, where the ghost item
            // should be drawn.
            int x = screen.getGuiLeft() + slot.x, y = screen.getGuiTop() + slot.y;
            Item expected = recipe.get(i);
            assertTrue(g.items.stream().anyMatch(d -> d.x() == x && d.y() == y && d.stack().is(expected)), "no ghost in grid slot " + i);
        }

        Slot speed = slot(screen, l.upgradeSpeed);
        // Hovering 8 pixels into the slot's 16-pixel square shows the upgrade's name.
        assertEquals(List.of(tr("gui.artisanworktables.upgrade.speed")),
                hover(screen, screen.getGuiLeft() + speed.x + 8, screen.getGuiTop() + speed.y + 8));
    }

    /**
     * Component.translatable falls back to the key when no translation exists, so plain labels
     * pass through unchanged.
     */
    private static String tr(String key, Object... args) { return Component.translatable(key, args).getString(); }

    /**
     * The last chat message the player received, as its translated text.
     */
    private static String last(Launcher.Game game) { return game.player().messages.getLast().getString(); }

    private static GuiGraphics.Fill bar(GuiGraphics g, int color) {
        // Fails the test if nothing was drawn in that colour.
        return g.fills.stream().filter(f -> f.color() == color).findFirst().orElseThrow();
    }

    private static List<String> hover(FormulicAssemblicatorScreen screen, int x, int y) {
        // A fresh render with the mouse at x, y, so the tooltips collected belong to that point
        // only.
        GuiGraphics g = new GuiGraphics();
        screen.render(g, x, y, 0);
        return g.tooltips;
    }

    private static void press(FormulicAssemblicatorScreen screen, String label) {
        String text = tr(label);
        // The button is found by its shown text, and onPress runs it the way a click would.
        Button button = screen.buttons.stream().filter(b -> b.getMessage().getString().equals(text)).findFirst().orElseThrow();
        button.onPress();
    }

    private static Slot slot(FormulicAssemblicatorScreen screen, int machineSlot) {
        // Matched by machine slot index through SlotItemHandler, because menu slot numbers differ
        // from the machine's.
        return screen.getMenu().slots.stream()
                .filter(s -> s instanceof SlotItemHandler h && h.getSlotIndex() == machineSlot).findFirst().orElseThrow();
    }
}
