package dev.nathan.artisanworktables.block;

import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A worktable of one type and tier; its contents live in a {@link WorktableBlockEntity}. */
public class WorktableBlock extends Block implements EntityBlock {
    private final TableType tableType;
    private final TableTier tier;

    public WorktableBlock(TableType tableType, TableTier tier, Properties properties) {
        super(properties);
        this.tableType = tableType;
        this.tier = tier;
    }

    public TableType tableType() { return tableType; }
    public TableTier tier() { return tier; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorktableBlockEntity(pos, state);
    }

    /**
     * The menu opens on the server only. The block position goes into the open-menu buffer,
     * where WorktableMenu's client constructor reads it.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof WorktableBlockEntity worktable) {
            player.openMenu(worktable, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Contents drop only when the block itself goes, not when it is replaced by the same block. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof WorktableBlockEntity worktable) {
            worktable.dropContents();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
