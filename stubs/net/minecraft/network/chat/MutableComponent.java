// Stand-in for Minecraft 1.21.1: a text that can take a colour.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private ChatFormatting style;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override public ComponentContents getContents() { return contents; }

    public MutableComponent withStyle(ChatFormatting formatting) {
        // The style is replaced here; Minecraft merges the formatting into the existing style.
        this.style = formatting;
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof MutableComponent c && c.contents.equals(contents) && c.style == style; }
    @Override public int hashCode() { return Objects.hash(contents, style); }
    @Override public String toString() { return getString(); }
}
