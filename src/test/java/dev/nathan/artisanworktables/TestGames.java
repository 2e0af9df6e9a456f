package dev.nathan.artisanworktables;

import host.Launcher;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;

/** Starts the host on a game folder that holds the tests' data pack (src/test/resources/datapack) as a world data pack. */
public final class TestGames {
    private TestGames() { }

    public static Launcher.Game start(Path gameDir, Dist dist, Set<String> mods) throws IOException {
        try {
            Path source = Path.of(TestGames.class.getResource("/datapack/pack.mcmeta").toURI()).getParent();
            Path target = gameDir.resolve("datapacks/test");
            try (Stream<Path> files = Files.walk(source)) {
                for (Path file : files.toList()) {
                    Path copy = target.resolve(source.relativize(file).toString());
                    if (Files.isDirectory(file)) Files.createDirectories(copy);
                    else Files.copy(file, copy);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return Launcher.start(gameDir, dist, mods);
    }
}
