package dev.nathan.artisanworktables.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.registry.ModBlocks;

import host.Launcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worktable screen of each tier, opened as ClientSetup registered it, as the client draws it. */
class WorktableScreenTest {
    @TempDir
    Path gameDir;

    private static final int GAUGE = 0xFF3F76E4, CELL_BORDER = 0xFF373737;

    @Test
    void eachTierDrawsItsPanelCellsAndTheClientsTank() throws Exception {
        Launcher.Game game = TestGames.start(gameDir, Dist.CLIENT, Set.of());
        List<String> tiers = List.of("worktable", "workstation", "workshop");
        List<String> panels = List.of("textures/gui/worktable_3.png", "textures/gui/workstation_3.png", "textures/gui/worktable_5.png");
        for (int t = 0; t < 3; t++) {
            BlockPos pos = new BlockPos(t * 2, 0, 0);
            game.place(pos, ModBlocks.TABLE_BLOCKS.get("basic_" + tiers.get(t)).get());
            game.use(pos);
            WorktableScreen screen = assertInstanceOf(WorktableScreen.class, Minecraft.getInstance().screen);

            GuiGraphics g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            ResourceLocation panel = g.blits.get(0).texture();
            assertEquals(ResourceLocation.fromNamespaceAndPath("artisanworktables", panels.get(t)), panel);
            assertTrue(inLoadedResources(game, panel), panel + " is not in the loaded resources");
            assertEquals(1, g.blits.stream().filter(b -> b.texture().equals(panel)).count());
            // The three extra-output cells on the two lower tiers; the workshop panel has its own.
            assertEquals(t < 2 ? 3 : 0, g.fills.stream().filter(f -> f.color() == CELL_BORDER).count());
            // The lowest tier has no tank; the gauge is drawn as one on both upper tiers, so the workstation's stands for both.
            if (t == 0) assertTrue(g.fills.stream().noneMatch(f -> f.color() == GAUGE));
            if (t != 1) continue;

            // Filled on the server through the capability; the gauge shows the client's copy.
            IFluidHandler tank = game.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
            int capacity = tank.getTankCapacity(0);
            tank.fill(new FluidStack(Fluids.WATER, capacity / 4), IFluidHandler.FluidAction.EXECUTE);
            g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            GuiGraphics.Fill gauge = g.fills.stream().filter(f -> f.color() == GAUGE).findFirst().orElseThrow();
            assertEquals(50 / 4, gauge.y2() - gauge.y1());

            g = new GuiGraphics();
            screen.render(g, gauge.x1(), gauge.y2() - 1, 0);
            assertEquals(List.of("Water: " + capacity / 4 + " mB"), g.tooltips);

            tank.drain(capacity, IFluidHandler.FluidAction.EXECUTE);
            g = new GuiGraphics();
            screen.render(g, gauge.x1(), gauge.y2() - 1, 0);
            assertEquals(List.of("Empty"), g.tooltips);
            assertTrue(g.fills.stream().noneMatch(f -> f.color() == GAUGE));
        }
    }

    /** The mod's own resources (its jar, here the classpath) or a loaded resource pack hold the file. */
    static boolean inLoadedResources(Launcher.Game game, ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        return WorktableScreenTest.class.getClassLoader().getResource(path) != null
                || game.packs().stream().anyMatch(p -> p.type() == PackType.CLIENT_RESOURCES && Files.isRegularFile(p.open().root().resolve(path)));
    }
}
