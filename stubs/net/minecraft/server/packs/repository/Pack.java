// Stand-in for Minecraft 1.21.1: an offered pack; made only when its pack.mcmeta reads.
package net.minecraft.server.packs.repository;

import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

import org.jetbrains.annotations.Nullable;

public record Pack(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig,
                   String description, int packFormat) {
    public enum Position { TOP, BOTTOM }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }

    public String getId() { return location.id(); }
    public PackResources open() { return resources.openPrimary(location); }

    /** Null when pack.mcmeta is missing or has no pack section. */
    @Nullable
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig config) {
        try {
            JsonObject pack = JsonParser.parseString(Files.readString(resources.openPrimary(location).root().resolve("pack.mcmeta")))
                    .getAsJsonObject().getAsJsonObject("pack");
            // A description written as a JSON text object makes getAsString throw, so this stub
            // returns null where Minecraft reads the description as a text component.
            return new Pack(location, resources, type, config, pack.get("description").getAsString(), pack.get("pack_format").getAsInt());
        } catch (Exception e) {
            return null;
        }
    }
}
