/*
 * Registers a wood worktable for every enabled table type at every tier, and a metal assemblicator
 * for every tier, in the "artisanworktables" namespace. Each block is paired with a block item of
 * the same id. As the register methods run, they fill public maps with the deferred holders, and
 * other registries and the creative tab read from those maps. allBlocks and allAssemblicators turn
 * the holders into block instances, so they can only be used after block registration has
 * happened.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.block.WorktableBlock;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlock;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;
import dev.nathan.artisanworktables.table.TableTypeRegistry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Worktable blocks, one per table type/tier pair, and assemblicator blocks, one per tier. */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("artisanworktables");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("artisanworktables");

    /** Worktable blocks: block id -> holder. */
    public static final Map<String, DeferredBlock<WorktableBlock>> TABLE_BLOCKS = new LinkedHashMap<>();
    /**
     * Uses the same block ids as keys as TABLE_BLOCKS; as a LinkedHashMap it keeps registration
     * order, and the creative tab lists worktables in that order.
     */
    public static final Map<String, DeferredItem<BlockItem>> TABLE_ITEMS = new LinkedHashMap<>();

    /**
     * An EnumMap iterates in TableTier declaration order, so assemblicator lookups and
     * allAssemblicators follow tier order.
     */
    public static final Map<TableTier, DeferredBlock<FormulicAssemblicatorBlock>> ASSEMBLICATORS = new EnumMap<>(TableTier.class);
    public static final Map<TableTier, DeferredItem<BlockItem>> ASSEMBLICATOR_ITEMS = new EnumMap<>(TableTier.class);

    private ModBlocks() { }

    public static void registerAllTables() {
        for (TableType type : TableTypeRegistry.enabled()) {
            for (TableTier tier : TableTier.values()) {
                String id = type.blockId(tier);
                // The supplier captures this iteration's type and tier, so each lazily built block
                // is bound to its own pair; noOcclusion marks the block as not hiding the faces of
                // neighbouring blocks.
                DeferredBlock<WorktableBlock> block = BLOCKS.register(id, () -> new WorktableBlock(type, tier,
                        BlockBehaviour.Properties.of()
                                .mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD).noOcclusion()));
                // block.get() sits inside the item supplier because the block holder has no value
                // until the block registry has been filled.
                DeferredItem<BlockItem> item = ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
                TABLE_BLOCKS.put(id, block);
                TABLE_ITEMS.put(id, item);
            }
        }
    }

    public static void registerAssemblicators() {
        for (TableTier tier : TableTier.values()) {
            // Ids are the fixed prefix plus the tier's suffix, which gives one assemblicator id
            // per tier.
            String id = "formulic_assemblicator_" + tier.suffix();
            DeferredBlock<FormulicAssemblicatorBlock> block = BLOCKS.register(id, () -> new FormulicAssemblicatorBlock(tier,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL).strength(3.5f).sound(SoundType.METAL).requiresCorrectToolForDrops()));
            DeferredItem<BlockItem> item = ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
            ASSEMBLICATORS.put(tier, block);
            ASSEMBLICATOR_ITEMS.put(tier, item);
        }
    }

    /**
     * Resolves every holder in insertion order, so it must only be called once the worktable
     * blocks are registered; the block entity type calls it for its valid-block list.
     */
    public static List<WorktableBlock> allBlocks() {
        List<WorktableBlock> list = new ArrayList<>();
        for (DeferredBlock<WorktableBlock> b : TABLE_BLOCKS.values()) list.add(b.get());
        return list;
    }

    /**
     * Returns an array because BlockEntityType.Builder.of takes the valid blocks as varargs; like
     * allBlocks, it needs the blocks to be registered already.
     */
    public static FormulicAssemblicatorBlock[] allAssemblicators() {
        return ASSEMBLICATORS.values().stream().map(DeferredHolder::get).toArray(FormulicAssemblicatorBlock[]::new);
    }
}
