// Stand-in for Minecraft 1.21.1: the client's copy of the level, fed by the server.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    public ClientLevel(RecipeManager recipeManager) {
        super(true, recipeManager);
    }

    /** A block the server placed; its new block entity takes the server's update tag. */
    public void mirror(BlockPos pos, BlockState state, @Nullable CompoundTag updateTag) {
        setBlockAndUpdate(pos, state);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && updateTag != null) blockEntity.handleUpdateTag(updateTag, RegistryAccess.BUILT_IN);
    }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
}
