// Stand-in for Minecraft 1.21.1: a text shown to a player.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    /**
     * Resolves only its own contents here; the game's getString also appends sibling texts.
     */
    default String getString() { return getContents().resolve(); }

    static MutableComponent literal(String text) {
        return new MutableComponent(new Literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    record Literal(String text) implements ComponentContents {
        @Override public String resolve() { return text; }
    }
}
