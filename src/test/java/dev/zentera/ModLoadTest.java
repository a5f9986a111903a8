/*
 * Starts the game with out-of-range config values and a stale cache file, then checks in one test
 * what loading the mod does. The config is rewritten within limits, and the C2S receivers and key
 * mappings are registered. The join manifest clears the disabled cache, a RESULT packet reaches
 * ClientSkins, and an active voice activation opens the local player's mouth. A second test
 * reloads the config from edited values.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.zentera.client.ClientSkins;
import dev.zentera.client.MouthState;
import dev.zentera.client.ZenteRaClient;
import dev.zentera.config.ZenteRaConfig;
import dev.zentera.net.Net;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;

/** Forge constructs ZenteRaForge. */
class ModLoadTest {
    /**
     * Parses the whole file as one JSON object; BadConfigTest uses it too.
     */
    static JsonObject config(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    private static final Path FILE = Game.DIR.resolve("config/zentera.json");
    private static Path cached;
    private static JsonObject written;

    @BeforeAll
    static void load() throws Exception {
        Files.createDirectories(FILE.getParent());
        // 5000 is above the resolution cap and 10 is below the upload minimum, so loading must
        // change both.
        Files.writeString(FILE, "{\"maxResolution\": 5000, \"maxUploadBytes\": 10}");
        cached = Files.createDirectories(Game.DIR.resolve("zentera/cache")).resolve("old.png");
        Files.write(cached, new byte[] {1});
        Game.start();
        written = config(FILE);
    }

    @Test
    void loadingTheModWritesTheConfigAndRegistersEverything() {
        assertEquals(4096, written.get("maxResolution").getAsInt()); // clamped
        // 10 bytes are raised to 1024, and diskCache, which the file lacks, is written out as
        // false.
        assertEquals(1024, written.get("maxUploadBytes").getAsInt());
        assertFalse(written.get("diskCache").getAsBoolean());

        for (var id : List.of(Net.UPLOAD_BEGIN, Net.UPLOAD_CHUNK, Net.REQUEST, Net.REMOVE)) {
            assertTrue(NetworkManager.canServerReceive(id), id.toString());
        }
        // the join manifest reaches the client receiver; as the first one, it wipes the disabled disk cache
        Game.waitFor(() -> !Files.exists(cached));
        // resultSerial goes up with each received result, so waiting for one more than the current
        // value proves this packet arrived.
        int serial = ClientSkins.resultSerial;
        var result = Net.buf();
        result.writeBoolean(false);
        result.m_130070_("zentera.error.io");
        NetworkManager.sendToPlayer(ExampleHost.server.m_6846_().getPlayer(ExampleHost.LOCAL_ID), Net.RESULT, result);
        Game.waitFor(() -> ClientSkins.resultSerial == serial + 1);
        assertEquals("zentera.error.io", ClientSkins.resultKey);

        assertTrue(KeyMappingRegistry.MAPPINGS.containsAll(List.of(ZenteRaClient.OPEN_KEY, ZenteRaClient.QUICK_KEY)));

        ClientActivation mic = new ClientActivation(); // the voice addon is linked and polls
        mic.active = true;
        PlasmoVoiceClient.INSTANCE.activations.add(mic);
        Game.waitFor(() -> MouthState.isOpen(ExampleHost.LOCAL_ID));
    }

    @Test
    void configValuesAreRoundedAndCappedFromAbove() throws Exception {
        // 130 comes down to 128, a multiple of 64, and 999999999 is capped at 64 MiB, as seen in
        // the rewritten file.
        Files.writeString(FILE, "{\"maxResolution\": 130, \"maxUploadBytes\": 999999999}");
        ZenteRaConfig.load();
        assertEquals(128, ZenteRaConfig.get().maxResolution);
        assertEquals(64 * 1024 * 1024, config(FILE).get("maxUploadBytes").getAsInt());
    }
}
