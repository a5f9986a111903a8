/*
 * Wires the client side: two key mappings, a post-tick handler that calls ClientSkins.tick and
 * opens a screen on key presses, and a quit hook that clears ClientSkins. It also makes an
 * optional Plasmo Voice link and registers four S2C receivers. Each receiver reads its fields from
 * the buffer at once, in fixed order, then passes only the decoded values to ctx.queue, which
 * calls the matching ClientSkins method.
 */
package dev.zentera.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.zentera.ZenteRa;
import dev.zentera.client.voice.PlasmoVoiceBridge;
import dev.zentera.net.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** Client bootstrap. All S2C handlers are normalised onto the render thread. */
public final class ZenteRaClient {
    private ZenteRaClient() {}

    public static final KeyMapping OPEN_KEY = new KeyMapping(
        "key.zentera.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.zentera");

    public static final KeyMapping QUICK_KEY = new KeyMapping(
        "key.zentera.quick", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_APOSTROPHE, "key.categories.zentera");

    public static void init() {
        KeyMappingRegistry.register(OPEN_KEY);
        KeyMappingRegistry.register(QUICK_KEY);
        ClientTickEvent.CLIENT_POST.register(client -> {
            // Runs on ticks where f_19797_ is a multiple of 40 (0, 40, 80, ...); the null check
            // comes first because the counter is read from f_91074_.
            if (client.f_91074_ != null && client.f_91074_.f_19797_ % 40 == 0) ClientSkins.tick(client);
            // Looping while m_90859_ stays true consumes every pending press in one tick. A screen
            // opens only when f_91074_ is set and f_91080_ is null, so presses counted while
            // f_91080_ is non-null are used up without opening anything.
            while (OPEN_KEY.m_90859_()) {
                if (client.f_91074_ != null && client.f_91080_ == null) {
                    client.m_91152_(new ZenteRaScreen(null));
                }
            }
            while (QUICK_KEY.m_90859_()) {
                if (client.f_91074_ != null && client.f_91080_ == null) {
                    client.m_91152_(new QuickSkinScreen());
                }
            }
        });
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> ClientSkins.clear());

        if (Platform.isModLoaded("plasmovoice")) {
            // Catching Throwable also covers linkage errors from the optional library, so a failed
            // link is only logged and the receivers below are still registered.
            try {
                PlasmoVoiceBridge.load();
            } catch (Throwable t) {
                ZenteRa.LOGGER.warn("ZenteRa: Plasmo Voice link failed", t);
            }
        }

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, Net.MANIFEST, (buf, ctx) -> {
            int n = buf.m_130242_();
            // Checks the count before allocating the list; a count of -1 or 9000 drops the whole
            // packet and queues nothing.
            if (n < 0 || n > 8192) return;
            List<ClientSkins.Manifest> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                // Java evaluates constructor arguments left to right, so the reads run in this
                // order: UUID, string of at most 64, boolean, int, string of at most 64, int.
                list.add(new ClientSkins.Manifest(buf.m_130259_(), buf.m_130136_(64), buf.readBoolean(),
                    buf.readInt(), buf.m_130136_(64), buf.readInt()));
            }
            ctx.queue(() -> ClientSkins.onManifest(list));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, Net.DATA_BEGIN, (buf, ctx) -> {
            UUID id = buf.m_130259_();
            String hash = buf.m_130136_(64);
            boolean slim = buf.readBoolean();
            int total = buf.readInt();
            // readByte sign-extends, so a byte above 127 arrives here as a negative int.
            int variant = buf.readByte();
            ctx.queue(() -> ClientSkins.onDataBegin(id, hash, slim, total, variant));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, Net.DATA_CHUNK, (buf, ctx) -> {
            UUID id = buf.m_130259_();
            int variant = buf.readByte();
            byte[] bytes = buf.m_130101_(60000);
            ctx.queue(() -> ClientSkins.onDataChunk(id, variant, bytes));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, Net.RESULT, (buf, ctx) -> {
            boolean ok = buf.readBoolean();
            String key = buf.m_130136_(128);
            ctx.queue(() -> ClientSkins.setResult(ok, key));
        });
    }
}
