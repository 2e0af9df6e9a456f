/*
 * Declares the mod's block entity types in the "artisanworktables" namespace: one type valid for
 * every worktable block and one valid for every assemblicator block. Each type gets its list of
 * valid blocks from ModBlocks inside a lazy supplier. So ModBlocks' maps must already be filled,
 * and their blocks registered, by the time this register resolves its entries.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.block.WorktableBlock;
import dev.nathan.artisanworktables.block.WorktableBlockEntity;
import dev.nathan.artisanworktables.block.assembler.FormulicAssemblicatorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block entities: one shared worktable type for all worktable blocks, one shared type for all assemblicator tiers. */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "artisanworktables");

    /**
     * The block array is taken once, when this supplier runs, so a worktable added to TABLE_BLOCKS
     * after that is not a valid block for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorktableBlockEntity>> WORKTABLE =
            BLOCK_ENTITIES.register("worktable", () -> BlockEntityType.Builder
                    .of(WorktableBlockEntity::new,
                            ModBlocks.allBlocks().toArray(WorktableBlock[]::new))
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FormulicAssemblicatorBlockEntity>> FORMULIC_ASSEMBLICATOR =
            BLOCK_ENTITIES.register("formulic_assemblicator", () -> BlockEntityType.Builder
                    .of(FormulicAssemblicatorBlockEntity::new, ModBlocks.allAssemblicators())
                    .build(null));

    private ModBlockEntities() { }
}
