// Stand-in for Minecraft 1.21.1: the loaded names (lang files) that translatable texts resolve through.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> NAMES = new HashMap<>();

    private Language() { }

    public static void load(Map<String, String> names) { NAMES.putAll(names); }
    public static String getOrDefault(String key) { return NAMES.getOrDefault(key, key); }
}
