/*
 * Follows one client with diskCache on through the cache's whole life. Old files are pruned at
 * startup, and a skin uploaded by a second player is cached under its SHA-256 name. It is then
 * loaded back while requests cannot reach the server, and fetched again after its file is damaged.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zentera.client.ClientSkins;
import dev.zentera.skin.SkinPng;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** With diskCache on, skins load from the hash-named cache, which is checked and pruned. */
class CacheTest {
    /**
     * A second player, joined through ExampleHost.joinServer, who uploads the skin the client must
     * cache.
     */
    private static final UUID OTHER = UUID.randomUUID();

    @Test
    void skinsComeFromTheCheckedCacheAndOldFilesArePruned() throws Exception {
        Files.createDirectories(Game.DIR.resolve("config"));
        Files.writeString(Game.DIR.resolve("config/zentera.json"), "{\"diskCache\": true}");
        Path cache = Files.createDirectories(Game.DIR.resolve("zentera/cache"));
        // Both files hold one byte and neither is a valid PNG, so which one survives depends on
        // its age; old is set 31 days back.
        Path old = Files.write(cache.resolve("old.png"), new byte[] {1}), recent = Files.write(cache.resolve("recent.png"), new byte[] {1});
        Files.setLastModifiedTime(old, FileTime.fromMillis(System.currentTimeMillis() - 31L * 86_400_000L));
        Game.start();
        Game.waitFor(() -> !Files.exists(old)); // pruned on the first manifest
        assertTrue(Files.exists(recent));

        byte[] png = Files.readAllBytes(Game.skin("cached.png", 64, 0xFF445566));
        Path file = cache.resolve(SkinPng.sha256(png) + ".png");
        // Uploads as OTHER with variant 0, the base skin, through the server's own receivers.
        Game.uploadAs(ExampleHost.joinServer(OTHER), png, 0);
        // Both must hold: the client knows OTHER's skin, and it has written the skin to the cache
        // file named by its hash.
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) != null && Files.exists(file));

        ExampleHost.leave();
        ExampleHost.join();
        ExampleHost.mc.connection.modded = false; // no request can reach the server now
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) != null);
        ExampleHost.mc.connection.modded = true;

        Files.write(file, new byte[] {1, 2, 3}); // a damaged cache entry is fetched again
        ExampleHost.leave();
        ExampleHost.join();
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) != null);
        // The refetched bytes overwrite the damaged entry with the original PNG.
        assertArrayEquals(png, Files.readAllBytes(file));
    }
}
