/*
 * Drives worktables the way a player does, in one client game that @BeforeAll starts and every
 * test shares, so the player, its inventory and the level's entity list carry over between tests.
 * open places a new table further along x and returns the menu that using it opens, put drops a
 * stack into a slot with a cursor click, and drops and count read what crafting left on the ground
 * or in the inventory. The tests cover each tier's slot layout, save and load, shaped, mirrored
 * and shapeless matching, tool wear, shift-click routing, fluid and level costs, and the recipe's
 * network codec.
 */
package dev.nathan.artisanworktables.worktable;

import static dev.nathan.artisanworktables.TestGames.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.block.WorktableBlockEntity;
import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.registry.ModTools;

import host.Launcher;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Worktables as a player uses them and their recipes' network sync. */
class WorktableTest {
    @TempDir
    static Path gameDir;
    static Launcher.Game game;
    /**
     * Grows by 2 before each placement, so tables go to x = 2, 4, 6 and so on, and no test places
     * one where an earlier table stands.
     */
    static int nextX;

    @BeforeAll
    static void start() throws Exception {
        game = TestGames.start(gameDir, Dist.CLIENT, Set.of());
    }

    /** Places a fresh worktable and opens it as the player. */
    static WorktableMenu open(String blockId) {
        BlockPos pos = new BlockPos(nextX += 2, 0, 0);
        game.place(pos, ModBlocks.TABLE_BLOCKS.get(blockId).get());
        game.player().setPos(pos.getX(), 0, 0);
        game.use(pos);
        // The cast throws ClassCastException if the use opened anything other than a worktable
        // menu.
        return (WorktableMenu) game.player().containerMenu;
    }

    /** A left click with the stack on the cursor, as the game does when placing into a slot. */
    static void put(WorktableMenu menu, int slot, ItemStack stack) {
        menu.setCarried(stack);
        // Button 0 with PICKUP is a left click: the carried stack goes into the slot, merging with
        // or swapping against whatever the slot already holds.
        menu.clicked(slot, 0, ClickType.PICKUP, game.player());
    }

    @Test
    void opensWithTierLayoutDropsOnBreakAndSurvivesSaveAndLoad() {
        // Each row is {grid cells, tool slots, secondary slots} for the tier at the same index in
        // tiers.
        int[][] layouts = {{9, 1, 0}, {9, 2, 9}, {25, 3, 9}};
        String[] tiers = {"worktable", "workstation", "workshop"};
        for (int t = 0; t < 3; t++) {
            WorktableMenu menu = open("mason_" + tiers[t]);
            WorktableBlockEntity table = menu.worktable();
            assertEquals(layouts[t][0], table.gridSlots());
            assertEquals(layouts[t][1], menu.toolSlotCount());
            assertEquals(layouts[t][2], menu.secondarySlotCount());
            // Beyond those three counts every tier adds the same 1 + 3 + 36 slots; for the
            // workshop that is 25 + 3 + 9 + 1 + 3 + 36 = 77.
            assertEquals(layouts[t][0] + layouts[t][1] + layouts[t][2] + 1 + 3 + 36, menu.slots.size());
            // The title is the profession and the tier, each with a capital first letter, so
            // mason_workshop opens as "Mason Workshop".
            assertEquals("Mason " + Character.toUpperCase(tiers[t].charAt(0)) + tiers[t].substring(1),
                    Minecraft.getInstance().screen.getTitle().getString());
        }

        WorktableMenu menu = open("basic_workstation");
        BlockPos pos = menu.worktable().getBlockPos();
        // Paper, paper and cobblestone in cells 4, 0 and 8 give sticks, the same inputs the
        // shapeless test below places in other cells; cell 4 gets 5 so the save has a count above
        // 1 to keep.
        put(menu, 4, new ItemStack(item("minecraft:paper"), 5));
        put(menu, 0, new ItemStack(item("minecraft:paper")));
        put(menu, 8, new ItemStack(item("minecraft:cobblestone")));
        assertTrue(menu.getSlot(menu.worktable().resultSlotIndex()).getItem().is(item("minecraft:stick")));
        menu.worktable().tank().fill(new FluidStack(Fluids.WATER, 300), IFluidHandler.FluidAction.EXECUTE);
        // A second block entity, built from the same block and state but never placed, reads the
        // first one's saved data, so the stack and fluid checks below test save and load on their
        // own.
        WorktableBlockEntity loaded = (WorktableBlockEntity) ModBlocks.TABLE_BLOCKS.get("basic_workstation").get()
                .newBlockEntity(pos, menu.worktable().getBlockState());
        loaded.loadWithComponents(menu.worktable().saveWithoutMetadata(RegistryAccess.BUILT_IN), RegistryAccess.BUILT_IN);
        assertEquals(5, loaded.getStack(4).getCount());
        assertEquals(300, loaded.tank().getFluidAmount());

        // The grid drops; the sticks it only shows as its result do not.
        int before = game.level().getEntities().size();
        game.destroy(pos);
        // Entities are listed in the order they were added, here cells 0, 4 and 8.
        assertEquals(List.of("1 paper", "5 paper", "1 cobblestone"), drops(before));
    }

    /** What lies on the ground since the level held that many entities, as "count path". */
    static List<String> drops(int before) {
        // Takes the entities from index before onward, so it counts on new entities being added at
        // the end of the list; each is cast to ItemEntity, and 5 minecraft:paper reads "5 paper".
        List<?> entities = game.level().getEntities();
        return entities.subList(before, entities.size()).stream().map(e -> ((ItemEntity) e).getItem())
                .map(s -> s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
    }

    @Test
    void shapedRecipeMatchesAtAnOffsetAndMirroredAndDamagesItsTool() {
        WorktableMenu menu = open("basic_worktable");
        // The test uses one index for a block entity stack and its menu slot, as with cell 5 in
        // getSlot and setStack below, so toolSlotStart can be clicked directly.
        int tool = menu.worktable().toolSlotStart();
        // The pattern " I" / "S " sits one cell right and down; no hammer yet, so no result.
        put(menu, 5, new ItemStack(item("minecraft:iron_ingot"), 2));
        put(menu, 7, new ItemStack(item("minecraft:stick"), 2));
        assertTrue(menu.getSlot(menu.worktable().resultSlotIndex()).getItem().isEmpty());

        Item hammer = ModTools.TOOL_ITEMS.get("iron_hammer").get();
        put(menu, tool, new ItemStack(hammer));
        int result = menu.worktable().resultSlotIndex();
        assertTrue(menu.getSlot(result).getItem().is(item("minecraft:diamond")));

        // Taking the result uses one of each ingredient, so the 2 ingots drop to 1, and the hammer
        // takes 2 of its 250 damage.
        menu.clicked(result, 0, ClickType.PICKUP, game.player());
        assertTrue(menu.getCarried().is(item("minecraft:diamond")));
        assertEquals(1, menu.getSlot(5).getItem().getCount());
        assertEquals(2, menu.getSlot(tool).getItem().getDamageValue());
        assertEquals(250, menu.getSlot(tool).getItem().getMaxDamage());
        assertEquals(1, menu.getSlot(tool).getItem().getMaxStackSize());

        // Mirrored: "I " / " S" in the top-left corner.
        menu.setCarried(ItemStack.EMPTY);
        // Clears the cells through the block entity, without a click, so nothing lands on the
        // cursor.
        menu.worktable().setStack(5, ItemStack.EMPTY);
        menu.worktable().setStack(7, ItemStack.EMPTY);
        put(menu, 0, new ItemStack(item("minecraft:iron_ingot")));
        put(menu, 4, new ItemStack(item("minecraft:stick")));
        assertTrue(menu.getSlot(result).getItem().is(item("minecraft:diamond")));

        // A worn-out wooden hammer breaks on the craft.
        ItemStack worn = new ItemStack(ModTools.TOOL_ITEMS.get("wood_hammer").get());
        // With 58 damage already taken, the wooden hammer is expected to be used up by this one
        // craft, and its stack removed.
        worn.setDamageValue(58);
        // Empties the tool slot first; a left click on a slot holding another item would swap the
        // iron hammer onto the cursor instead of placing the worn one.
        menu.worktable().setStack(tool, ItemStack.EMPTY);
        put(menu, tool, worn);
        menu.clicked(result, 0, ClickType.PICKUP, game.player());
        assertTrue(menu.getSlot(tool).getItem().isEmpty());
    }

    @Test
    void shiftClickCraftsShapelessRepeatedlyAndRoutesExtrasThenInventoryThenGround() {
        WorktableMenu menu = open("basic_worktable");
        // Any order: cobblestone first, then the paper. Each paper ingredient takes from a cell of
        // its own, so two crafts empty all three.
        put(menu, 8, new ItemStack(item("minecraft:cobblestone"), 2));
        put(menu, 0, new ItemStack(item("minecraft:paper"), 2));
        put(menu, 3, new ItemStack(item("minecraft:paper"), 2));
        int result = menu.worktable().resultSlotIndex();
        assertTrue(menu.getSlot(result).getItem().is(item("minecraft:stick")));

        // Fill the extra slots but one, and the inventory but one slot, so gold goes extra, inventory, ground.
        int extra = menu.worktable().extraOutputSlotStart();
        menu.worktable().setStack(extra, new ItemStack(item("minecraft:diamond"), 64));
        menu.worktable().setStack(extra + 1, new ItemStack(item("minecraft:diamond"), 64));
        menu.worktable().setStack(extra + 2, new ItemStack(item("minecraft:gold_ingot"), 64));
        // All 36 inventory slots start as full diamond stacks; slots 0 and 1 are then set so slot
        // 0 has room for 3 sticks and slot 1 for 1 gold ingot.
        for (int i = 0; i < 36; i++) game.player().getInventory().setItem(i, new ItemStack(item("minecraft:diamond"), 64));
        game.player().getInventory().setItem(0, new ItemStack(item("minecraft:stick"), 61));
        game.player().getInventory().setItem(1, new ItemStack(item("minecraft:gold_ingot"), 63));
        int before = game.level().getEntities().size();

        // QUICK_MOVE on the result keeps crafting while the grid still matches; two crafts use the
        // 2 cobblestone and the 2 paper in each of cells 0 and 3.
        menu.clicked(result, 0, ClickType.QUICK_MOVE, game.player());

        // Two crafts: 4 sticks, of which the one with no room drops at the player; 2 gold extras:
        // the extra slots are full, so one goes to the inventory and one to the ground.
        for (int cell : new int[] {0, 3, 8}) assertTrue(menu.getSlot(cell).getItem().isEmpty());
        // 4 sticks: 3 take slot 0 from 61 to 64 and 1 drops; 2 gold: 1 takes slot 1 from 63 to 64
        // and 1 drops.
        assertEquals(64, game.player().getInventory().getItem(0).getCount());
        assertEquals(64, game.player().getInventory().getItem(1).getCount());
        assertEquals(List.of("1 gold_ingot", "1 stick"), drops(before));
        // Empties the inventory again because the player is shared, and count in the fluid test
        // sums over the whole inventory.
        for (int i = 0; i < 36; i++) game.player().getInventory().setItem(i, ItemStack.EMPTY);
    }

    @Test
    void fluidSecondaryTierAndLevelRulesAndRemainders() {
        // Not on the lowest tier, which has no tank at all.
        WorktableMenu low = open("blacksmith_worktable");
        assertNull(game.level().getCapability(Capabilities.FluidHandler.BLOCK, low.worktable().getBlockPos(), null));
        put(low, 0, new ItemStack(item("minecraft:iron_ingot")));
        // The worktable tier has no secondary slots (0 in the layout test) and no tank, so the
        // blacksmith recipe cannot show here.
        assertTrue(low.getSlot(low.worktable().resultSlotIndex()).getItem().isEmpty());

        WorktableMenu menu = open("blacksmith_workstation");
        BlockPos pos = menu.worktable().getBlockPos();
        IFluidHandler pipe = game.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        // fill returns the amount it accepted; all 1500 fit.
        assertEquals(1500, pipe.fill(new FluidStack(Fluids.WATER, 1500), IFluidHandler.FluidAction.EXECUTE));
        // The client's copy of the block entity sees the tank too.
        assertEquals(1500, ((WorktableBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos)).tank().getFluidAmount());

        put(menu, 0, new ItemStack(item("minecraft:iron_ingot")));
        put(menu, menu.worktable().secondarySlotStart(), new ItemStack(item("minecraft:cobblestone")));
        int result = menu.worktable().resultSlotIndex();
        game.player().experienceLevel = 4;
        // A level change touches no slot, so slotsChanged is called by hand to make the menu
        // recompute its result; 4 levels show nothing and 5 show a result.
        menu.slotsChanged(null);
        assertTrue(menu.getSlot(result).getItem().isEmpty());

        game.player().experienceLevel = 5;
        menu.slotsChanged(null);
        ItemStack output = menu.getSlot(result).getItem();
        // Either ingot is accepted, as the result may be either of two outputs.
        assertTrue(output.is(item("minecraft:gold_ingot")) || output.is(item("minecraft:netherite_ingot")));
        // A level spent after the result showed keeps it from being shift-clicked out.
        game.player().experienceLevel = 4;
        menu.clicked(result, 0, ClickType.QUICK_MOVE, game.player());
        assertEquals(1, menu.getSlot(result).getItem().getCount());
        game.player().experienceLevel = 5;
        // Taking it at 5 levels costs all 5 (leaving 0), 1000 of the 1500 water, and none of the
        // single cobblestone in the secondary slot.
        menu.clicked(result, 0, ClickType.PICKUP, game.player());
        assertEquals(0, game.player().experienceLevel);
        assertEquals(500, menu.worktable().tank().getFluidAmount());
        assertEquals(1, menu.getSlot(menu.worktable().secondarySlotStart()).getItem().getCount());
        menu.setCarried(ItemStack.EMPTY);

        // Each honey bottle used gives back its remainder, the glass bottle, to the player. The recipe's
        // first ingredient (planks or honey) accepts the honey too, yet must leave it to the second.
        WorktableMenu carpenter = open("carpenter_worktable");
        put(carpenter, 0, new ItemStack(item("minecraft:honey_bottle"), 3));
        put(carpenter, 1, new ItemStack(item("minecraft:oak_planks"), 3));
        // Three crafts use all 3 honey bottles and all 3 planks, giving 3 paper and 3 glass
        // bottles.
        carpenter.clicked(carpenter.worktable().resultSlotIndex(), 0, ClickType.QUICK_MOVE, game.player());
        assertEquals(List.of(3, 3), List.of(count(item("minecraft:paper")), count(item("minecraft:glass_bottle"))));
        // An empty cell 1 shows all 3 planks were used, so each craft gave the honey to the second
        // ingredient.
        assertTrue(carpenter.getSlot(1).getItem().isEmpty());
    }

    static int count(Item item) {
        // Sums every matching stack in the player's main inventory list, so three stacks of 1
        // paper count as 3.
        return game.player().getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void recipeArrivesEqualThroughTheStreamCodec() {
        // orElseThrow fails the test if the game holds no recipe with the id test:full.
        ArtisanRecipe sent = (ArtisanRecipe) game.recipes().byKey(ResourceLocation.parse("test:full")).orElseThrow().value();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(RegistryAccess.BUILT_IN);
        ArtisanRecipe.STREAM_CODEC.encode(buf, sent);
        ArtisanRecipe got = ArtisanRecipe.STREAM_CODEC.decode(buf);
        // Nothing left unread shows decode consumed every byte encode wrote.
        assertEquals(0, buf.readableBytes());
        assertEquals(sent.tableType(), got.tableType());
        assertEquals(sent.shapeless(), got.shapeless());
        assertEquals(sent.pattern(), got.pattern());
        assertEquals(sent.key(), got.key());
        assertEquals(sent.shapelessIngredients(), got.shapelessIngredients());
        assertEquals(sent.tools(), got.tools());
        assertEquals(sent.fluid(), got.fluid());
        assertEquals(sent.secondaryIngredients(), got.secondaryIngredients());
        assertEquals(sent.consumeSecondary(), got.consumeSecondary());
        assertEquals(sent.mirrored(), got.mirrored());
        assertEquals(sent.limits(), got.limits());
        assertEquals(sent.outputs().size(), got.outputs().size());
        for (int i = 0; i < sent.outputs().size(); i++) {
            // ItemStack.matches compares item, count and components, since comparing stacks with
            // assertEquals would not check their content.
            assertTrue(ItemStack.matches(sent.outputs().get(i).stack(), got.outputs().get(i).stack()));
            assertEquals(sent.outputs().get(i).weight(), got.outputs().get(i).weight());
        }
        assertEquals(sent.extraOutputs().size(), got.extraOutputs().size());
        for (int i = 0; i < sent.extraOutputs().size(); i++) {
            assertTrue(ItemStack.matches(sent.extraOutputs().get(i).stack(), got.extraOutputs().get(i).stack()));
            assertEquals(sent.extraOutputs().get(i).chance(), got.extraOutputs().get(i).chance());
        }
    }
}
