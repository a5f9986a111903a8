/*
 * Writes broken JSON into the config file before the game starts, then reads the file back. The
 * rewritten file must hold the default limits: 4096 pixels and 12 MiB.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** A config file that is not JSON is rewritten with the defaults. */
class BadConfigTest {
    @Test
    void badJsonGivesTheDefaults() throws Exception {
        // The file is written before Game.start so the mod finds it while loading.
        Path file = Files.createDirectories(Game.DIR.resolve("config")).resolve("zentera.json");
        Files.writeString(file, "{ not json");
        Game.start();
        JsonObject cfg = ModLoadTest.config(file);
        assertEquals(4096, cfg.get("maxResolution").getAsInt());
        assertEquals(12 * 1024 * 1024, cfg.get("maxUploadBytes").getAsInt());
    }
}
