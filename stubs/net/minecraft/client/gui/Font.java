// Stand-in for Minecraft 1.21.1: the text font; six pixels a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }
}
