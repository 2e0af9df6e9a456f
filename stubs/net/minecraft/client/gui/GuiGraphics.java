// Stand-in for Minecraft 1.21.1's renderer: records what is drawn so a run can read it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) { }
    public record Fill(int x1, int y1, int x2, int y2, int color) { }
    public record Text(String text, int x, int y, int color) { }
    public record DrawnItem(ItemStack stack, int x, int y) { }

    public final List<Blit> blits = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<String> tooltips = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();

    /**
     * Only position and size are kept; the UV offset and texture size, which Minecraft uses to
     * pick the drawn region, are ignored.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void renderTooltip(Font font, Component text, int x, int y) { tooltips.add(text.getString()); }
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { tooltips.add(stack.getHoverName().getString()); }
    public void renderItem(ItemStack stack, int x, int y) { items.add(new DrawnItem(stack, x, y)); }
    /**
     * Nothing is recorded here, while Minecraft draws the stack count and durability bar.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { }
}
