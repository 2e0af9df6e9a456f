// Stand-in for Minecraft 1.21.1: the server's level; it runs block entity tickers and feeds the client's copy.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    @Nullable
    private ClientLevel client;

    public ServerLevel(RecipeManager recipeManager) {
        super(false, recipeManager);
    }

    /** On the client dist the integrated server's blocks are mirrored into this client level. */
    public void setClient(@Nullable ClientLevel client) { this.client = client; }

    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        super.setBlockAndUpdate(pos, state);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (client != null) client.mirror(pos, state, blockEntity == null ? null : blockEntity.getUpdateTag(RegistryAccess.BUILT_IN));
        // This is always true here; Minecraft returns false when the block was not changed.
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
        // The update goes straight into the client level here, not as a packet sent to the players
        // watching the chunk as in Minecraft.
        if (client != null && packet != null && client.getBlockEntity(pos) != null) {
            client.getBlockEntity(pos).onDataPacket(packet, RegistryAccess.BUILT_IN);
        }
    }

    /** One game tick: every block entity whose block hands out a ticker runs it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntity> entry : new ArrayList<>(blockEntities.entrySet())) {
            BlockEntity blockEntity = entry.getValue();
            BlockState state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock block) {
                BlockEntityTicker ticker = block.getTicker(this, state, blockEntity.getType());
                if (ticker != null) ticker.tick(this, entry.getKey(), state, blockEntity);
            }
        }
        if (client != null) client.setGameTime(gameTime);
    }
}
