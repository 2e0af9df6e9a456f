/*
 * Runs an assemblicator with the mekanism mod id enabled and checks how that mod's two upgrades
 * act in the machine's two upgrade slots. Each slot takes only its own upgrade and holds at most
 * eight. Full energy upgrades grow the energy buffer tenfold, and full speed upgrades cut the
 * craft time tenfold while raising the draw per tick. The helpers and the game field come from
 * AssemblicatorTest through its static import, so this test reassigns that shared field.
 */
package dev.nathan.artisanworktables.assembler;

import static dev.nathan.artisanworktables.assembler.AssemblicatorTest.*;
import static dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.table.TableTier;
import java.nio.file.Path;
import java.util.Set;
import net.minecraft.core.*;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With Mekanism present its upgrades change the machine's time, draw and buffer. */
class AssemblicatorMekanismTest {
    @TempDir
    Path dir;

    @Test
    void upgradesChangeTicksEnergyAndCapacity() throws Exception {
        // Listing mekanism makes its upgrade items exist; assigning the statically imported game
        // field makes every helper below act on this start.
        game = TestGames.start(dir, Dist.CLIENT, Set.of("mekanism"));
        BlockPos pos = new BlockPos(0, 0, 0);
        var menu = formulaMachine(pos, TableTier.WORKTABLE, 2);
        var l = menu.layout();
        // Each upgrade slot refuses the other kind, so the carried stack stays in hand and put
        // returns false.
        assertFalse(put(menu, l.upgradeEnergy, stack("mekanism:upgrade_speed", 1)));
        assertFalse(put(menu, l.upgradeSpeed, stack("mekanism:upgrade_energy", 1)));
        // Ten offered, eight taken.
        assertFalse(put(menu, l.upgradeSpeed, stack("mekanism:upgrade_speed", 10)));
        // Two of the ten stay carried, so the speed slot holds at most eight.
        assertEquals(2, menu.getCarried().getCount());
        assertTrue(put(menu, l.upgradeEnergy, stack("mekanism:upgrade_energy", 8)));

        // Full energy upgrades: the 40,000 buffer grows tenfold.
        var cable = cap(Capabilities.EnergyStorage.BLOCK, pos, Direction.NORTH);
        assertEquals(400_000, cable.getMaxEnergyStored());
        // Filling the buffer exactly lets each later reading be an exact difference from 400,000.
        charge(pos, 400_000);
        assertEquals(400_000, cable.getEnergyStored());

        // Full speed: 40 ticks become 4; 100 a tick times 10^(2 - 1) is 1,000 a tick.
        press(menu, BTN_AUTO);
        // Three ticks at 1,000 each spend 3,000, and with four ticks per craft no diamond is out
        // yet.
        game.tick(3);
        assertEquals(0, outputs(menu, "diamond"));
        assertEquals(397_000, cable.getEnergyStored());
        // The fourth tick draws one more 1,000 and completes the craft.
        game.tick(1);
        assertEquals(1, outputs(menu, "diamond"));
        assertEquals(396_000, cable.getEnergyStored());
        // Craft Available pays the whole craft, 1,000 x 4, at once.
        press(menu, BTN_AUTO);
        // Auto mode has to be turned off again, because Craft Available refuses while it is on;
        // the stock left covers the one remaining craft of the two.
        assertEquals("craft.result[1]", press(menu, BTN_CRAFT));
        // 396,000 less the 4,000 paid up front.
        assertEquals(392_000, cable.getEnergyStored());
    }
}
