// Stand-in for Minecraft 1.21.1: a text given by a translation key and its arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, Object[] getArgs) implements ComponentContents {
    /** Fills %s and %1$s style places with the arguments, texts by their own string. */
    @Override
    public String resolve() {
        Object[] args = Arrays.stream(getArgs).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        try {
            return String.format(Language.getOrDefault(getKey), args);
        } catch (java.util.IllegalFormatException e) {
            return Language.getOrDefault(getKey);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && t.getKey.equals(getKey) && Arrays.equals(t.getArgs, getArgs); }
    @Override public int hashCode() { return getKey.hashCode(); }
}
