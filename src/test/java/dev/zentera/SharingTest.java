/*
 * Tests that a skin uploaded through the library screen reaches the integrated server and comes
 * back to the client, and that other players' skins do the same. The tests act through Game and
 * the in-process host: key and click commands on the screen, server-side uploads for extra
 * players, and joining and leaving the world. Packets and queued work only take effect on later
 * ticks, so results are checked by waiting on a condition rather than right after a call. The two
 * skin files are made once for the class, and the library is emptied before each test. Several
 * tests put the host, config or voice lists back at the end because later tests share them.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.zentera.client.ClientSkins;
import dev.zentera.client.SkinLibrary;
import dev.zentera.config.ZenteRaConfig;
import dev.zentera.net.Net;
import dev.zentera.skin.SkinPng;

import host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;

/** Skins shared through the integrated server. */
class SharingTest {
    /**
     * ME is the host's local player and the only one with a client. OTHER exists only on the
     * server, so its skin reaches this client only through what the server sends.
     */
    private static final UUID ME = ExampleHost.LOCAL_ID, OTHER = UUID.randomUUID();
    /**
     * The commands click at fixed screen coordinates, so they depend on the layout of the library
     * screen.
     */
    private static final String TILE_1 = "click 72 74", UPLOAD = "click 500 180", REMOVE = "click 500 204";
    /**
     * Set once in start and only read afterwards.
     */
    private static Path skin, open;

    @BeforeAll
    static void start() {
        Game.start();
        skin = Game.skin("mine.png", 128, 0xFF123456);
        open = Game.skin("mine_open.png", 128, 0xFF654321);
    }

    @BeforeEach
    void emptyLibrary() throws Exception {
        // Runs before each test, so skins imported by an earlier test are no longer in the
        // library.
        Game.emptyLibrary();
    }

    private static TextureManager textures() {
        return ExampleHost.mc.getTextureManager();
    }

    /** Pairs the mouth frame, then selects the skin and presses Upload; returns what the screen shows. */
    private static String uploadMine() throws Exception {
        SkinLibrary.Item it = SkinLibrary.importFile(skin);
        // The open-mouth file is imported as a mouth frame and paired with the skin's id before
        // the upload, so Upload sends both images.
        SkinLibrary.setMouth(it.id(), SkinLibrary.importMouth(open).id());
        // With no screen open, the host passes k to the key mappings, and the clicks below need
        // the screen that this opens.
        Game.run("key k");
        Game.run(TILE_1);
        // The host runs one tick after the click, so the returned text already shows the result of
        // the upload.
        return Game.run(UPLOAD);
    }

    private static ClientSkins.Skin installed(UUID id) {
        // Waits for the open-mouth texture as well, because callers read both textures.
        Game.waitFor(() -> ClientSkins.resolveById(id) != null && ClientSkins.resolveById(id).openTexture() != null);
        return ClientSkins.resolveById(id);
    }

    @Test
    void uploadInstallsTheSkinAndItsMouthFrame() throws Exception {
        assertTrue(uploadMine().contains("Upload successful!"));
        Game.run("key escape"); // the preview no longer stands in for the own skin
        ClientSkins.Skin mine = installed(ME);
        // Comparing against hashes of the raw file bytes shows that the client keeps exactly the
        // bytes that were uploaded.
        assertEquals(SkinPng.sha256(Files.readAllBytes(skin)), mine.hash());
        assertEquals(SkinPng.sha256(Files.readAllBytes(open)), mine.openHash());
        assertNotNull(textures().getTexture(mine.texture()));
        assertNotNull(textures().getTexture(mine.openTexture()));
    }

    @Test
    void uploadErrorsShowOnTheScreen() throws Exception {
        // With modded false, the host's connection acts like a server without the mod, so the
        // upload cannot start.
        ExampleHost.mc.connection.modded = false;
        assertTrue(uploadMine().contains(") This server does not\n"));
        ExampleHost.mc.connection.modded = true;
        // The config is changed in place, and load() at the end rereads it so that later tests get
        // the normal limit again.
        ZenteRaConfig.get().maxUploadBytes = 100; // the server's limit is below the skin's size
        // The skin is still selected, so pressing Upload again is enough.
        assertTrue(Game.run(UPLOAD).contains("The file is too large."));
        ZenteRaConfig.load();
    }

    @Test
    void removeMakesTheServerAndClientsForgetTheSkin() throws Exception {
        uploadMine();
        String shown = Game.run(REMOVE);
        assertTrue(shown.contains("Pick a skin"), shown); // selection cleared
        // The skin must be gone both as a resolved skin and as a known entry.
        Game.waitFor(() -> ClientSkins.resolveById(ME) == null && ClientSkins.known(ME) == null);
        ExampleHost.leave();
        ExampleHost.join();
        // Two ticks let the server's join work and the client's handling of it run.
        Game.run("tick 2");
        assertNull(ClientSkins.known(ME)); // the join manifest no longer lists it
    }

    @Test
    void otherPlayersSkinsDownloadWhileOnline() throws Exception {
        ServerPlayer other = ExampleHost.joinServer(OTHER);
        byte[] big = Files.readAllBytes(Game.noisySkin("big.png", 256)); // several 60000-byte chunks
        // Anything over 180000 bytes needs at least four 60000-byte chunks. For example, 180001
        // bytes give three full chunks plus one byte.
        assertTrue(big.length > 3 * 60000);
        // The last argument selects the image: 0 is the skin and 1 the mouth frame, as the voice
        // test and the no_skin case below show.
        Game.uploadAs(other, big, 0);
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) != null);
        ClientSkins.Skin theirs = ClientSkins.resolveById(OTHER);
        assertEquals(SkinPng.sha256(big), theirs.hash());

        ExampleHost.leaveServer(OTHER);
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) == null);
        // Once the owner leaves, the texture is also released from the texture manager.
        assertNull(textures().getTexture(theirs.texture()));
        ExampleHost.joinServer(OTHER);
        // Rejoining makes the skin download again.
        Game.waitFor(() -> ClientSkins.resolveById(OTHER) != null);
    }

    @Test
    void aSkinThatCannotBeDecodedWaitsBeforeItIsFetchedAgain() throws Exception {
        UUID broken = UUID.randomUUID();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Standard error is captured so the fetch messages can be counted. It is put back in
        // finally even if the loop throws.
        System.setErr(new PrintStream(log, true));
        try {
            // A PNG's 8-byte signature and its 25-byte IHDR chunk take 33 bytes, so 40 bytes keep
            // the header and cut off the image data.
            Game.uploadAs(ExampleHost.joinServer(broken), Arrays.copyOf(Files.readAllBytes(skin), 40), 0); // only its header is whole
            for (int i = 0; i < 120; i++) { // three of the client's skin syncs, one every 40 ticks
                ExampleHost.tick();
                Thread.sleep(5);
            }
        } finally {
            System.setErr(err);
            ExampleHost.leaveServer(broken);
        }
        // split returns two parts when the message occurs exactly once; a second fetch would give
        // three. The log is passed as the failure message.
        assertEquals(2, log.toString().split("receiving skin " + broken).length, log.toString());
    }

    @Test
    void voiceActivityOpensTheMouth() throws Exception {
        uploadMine();
        Game.run("key escape");
        ClientSkins.Skin mine = installed(ME);
        ClientActivation mic = new ClientActivation();
        // An active activation stands for the local player talking.
        mic.active = true;
        PlasmoVoiceClient.INSTANCE.activations.add(mic);
        Game.waitFor(() -> mine.current(ME).equals(mine.openTexture()));
        mic.active = false;
        // One tick after the talking stops, the mouth must still be open.
        ExampleHost.tick();
        assertEquals(mine.openTexture(), mine.current(ME)); // held open for 160 ms after the last activity
        // 200 ms is past the 160 ms hold.
        Thread.sleep(200);
        assertEquals(mine.texture(), mine.current(ME));

        ServerPlayer other = ExampleHost.joinServer(OTHER);
        Game.uploadAs(other, Files.readAllBytes(skin), 0);
        Game.uploadAs(other, Files.readAllBytes(open), 1);
        ClientSkins.Skin theirs = installed(OTHER);
        // A voice source with OTHER's id, once activated, stands for that player talking.
        ClientAudioSource<PlayerSourceInfo> voice = new ClientAudioSource<>(new PlayerSourceInfo(OTHER));
        voice.activated = true;
        PlasmoVoiceClient.INSTANCE.sources.add(voice);
        Game.waitFor(() -> theirs.current(OTHER).equals(theirs.openTexture()));
        // Another player's voice must not open the local player's mouth.
        assertEquals(mine.texture(), mine.current(ME));
        // Cleared so the next tests start with no voice activity.
        PlasmoVoiceClient.INSTANCE.sources.clear();
        PlasmoVoiceClient.INSTANCE.activations.clear();
        ExampleHost.leaveServer(OTHER);
    }

    @Test
    void leavingTheWorldClearsEveryClientSkin() throws Exception {
        uploadMine();
        Game.run("key escape");
        ClientSkins.Skin mine = installed(ME);
        // Leaving runs the quit listeners, which must drop every skin and free its textures.
        ExampleHost.leave();
        assertNull(ClientSkins.resolveById(ME));
        assertNull(ClientSkins.known(ME));
        assertNull(textures().getTexture(mine.texture()));
        assertNull(textures().getTexture(mine.openTexture()));
        // Rejoins so later tests have a world and connection.
        ExampleHost.join();
    }

    /**
     * Sends something and returns the translation key of the refusal. The serial is read before
     * sending, so a result left over from an earlier call cannot be mistaken for this one.
     */
    private static String refusal(Runnable send) {
        int serial = ClientSkins.resultSerial;
        send.run();
        Game.waitFor(() -> ClientSkins.resultSerial != serial);
        assertFalse(ClientSkins.resultOk);
        return ClientSkins.resultKey;
    }

    @Test
    void serverRefusesBadUploads() throws Exception {
        ServerPlayer me = ExampleHost.server.m_6846_().getPlayer(ME);
        // Removes any earlier skin first, so the server holds none for ME when the
        // mouth-frame-only upload is tried.
        NetworkManager.sendToServer(Net.REMOVE, Net.buf());
        byte[] png = Files.readAllBytes(skin);
        // 12 * 1024 * 1024 + 1 = 12582913 bytes, one byte past 12 MiB.
        assertEquals("zentera.error.too_large", refusal(() -> Game.uploadAs(me, new byte[12 * 1024 * 1024 + 1], 0)));
        assertEquals("zentera.error.too_large", refusal(() -> {
            FriendlyByteBuf begin = Net.buf();
            // The begin packet announces 10 bytes, but the chunk that follows carries 20, so the
            // total goes past what was announced.
            begin.writeInt(10);
            begin.writeBoolean(false);
            begin.writeByte(0);
            NetworkManager.receiveOnServer(me, Net.UPLOAD_BEGIN, begin);
            FriendlyByteBuf chunk = Net.buf();
            chunk.m_130087_(new byte[20]);
            NetworkManager.receiveOnServer(me, Net.UPLOAD_CHUNK, chunk);
        }));
        // A hundred zero bytes do not start with the PNG signature.
        assertEquals("zentera.error.not_png", refusal(() -> Game.uploadAs(me, new byte[100], 0)));
        // Every pixel is -1, opaque white, so only the 64 by 32 size can cause this refusal.
        byte[] wide = Files.readAllBytes(Game.png("wide.png", 64, 32, (x, y) -> -1));
        assertEquals("zentera.error.resolution", refusal(() -> Game.uploadAs(me, wide, 0)));
        // Index 1, a mouth frame, is refused because there is no skin to pair it with.
        assertEquals("zentera.error.no_skin", refusal(() -> Game.uploadAs(me, png, 1)));
        Game.run("tick 1");
        // None of the refused uploads may leave a skin behind for ME.
        assertNull(ClientSkins.known(ME));
    }
}
