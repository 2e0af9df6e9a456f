// Stand-in for Minecraft 1.21.1: a player with an inventory, hands, experience and an open menu.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    /**
     * The offhand item is kept apart from the inventory here, while Minecraft holds it as one of
     * the inventory's own slots.
     */
    private ItemStack offhand = ItemStack.EMPTY;
    private boolean shiftKeyDown;
    /** What the player was told, newest last. */
    public final List<Component> messages = new ArrayList<>();
    @Nullable
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() { return inventory; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else offhand = stack;
    }

    /**
     * This stub only records the message in messages, whereas Minecraft shows it on screen or in
     * the action bar and keeps no such list.
     */
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The entity spawns at the player's feet with no motion, whereas Minecraft spawns it just
        // below eye height and throws it forward.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Points needed to go from the current level to the next. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Points in hand step the level down or up while they run past either end of it. */
    public void giveExperiencePoints(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        float held = experienceProgress * getXpNeededForNextLevel() + points;
        while (held < 0 && experienceLevel > 0) {
            experienceLevel--;
            held += getXpNeededForNextLevel();
        }
        while (held >= getXpNeededForNextLevel()) {
            held -= getXpNeededForNextLevel();
            experienceLevel++;
        }
        experienceProgress = Math.max(0, held) / getXpNeededForNextLevel();
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0;
            totalExperience = 0;
        }
    }

    /** Opens a menu with extra data for the client; only a server player does so. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }
}
