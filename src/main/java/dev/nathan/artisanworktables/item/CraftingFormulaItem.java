/*
 * Item that stores at most one recipe id as a string under a custom-data key and reads it back as
 * a parsed resource location. The static helpers are the only access path; use, the tooltip and
 * the glint all go through getRecipeId, so a stored string that fails to parse counts as blank
 * everywhere.
 */
package dev.nathan.artisanworktables.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class CraftingFormulaItem extends Item {
    /**
     * Key inside the stack's custom-data compound; encode, clear and getRecipeId all rely on it.
     */
    public static final String TAG_RECIPE = "ArtisanRecipe";

    public CraftingFormulaItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns empty when the stack has no custom data, lacks the key, or holds a string that
     * ResourceLocation.tryParse rejects, so callers never receive a malformed id.
     */
    public static Optional<ResourceLocation> getRecipeId(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (data.isEmpty() || !data.contains(TAG_RECIPE)) {
            return Optional.empty();
        }
        return Optional.ofNullable(ResourceLocation.tryParse(data.copyTag().getString(TAG_RECIPE)));
    }

    public static boolean isEncoded(ItemStack stack) {
        return getRecipeId(stack).isPresent();
    }

    public static void encode(ItemStack stack, ResourceLocation recipeId) {
        // Updates the stack's custom data in place, keeping its other keys and overwriting any
        // earlier recipe id.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(TAG_RECIPE, recipeId.toString()));
    }

    public static void clear(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (data.isEmpty() || !data.contains(TAG_RECIPE)) {
            return;
        }
        // copyTag gives a detached compound, so the edit must be written back with set or remove.
        CompoundTag tag = data.copyTag();
        tag.remove(TAG_RECIPE);
        // When the recipe key was the only entry, the whole component is dropped, leaving the
        // stack with no custom data as before encoding.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only sneak-use on an encoded formula is handled; every other use passes.
        if (player.isShiftKeyDown() && isEncoded(stack)) {
            clear(stack);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Encoded stacks show the id plus the sneak-to-clear hint; blank ones show a single grey
        // line.
        getRecipeId(stack).ifPresentOrElse(recipeId -> {
            tooltip.add(Component.translatable("item.artisanworktables.crafting_formula.encoded", recipeId.toString())
                    .withStyle(ChatFormatting.GREEN));
            tooltip.add(Component.translatable("item.artisanworktables.crafting_formula.clear_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }, () -> tooltip.add(Component.translatable("item.artisanworktables.crafting_formula.blank")
                .withStyle(ChatFormatting.GRAY)));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return isEncoded(stack) || super.isFoil(stack);
    }
}
