package dev.zentera.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.architectury.platform.Platform;
import dev.zentera.ZenteRa;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/** Tiny JSON config; rewritten with sanitized values on every load. */
public final class ZenteRaConfig {
    /** Maximum skin resolution, a multiple of 64 between 64 and 4096. */
    public int maxResolution = 4096;
    /** Maximum upload size in bytes. */
    public int maxUploadBytes = 12 * 1024 * 1024;
    /** Whether skins are cached on disk. */
    public boolean diskCache = false;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ZenteRaConfig instance = new ZenteRaConfig();

    public static ZenteRaConfig get() {
        return instance;
    }

    private static Path file() {
        return Platform.getConfigFolder().resolve("zentera.json");
    }

    /** Loads the config (creating it on first run) and clamps values to sane bounds. */
    public static synchronized void load() {
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                ZenteRaConfig loaded = GSON.fromJson(reader, ZenteRaConfig.class);
                // For an empty file Gson yields null, so the current instance is kept.
                if (loaded != null) instance = loaded;
            } catch (Exception e) {
                // On a parse error the current instance is kept, and save below overwrites the bad
                // file with it.
                ZenteRa.LOGGER.warn("ZenteRa: bad config, using defaults", e);
            }
        }
        instance.sanitize();
        // Saving after sanitize writes the clamped values back to the file.
        save();
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(instance));
        } catch (IOException e) {
            ZenteRa.LOGGER.warn("ZenteRa: cannot save config", e);
        }
    }

    private void sanitize() {
        // The value is rounded down to a multiple of 64, then clamped: 1000 becomes 960, 5000
        // becomes 4096, and 10 or any negative becomes 64.
        maxResolution = Math.max(64, Math.min(4096, (maxResolution / 64) * 64));
        // The value is clamped to 1024..67108864 bytes, e.g. 100 MiB becomes 64 MiB.
        maxUploadBytes = Math.max(1024, Math.min(64 * 1024 * 1024, maxUploadBytes));
    }
}
