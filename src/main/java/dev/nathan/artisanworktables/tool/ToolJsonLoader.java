package dev.nathan.artisanworktables.tool;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.nathan.artisanworktables.ArtisanWorktablesMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public final class ToolJsonLoader {
    private static final Gson GSON = new Gson();

    private ToolJsonLoader() {
    }

    public static void loadAll(Path rootDir) {
        if (!Files.isDirectory(rootDir)) {
            return;
        }
        // Order matters: loadControl looks materials up by id, so they must already be registered;
        // run before it, disable_materials would find nothing to disable.
        loadMaterials(rootDir.resolve("materials"));
        loadToolTypes(rootDir.resolve("tool_types"));
        loadControl(rootDir.resolve("tools.json"));
    }

    private static void loadControl(Path path) {
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return;
            }
            if (root.has("enabled_tool_types")) {
                // The list replaces any earlier filter outright. An empty array clears it, which
                // ToolMaterialRegistry treats as allowing every tool type.
                Set<String> types = new LinkedHashSet<>();
                for (JsonElement element : root.getAsJsonArray("enabled_tool_types")) {
                    types.add(element.getAsString().toLowerCase());
                }
                ToolMaterialRegistry.setGlobalToolTypeFilter(types);
            }
            if (root.has("disable_materials")) {
                // ToolMaterial has no setters, so disabling builds a copy with enabled set to
                // false and re-puts it under the same id. Names that match no registered material
                // are ignored.
                for (JsonElement element : root.getAsJsonArray("disable_materials")) {
                    ToolMaterialRegistry.get(element.getAsString().toLowerCase())
                            .ifPresent(material -> ToolMaterialRegistry.put(new ToolMaterial(
                                    material.id(),
                                    material.displayName(),
                                    material.ingredient(),
                                    material.durability(),
                                    material.color(),
                                    false,
                                    material.toolTypes())));
                }
            }
        } catch (Exception e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed loading {}", path, e);
        }
    }

    private static void loadMaterials(Path dir) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(path -> path.toString().endsWith(".json"))
                    .sorted()
                    .forEach(ToolJsonLoader::loadMaterial);
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed listing materials in {}", dir, e);
        }
    }

    private static void loadMaterial(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return;
            }

            boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
            // Unlike table and tool type loading, the id is lowercased here, before it feeds the
            // default ingredient tag.
            String id = (root.has("id") ? root.get("id").getAsString() : path.getFileName().toString().replaceFirst("\\.json$", "")).toLowerCase();
            String displayName = firstString(root, null, "display_name", "displayName");

            // The ingredient comes from "ingredient", else the ingot tag for the id. The boolean
            // flags then override it, and gem is checked last, so id "ruby" with both ingot and
            // gem true gets "#c:gems/ruby".
            String ingredient = firstString(root, "#c:ingots/" + id, "ingredient");
            if (root.has("ingot") && root.get("ingot").getAsBoolean()) {
                ingredient = "#c:ingots/" + id;
            }
            if (root.has("gem") && root.get("gem").getAsBoolean()) {
                ingredient = "#c:gems/" + id;
            }

            // durability wins over maxUses, else 250 is used; ToolMaterial raises any value below
            // 1 to 1.
            int durability = root.has("durability") ? root.get("durability").getAsInt()
                    : root.has("maxUses") ? root.get("maxUses").getAsInt() : 250;
            int color = parseColor(root);
            // Entries from both tools and tool_types are merged; an empty result lets the material
            // make every tool type.
            Set<String> toolTypes = readStringSet(root, "tools", "tool_types");

            ToolMaterialRegistry.put(new ToolMaterial(id, displayName, ingredient, durability, color, enabled, toolTypes));
            ArtisanWorktablesMod.LOGGER.info("Loaded tool material '{}' from {}", id, path.getFileName());
        } catch (Exception e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed loading tool material {}", path, e);
        }
    }

    private static void loadToolTypes(Path dir) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(path -> path.toString().endsWith(".json"))
                    .sorted()
                    .forEach(ToolJsonLoader::loadToolType);
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed listing tool types in {}", dir, e);
        }
    }

    private static void loadToolType(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return;
            }

            boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
            String id = root.has("id") ? root.get("id").getAsString() : path.getFileName().toString().replaceFirst("\\.json$", "");
            String displayName = firstString(root, null, "display_name", "displayName");
            // This default pattern is used when the file has no pattern array; a pattern key
            // holding anything else is ignored.
            List<String> pattern = List.of("  M", " S ", "S  ");
            if (root.has("pattern") && root.get("pattern").isJsonArray()) {
                pattern = root.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
            }
            // Only the first character is used; an empty string throws, and the catch below skips
            // the file.
            char materialChar = root.has("material_char") ? root.get("material_char").getAsString().charAt(0) : 'M';

            ToolTypeRegistry.put(new ToolType(id, displayName, pattern, materialChar, enabled));
            ArtisanWorktablesMod.LOGGER.info("Loaded tool type '{}' from {}", id, path.getFileName());
        } catch (Exception e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed loading tool type {}", path, e);
        }
    }

    /**
     * Collects the entries of each listed key that holds an array, lowercased and deduplicated in
     * first-seen order; keys whose values are not arrays are ignored. An element that cannot be
     * read as a string throws, which the caller's catch turns into a skipped file.
     */
    private static Set<String> readStringSet(JsonObject root, String... keys) {
        Set<String> out = new LinkedHashSet<>();
        for (String key : keys) {
            if (root.has(key) && root.get(key).isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray(key)) {
                    out.add(element.getAsString().toLowerCase());
                }
            }
        }
        return out;
    }

    /**
     * Returns the first key that is present and not JSON null, so display_name beats displayName.
     * When no key qualifies, the fallback is returned, which may be null.
     */
    private static String firstString(JsonObject root, String fallback, String... keys) {
        for (String key : keys) {
            if (root.has(key) && !root.get(key).isJsonNull()) {
                return root.get(key).getAsString();
            }
        }
        return fallback;
    }

    /**
     * Follows the same rules as the table type loader: a leading # is dropped, the low 24 bits are
     * kept, and anything unparsable yields white 0xFFFFFF.
     */
    private static int parseColor(JsonObject root) {
        if (!root.has("color")) {
            return 0xFFFFFF;
        }
        String hex = root.get("color").getAsString().trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            return (int) (Long.parseLong(hex, 16) & 0xFFFFFFL);
        } catch (NumberFormatException ignored) {
            return 0xFFFFFF;
        }
    }
}
