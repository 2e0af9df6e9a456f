/*
 * Drives the Formulic Assemblicator of each tier through the host, reaching it the way a player,
 * an item pipe and an energy cable would. Tests place and open a machine, click stacks into menu
 * slots, press its buttons and read back the translated message the player was sent, then tick the
 * game and check items, energy and fluid. One game is started for the whole class, so each test
 * uses its own block position to keep machines apart. The static helpers are also used by the
 * Mekanism test.
 */
package dev.nathan.artisanworktables.assembler;

import static dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu.*;
import static dev.nathan.artisanworktables.table.TableTier.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlockEntity;
import dev.nathan.artisanworktables.item.CraftingFormulaItem;
import dev.nathan.artisanworktables.menu.FormulicAssemblicatorMenu;
import dev.nathan.artisanworktables.registry.*;
import dev.nathan.artisanworktables.table.TableTier;
import host.Launcher;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.*;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** The Formulic Assemblicator as a player, a pipe and a cable reach it through the host. */
class AssemblicatorTest {
    /**
     * The item handler capability asked for by side; a null side gives the handler with every
     * slot.
     */
    static final BlockCapability<IItemHandler, Direction> ITEMS = Capabilities.ItemHandler.BLOCK;
    @TempDir
    static Path dir;
    /**
     * Shared by every test here, and reassigned by AssemblicatorMekanismTest through its static
     * import.
     */
    static Launcher.Game game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGames.start(dir, Dist.CLIENT, Set.of());
    }

    /**
     * A bare id such as "stick" parses into the minecraft namespace.
     */
    static ItemStack stack(String id, int count) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), count); }

    /**
     * With null the formula stays blank; with an id, that recipe is encoded into the stack.
     */
    static ItemStack formula(String recipe) {
        ItemStack formula = new ItemStack(ModItems.CRAFTING_FORMULA.get());
        if (recipe != null) CraftingFormulaItem.encode(formula, ResourceLocation.parse(recipe));
        return formula;
    }

    /**
     * Reads the capability straight from the server level at that position and side.
     */
    static <T> T cap(BlockCapability<T, Direction> capability, BlockPos pos, Direction side) {
        return game.level().getCapability(capability, pos, side);
    }

    /**
     * Returns how much of the offered water the tank took, with the fill carried out rather than
     * simulated.
     */
    static int fill(BlockPos pos, int water) {
        return cap(Capabilities.FluidHandler.BLOCK, pos, null).fill(new FluidStack(Fluids.WATER, water), FluidAction.EXECUTE);
    }

    /**
     * Placing replaces whatever stood at the position, and using it leaves the new menu open on
     * the player, which is what the cast reads.
     */
    static FormulicAssemblicatorMenu open(BlockPos pos, TableTier tier) {
        game.place(pos, ModBlocks.ASSEMBLICATORS.get(tier).get());
        game.use(pos);
        return (FormulicAssemblicatorMenu) game.player().containerMenu;
    }

    /** The player drops the stack on a menu slot; true if the slot took all of it. */
    static boolean put(FormulicAssemblicatorMenu menu, int slot, ItemStack stack) {
        // A left-click pickup with a carried stack stands in for a drop; anything the slot refuses
        // or cannot hold stays carried, so a partial take also returns false.
        menu.setCarried(stack);
        menu.clicked(slot, 0, ClickType.PICKUP, game.player());
        return menu.getCarried().isEmpty();
    }

    /** Presses a screen button: what the player is told, as "key[args]" less the key's prefix. */
    static String press(FormulicAssemblicatorMenu menu, int button) {
        // The button id must be accepted, and the outcome is whatever the player was sent last.
        assertTrue(menu.clickMenuButton(game.player(), button));
        var told = (TranslatableContents) game.player().messages.getLast().getContents();
        // For example, the key gui.artisanworktables.craft.result with args [3] comes back as
        // "craft.result[3]".
        return told.getKey().replace("gui.artisanworktables.", "") + Arrays.toString(told.getArgs());
    }

    /** A cable pushes energy in. */
    static void charge(BlockPos pos, int amount) {
        var cable = cap(Capabilities.EnergyStorage.BLOCK, pos, Direction.WEST);
        // Offers the remainder until all is in or a call takes nothing, so a per-call cap needs
        // several calls, for example 40,000 at 2,000 a call takes twenty, and a full buffer ends
        // the loop.
        for (int got; amount > 0 && (got = cable.receiveEnergy(amount, false)) > 0; ) amount -= got;
    }

    /** A basic_shaped formula (" I" over "S ", a hammer), stock for that many crafts and a hammer. */
    static FormulicAssemblicatorMenu formulaMachine(BlockPos pos, TableTier tier, int crafts) {
        // Stock holds the iron, the sticks and then the hammer, in that order; with zero crafts
        // the first two slots stay empty.
        var menu = open(pos, tier);
        int stock = menu.layout().stockStart;
        put(menu, menu.layout().formula, formula("test:basic_shaped"));
        put(menu, stock, stack("iron_ingot", crafts));
        put(menu, stock + 1, stack("stick", crafts));
        put(menu, stock + 2, stack("artisanworktables:iron_hammer", 1));
        return menu;
    }

    /**
     * Adds up that item across the output slot range, end exclusive, so results spread over
     * several slots count together.
     */
    static int outputs(FormulicAssemblicatorMenu menu, String id) {
        return menu.slots.subList(menu.layout().outputStart, menu.layout().outputEnd).stream()
                .filter(slot -> slot.getItem().is(stack(id, 1).getItem())).mapToInt(slot -> slot.getItem().getCount()).sum();
    }

    @Test
    void menuLayoutSlotRulesAndDrops() {
        // Machine slot counts per tier, indexed by tier id; the menu also holds the player's 36
        // inventory slots.
        int[] sizes = {38, 48, 65};
        for (TableTier tier : TableTier.values()) {
            // Each tier gets its own x position, so placing one does not replace another.
            var menu = open(new BlockPos(tier.id(), 0, 0), tier);
            assertEquals(sizes[tier.id()], menu.layout().size);
            assertEquals(sizes[tier.id()] + 36, menu.slots.size());
        }
        BlockPos pos = new BlockPos(0, 0, 0);
        var menu = open(pos, WORKTABLE);
        var l = menu.layout();
        // A stick fits none of these slots, each of which only takes its own kind of item.
        for (int slot : new int[] {l.catalyst, l.formula, l.upgradeSpeed, l.upgradeEnergy, l.outputStart}) {
            assertFalse(put(menu, slot, stack("stick", 1)));
        }
        // A worktable as catalyst, a blank formula, a stock stack and a grid stack make four
        // separate stacks held in the machine.
        assertTrue(put(menu, l.catalyst, stack("artisanworktables:basic_worktable", 1)) && put(menu, l.formula, formula(null))
                && put(menu, l.stockStart, stack("cobblestone", 10)) && put(menu, l.gridStart, stack("stick", 1)));
        int before = game.level().getEntities().size();
        game.destroy(pos);
        // Breaking the block drops each held stack as its own entity, so four new entities appear.
        assertEquals(4, game.level().getEntities().size() - before);
    }

    @Test
    void saveAndLoad() {
        BlockPos pos = new BlockPos(0, 1, 0);
        // Stock for four crafts at workstation tier, then 3,000 water, 1,000 energy, auto and
        // stock control on, and three ticks of progress.
        var menu = formulaMachine(pos, WORKSTATION, 4);
        fill(pos, 3000);
        charge(pos, 1000);
        press(menu, BTN_AUTO);
        press(menu, BTN_STOCK);
        game.tick(3);
        var saved = menu.assembler().saveWithoutMetadata(RegistryAccess.BUILT_IN);
        var loaded = new FormulicAssemblicatorBlockEntity(pos, menu.assembler().getBlockState());
        loaded.loadWithComponents(saved, RegistryAccess.BUILT_IN);
        // Saving the loaded copy gives back the same tag, so every saved field is read back by the
        // load.
        assertEquals(saved, loaded.saveWithoutMetadata(RegistryAccess.BUILT_IN));
        // Three ticks at 100 each spend 300 of the 1,000, leaving 700; the recipe in progress has
        // taken no water yet, so the tank still holds 3,000.
        assertEquals(List.of(3, 700, 3000, true, true, 3), List.of(saved.getInt("OperatingTicks"), loaded.energy().getEnergyStored(),
                loaded.tank().getFluidAmount(), loaded.autoMode(), loaded.stockControl(), loaded.items().getStackInSlot(2).getCount()));
    }

    @Test
    void encode() {
        var menu = open(new BlockPos(0, 2, 0), WORKTABLE);
        var l = menu.layout();
        // The checks come in order: a formula first, then a catalyst, then a recipe that matches.
        assertEquals("encode.need_formula[]", press(menu, BTN_ENCODE));
        put(menu, l.formula, formula(null));
        assertEquals("encode.need_catalyst[]", press(menu, BTN_ENCODE));
        put(menu, l.catalyst, stack("artisanworktables:blacksmith_worktable", 1));
        put(menu, l.gridStart + 1, stack("iron_ingot", 1));
        put(menu, l.gridStart + 3, stack("stick", 1));
        put(menu, l.toolStart, stack("artisanworktables:iron_hammer", 1));
        // The basic recipe is laid, but a blacksmith catalyst has the grid matched for its own table, where nothing fits.
        assertEquals("encode.no_recipe[]", press(menu, BTN_ENCODE));
        // A failed encode leaves the formula blank.
        assertFalse(CraftingFormulaItem.isEncoded(menu.getSlot(l.formula).getItem()));
        // Slot.set swaps the catalyst in directly, without a pickup click.
        menu.getSlot(l.catalyst).set(stack("artisanworktables:basic_worktable", 1));
        // The success message carries the id that was encoded.
        assertEquals("encode.success[test:basic_shaped]", press(menu, BTN_ENCODE));
        assertEquals("test:basic_shaped", CraftingFormulaItem.getRecipeId(menu.getSlot(l.formula).getItem()).orElseThrow().toString());
    }

    @Test
    void craftAvailable() {
        BlockPos pos = new BlockPos(0, 3, 0);
        var menu = formulaMachine(pos, WORKTABLE, 3);
        var l = menu.layout();
        // The message gives the 4,000 one craft costs and the 0 energy stored.
        assertEquals("craft.need_energy[4000, 0]", press(menu, BTN_CRAFT));
        charge(pos, 40_000);
        press(menu, BTN_AUTO);
        // Craft Available refuses while auto mode is on.
        assertEquals("craft.auto_blocks[]", press(menu, BTN_CRAFT));
        press(menu, BTN_AUTO);
        // 100 energy a tick for 40 ticks is 4,000 a craft; stock runs out after three.
        assertEquals("craft.result[3]", press(menu, BTN_CRAFT));
        assertEquals(3, outputs(menu, "diamond"));
        // 40,000 less three crafts at 4,000 each.
        assertEquals(28_000, menu.assembler().energy().getEnergyStored());
        // With the stock used up, there is nothing left for a fourth craft.
        assertEquals("craft.missing_items[]", press(menu, BTN_CRAFT));

        // Catalyst alone: the laid grid is crafted while it lasts; each honey bottle leaves its glass bottle.
        menu.getSlot(l.formula).set(ItemStack.EMPTY);
        // With no formula, the catalyst decides which table's recipes are matched against the laid
        // grid.
        put(menu, l.catalyst, stack("artisanworktables:carpenter_worktable", 1));
        put(menu, l.gridStart, stack("honey_bottle", 2));
        put(menu, l.gridStart + 4, stack("oak_planks", 2));
        assertEquals("craft.result[2]", press(menu, BTN_CRAFT));
        // Two crafts give two paper, and two glass bottles are left over from the honey.
        assertEquals(List.of(2, 2), List.of(outputs(menu, "paper"), outputs(menu, "glass_bottle")));
        put(menu, l.gridStart, stack("honey_bottle", 1));
        put(menu, l.gridStart + 4, stack("oak_planks", 1));
        for (int slot = l.outputStart; slot < l.outputEnd; slot++) menu.getSlot(slot).set(stack("cobblestone", 64));
        // With every output slot full the craft is refused before any energy is paid: 28,000 less
        // the two paper crafts is 20,000, and it stays there.
        assertEquals("craft.output_full[]", press(menu, BTN_CRAFT));
        assertEquals(20_000, menu.assembler().energy().getEnergyStored());
        // A formula draws from stock whatever its order: the first honey is not kept by the planks-or-honey ingredient.
        menu = open(pos = new BlockPos(2, 3, 0), WORKTABLE);
        put(menu, menu.layout().formula, formula("test:carpenter_remainder"));
        put(menu, menu.layout().stockStart, stack("honey_bottle", 1));
        put(menu, menu.layout().stockStart + 1, stack("oak_planks", 1));
        // Exactly one craft's worth of energy.
        charge(pos, 4_000);
        assertEquals("craft.result[1]", press(menu, BTN_CRAFT));

        // blacksmith_fluid: iron on the grid, cobblestone kept in a secondary slot, 1,000 water.
        pos = new BlockPos(1, 3, 0);
        menu = open(pos, WORKSTATION);
        l = menu.layout();
        put(menu, l.formula, formula("test:blacksmith_fluid"));
        put(menu, l.stockStart, stack("iron_ingot", 2));
        put(menu, l.stockStart + 1, stack("cobblestone", 1));
        // The workstation's whole 80,000 buffer, so energy cannot be what stops the craft.
        charge(pos, 80_000);
        // With energy and items in place, the empty tank is what refuses the craft.
        assertEquals("craft.missing_fluid[]", press(menu, BTN_CRAFT));
        // 1,500 covers the 1,000 the recipe needs.
        fill(pos, 1500);
        assertEquals("craft.result[1]", press(menu, BTN_CRAFT));
        // The result is either gold or netherite, so only their sum is fixed.
        assertEquals(1, outputs(menu, "gold_ingot") + outputs(menu, "netherite_ingot"));
        // The kept cobblestone is in the first secondary slot after the craft.
        assertEquals(1, menu.getSlot(l.secondaryStart).getItem().getCount());
    }

    @Test
    void autoCraft() {
        BlockPos pos = new BlockPos(0, 5, 0);
        var menu = formulaMachine(pos, WORKTABLE, 2);
        // 3,900 is 100 short of a full 4,000 craft.
        charge(pos, 3_900);
        assertEquals("auto.on[]", press(menu, BTN_AUTO));
        // 39 ticks spend the energy, 100 each; five more find none and keep the progress.
        game.tick(44);
        assertEquals(0, menu.assembler().energy().getEnergyStored());
        assertEquals(0, outputs(menu, "diamond"));
        charge(pos, 200);
        // The 200 added pays for the fortieth tick, which completes the craft.
        game.tick(1);
        assertEquals(1, outputs(menu, "diamond"));
        // The next tick draws the second craft's inputs from stock onto the grid.
        game.tick(1);
        // The iron sits at grid index 1, where the formula's " I" row puts it, and the stock's
        // last iron is gone.
        assertEquals(1, menu.getSlot(menu.layout().gridStart + 1).getItem().getCount());
        assertTrue(menu.getSlot(menu.layout().stockStart).getItem().isEmpty());
        // With every output full, the powered ticks stop at one craft's worth and the craft waits for room.
        for (int slot = menu.layout().outputStart; slot < menu.layout().outputEnd; slot++) menu.getSlot(slot).set(stack("cobblestone", 64));
        charge(pos, 8_000);
        game.tick(100);
        // Only one craft's ticks are paid while the outputs are full; the rest of the charge stays
        // stored.
        assertEquals(4_100, menu.assembler().energy().getEnergyStored());
        menu.getSlot(menu.layout().outputStart).set(ItemStack.EMPTY);
        game.tick(1);
        // Freeing one output slot lets the waiting craft finish on the next tick without drawing
        // more energy.
        assertEquals(List.of(1, 4_100), List.of(outputs(menu, "diamond"), menu.assembler().energy().getEnergyStored()));
    }

    @Test
    void stockLock() {
        BlockPos pos = new BlockPos(0, 6, 0);
        // Zero crafts: only the hammer is in stock, so each ingredient's room is measured from
        // empty.
        var menu = formulaMachine(pos, WORKTABLE, 0);
        // What a pipe on the north face sees.
        IItemHandler pipe = cap(ITEMS, pos, Direction.NORTH);
        assertEquals("stock.on[]", press(menu, BTN_STOCK));
        // One iron ingot a craft: iron is taken until stock holds 32; the cobblestone is refused.
        List<Integer> left = new ArrayList<>();
        for (String id : List.of("iron_ingot", "iron_ingot", "stick", "artisanworktables:iron_hammer", "cobblestone")) {
            // The first insert offers 32 iron, each later one a single item; left records what
            // came back.
            left.add(ItemHandlerHelper.insertItemStacked(pipe, stack(id, left.isEmpty() ? 32 : 1), false).getCount());
        }
        // 32 iron fills the iron allowance, so the extra ingot returns; the stick and a second
        // hammer are still wanted, and cobblestone is not used by the formula.
        assertEquals(List.of(0, 1, 0, 0, 1), left);
        assertEquals("stock.off[]", press(menu, BTN_STOCK));
        // With stock control off, any item is taken into stock.
        assertTrue(ItemHandlerHelper.insertItemStacked(pipe, stack("cobblestone", 1), false).isEmpty());
    }

    @Test
    void capabilities() {
        BlockPos pos = new BlockPos(0, 7, 0);
        var menu = open(pos, WORKTABLE);
        var l = menu.layout();
        // The unsided handler covers every machine slot.
        assertEquals(l.size, cap(ITEMS, pos, null).getSlots());
        // Unsided insertion can fill an output slot, which gives the sided handlers diamonds to
        // extract.
        cap(ITEMS, pos, null).insertItem(l.outputStart, stack("diamond", 4), false);
        // Bottom: the six outputs, out only. Other sides: 18 stock, then the outputs, out only.
        IItemHandler bottom = cap(ITEMS, pos, Direction.DOWN), side = cap(ITEMS, pos, Direction.EAST);
        // Bottom: 6 slots, a stick refused, one diamond out. East: 24 slots, a stick taken into
        // stock slot 0, another refused at index 19, which is an output, and the remaining 3
        // diamonds taken from index 18, the first output.
        assertEquals(List.of(6, 1, 1, 24, 0, 1, 1, 3), List.of(bottom.getSlots(), bottom.insertItem(1, stack("stick", 1), false).getCount(),
                bottom.extractItem(0, 1, false).getCount(), side.getSlots(), side.insertItem(0, stack("stick", 1), false).getCount(),
                menu.getSlot(l.stockStart).getItem().getCount(), side.insertItem(19, stack("stick", 1), false).getCount(),
                side.extractItem(18, 64, false).getCount()));

        // The worktable tier offers no fluid handler.
        assertNull(cap(Capabilities.FluidHandler.BLOCK, pos, null));
        open(new BlockPos(1, 7, 0), WORKSTATION);
        // The workstation tank takes the whole 1,000.
        assertEquals(1000, fill(new BlockPos(1, 7, 0), 1000));
        var cable = cap(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        // One call takes at most 2,000 of the 5,000 offered, nothing can be pulled back out, and
        // the 2,000 shows in the machine's own storage.
        assertEquals(List.of(2_000, 0, false, 2_000), List.of(cable.receiveEnergy(5_000, false), cable.extractEnergy(1_000, false),
                cable.canExtract(), menu.assembler().energy().getEnergyStored()));
    }
}
