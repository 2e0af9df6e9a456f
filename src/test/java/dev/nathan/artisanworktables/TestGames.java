package dev.nathan.artisanworktables;

import host.Launcher;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;

/** Starts the host on a game folder that holds the tests' data pack (src/test/resources/datapack) as a world data pack. */
public final class TestGames {
    private TestGames() { }

    public static Launcher.Game start(Path gameDir, Dist dist, Set<String> mods) throws IOException {
        copy("datapack", gameDir.resolve("datapacks/test"));
        return Launcher.start(gameDir, dist, mods);
    }

    /** Copies the files of a folder in src/test/resources into the target folder. */
    public static void copy(String folder, Path target) throws IOException {
        try {
            Path source = Path.of(TestGames.class.getResource("/" + folder).toURI());
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : files.filter(Files::isRegularFile).toList()) {
                    Path copy = target.resolve(source.relativize(file).toString());
                    Files.createDirectories(copy.getParent());
                    Files.copy(file, copy);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The item under that id; a bare path is in the minecraft namespace. */
    public static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }
}
