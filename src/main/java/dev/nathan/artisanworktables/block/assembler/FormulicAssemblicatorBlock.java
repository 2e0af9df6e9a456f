/*
 * Places the Formulic Assemblicator for one tier and hands all of its work to a
 * FormulicAssemblicatorBlockEntity. Each placement creates a fresh block entity. On the server the
 * level ticks that entity through its static serverTick. A right-click on the server opens the
 * entity's menu and writes the block position into the open-menu buffer. When the block is broken
 * or swapped for another block, the entity's contents are dropped before the block entity is
 * removed.
 */
package dev.nathan.artisanworktables.block.assembler;

import dev.nathan.artisanworktables.registry.ModBlockEntities;
import dev.nathan.artisanworktables.table.TableTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The Formulic Assemblicator of one tier; its state lives in a {@link FormulicAssemblicatorBlockEntity}. */
public class FormulicAssemblicatorBlock extends Block implements EntityBlock {
    /**
     * Fixed when the block is constructed and only exposed through tier(); none of this block's
     * methods change their behaviour by it.
     */
    private final TableTier tier;

    public FormulicAssemblicatorBlock(TableTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public TableTier tier() { return tier; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The level calls this for every placement, so each assemblicator gets its own entity
        // holding that machine's items, energy and fluid.
        return new FormulicAssemblicatorBlockEntity(pos, state);
    }

    /** Auto-crafting runs on the server only. */
    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, and none for any other block entity type, so the cast below is
        // only reached for the assemblicator's own type.
        if (level.isClientSide || type != ModBlockEntities.FORMULIC_ASSEMBLICATOR.get()) return null;
        // The inner cast binds the method reference to FormulicAssemblicatorBlockEntity; the outer
        // one widens it to T, which holds because the type check above passed.
        return (BlockEntityTicker<T>) (BlockEntityTicker<FormulicAssemblicatorBlockEntity>) FormulicAssemblicatorBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The menu opens only on the server; the position written into the buffer lets the
        // client's menu find the same block.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof FormulicAssemblicatorBlockEntity assembler) {
            player.openMenu(assembler, buf -> buf.writeBlockPos(pos));
        }
        // Reported as a success on both sides, with the client swinging the hand, whether or not a
        // menu actually opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block turns into a different block; a state change of this
        // same block keeps its entity and items.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof FormulicAssemblicatorBlockEntity assembler) {
            assembler.dropContents();
        }
        // super runs last because it removes the block entity, which must still exist when
        // dropContents runs.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
