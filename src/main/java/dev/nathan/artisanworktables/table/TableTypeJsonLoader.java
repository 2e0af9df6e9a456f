/*
 * Reads every .json file in one directory, in sorted path order, and registers each as a TableType
 * in TableTypeRegistry. Each file is parsed on its own, and any failure is logged and skipped, so
 * one bad file does not stop the rest. Registration replaces by id, so a later file with the same
 * id, or one matching a type already registered, overrides the earlier entry.
 */
package dev.nathan.artisanworktables.table;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.nathan.artisanworktables.ArtisanWorktablesMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class TableTypeJsonLoader {
    private static final Gson GSON = new Gson();

    private TableTypeJsonLoader() {
    }

    public static void loadAll(Path tableTypesDir) {
        // A missing directory is not an error; nothing is loaded.
        if (!Files.isDirectory(tableTypesDir)) {
            return;
        }
        try (Stream<Path> stream = Files.list(tableTypesDir)) {
            stream.filter(path -> path.toString().endsWith(".json"))
                    .sorted()
                    .forEach(TableTypeJsonLoader::loadOne);
        } catch (IOException e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed listing table types in {}", tableTypesDir, e);
        }
    }

    private static void loadOne(Path path) {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) {
                return;
            }

            // An absent enabled key means true. The id defaults to the file name without .json and
            // is lowercased by TableType, though the log line shows it as written.
            boolean enabled = !root.has("enabled") || root.get("enabled").getAsBoolean();
            String id = root.has("id") ? root.get("id").getAsString() : path.getFileName().toString().replaceFirst("\\.json$", "");
            String displayName = root.has("display_name")
                    ? root.get("display_name").getAsString()
                    : root.has("displayName") ? root.get("displayName").getAsString() : null;

            int color = parseColor(root);
            TableTypeRegistry.put(new TableType(id, displayName, color, enabled));
            ArtisanWorktablesMod.LOGGER.info("Loaded table type '{}' from {}", id, path.getFileName());
        } catch (Exception e) {
            ArtisanWorktablesMod.LOGGER.warn("Failed loading table type {}", path, e);
        }
    }

    private static int parseColor(JsonObject root) {
        if (!root.has("color")) {
            return 0xFFFFFF;
        }
        // A leading # is dropped, and masking keeps the low 24 bits, so "#FF336699" gives
        // 0x336699. Text that is not hex, or an empty string, yields white 0xFFFFFF.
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
