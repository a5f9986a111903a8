/*
 * Keeps each player's uploaded skin and its optional open-mouth frame in memory and serves them to
 * clients. An upload is one UPLOAD_BEGIN followed by UPLOAD_CHUNK packets: begin must come first,
 * chunks append until the declared size is reached, and then the PNG is validated, hashed and
 * stored. Each stored change goes out to all players as a one-entry MANIFEST, and a joining player
 * gets the full manifest. Clients fetch the bytes with REQUEST, which is answered by DATA_BEGIN
 * and a stream of DATA_CHUNK packets. Refusals, completed uploads and removals are answered to the
 * sender with a RESULT carrying a translation key.
 */
package dev.zentera.server;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.zentera.config.ZenteRaConfig;
import dev.zentera.net.Net;
import dev.zentera.skin.SkinPng;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server half of the skin protocol. Skins are kept per player for the server's run and
 * shared with every player through the manifest. All work runs on the server thread.
 */
public final class ServerNet {
    private ServerNet() {}

    /**
     * hash is SkinPng.sha256 of data, computed once when the upload completes.
     */
    private record Frame(String hash, byte[] data) {}

    /** A player's skin, and the open-mouth frame of that skin or null. */
    private record Stored(Frame skin, boolean slim, Frame open) {}

    /**
     * size is the byte count promised by UPLOAD_BEGIN; data grows with each chunk, and the upload
     * finishes exactly when it reaches size.
     */
    private record Upload(int size, boolean slim, int variant, ByteArrayOutputStream data) {}

    private static final Map<UUID, Stored> SKINS = new HashMap<>();
    /**
     * Holds at most one pending upload per player, because a new UPLOAD_BEGIN replaces the old
     * one.
     */
    private static final Map<UUID, Upload> UPLOADS = new HashMap<>();

    public static void register() {
        // Each receiver reads its fields at once and queues only plain values. That way begin,
        // chunk, sendSkin and remove run later on the server thread without touching the packet
        // buffer.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, Net.UPLOAD_BEGIN, (buf, ctx) -> {
            int size = buf.readInt();
            boolean slim = buf.readBoolean();
            int variant = buf.readByte();
            ServerPlayer p = (ServerPlayer) ctx.getPlayer();
            ctx.queue(() -> begin(p, size, slim, variant));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, Net.UPLOAD_CHUNK, (buf, ctx) -> {
            // The 30000 passed here matches the chunk limit in Net's protocol notes.
            byte[] bytes = buf.m_130101_(30000);
            ServerPlayer p = (ServerPlayer) ctx.getPlayer();
            ctx.queue(() -> chunk(p, bytes));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, Net.REQUEST, (buf, ctx) -> {
            UUID id = buf.m_130259_();
            int variant = buf.readByte();
            ServerPlayer p = (ServerPlayer) ctx.getPlayer();
            ctx.queue(() -> sendSkin(p, id, variant));
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, Net.REMOVE, (buf, ctx) -> {
            ServerPlayer p = (ServerPlayer) ctx.getPlayer();
            ctx.queue(() -> remove(p));
        });
        PlayerEvent.PLAYER_JOIN.register(player -> {
            List<UUID> all = new ArrayList<>(SKINS.keySet());
            // The i == 0 test sends one manifest even when no skins exist, so a joiner always gets
            // at least one. Larger sets are split into 8192-entry pieces; 20000 ids, for example,
            // go out as 8192, 8192 and 3616.
            for (int i = 0; i == 0 || i < all.size(); i += 8192) {
                NetworkManager.sendToPlayer(player, Net.MANIFEST, manifest(all.subList(i, Math.min(all.size(), i + 8192))));
            }
        });
    }

    private static void begin(ServerPlayer p, int size, boolean slim, int variant) {
        UUID id = p.m_20148_();
        // A zero, negative or oversized size drops any upload already in progress and reports
        // too_large. Any other size replaces an earlier upload, which restarts from empty.
        if (size <= 0 || size > ZenteRaConfig.get().maxUploadBytes) {
            UPLOADS.remove(id);
            result(p, false, "zentera.error.too_large");
            return;
        }
        // The buffer is presized to the declared size, which the check above keeps within
        // maxUploadBytes.
        UPLOADS.put(id, new Upload(size, slim, variant, new ByteArrayOutputStream(size)));
    }

    private static void chunk(ServerPlayer p, byte[] bytes) {
        UUID id = p.m_20148_();
        Upload u = UPLOADS.get(id);
        // Chunks with no upload begun, or arriving after the upload was dropped, are ignored
        // without a reply.
        if (u == null) return;
        // A chunk that would pass the declared size cancels the whole upload. For example, with
        // size 50000 and 30000 already held, a further 30000-byte chunk is refused.
        if (u.data().size() + bytes.length > u.size()) {
            UPLOADS.remove(id);
            result(p, false, "zentera.error.too_large");
            return;
        }
        u.data().write(bytes, 0, bytes.length);
        // Only the chunk that makes the total equal size goes on. For example, 70000 bytes arrive
        // as 30000, 30000 and 10000, and the third chunk completes the upload.
        if (u.data().size() < u.size()) return;
        // The upload is removed before validation, so a refused PNG needs a fresh UPLOAD_BEGIN.
        UPLOADS.remove(id);
        byte[] data = u.data().toByteArray();
        String err = SkinPng.validate(data, ZenteRaConfig.get().maxResolution);
        if (err != null) {
            result(p, false, err);
            return;
        }
        Frame frame = new Frame(SkinPng.sha256(data), data);
        // Variant 0 stores a new skin. Any other variant is treated as the open-mouth frame: it
        // needs a stored skin, keeps that skin and its slim flag, and ignores the upload's own
        // slim flag.
        if (u.variant() == 0) {
            SKINS.put(id, new Stored(frame, u.slim(), null)); // a new skin drops the old open frame
        } else {
            Stored cur = SKINS.get(id);
            if (cur == null) {
                result(p, false, "zentera.error.no_skin");
                return;
            }
            SKINS.put(id, new Stored(cur.skin(), cur.slim(), frame));
        }
        // The sender gets its result first, and only then is the new manifest entry announced.
        result(p, true, "zentera.status.uploaded");
        announce(p);
    }

    private static void remove(ServerPlayer p) {
        UUID id = p.m_20148_();
        SKINS.remove(id);
        UPLOADS.remove(id);
        // With the entry gone, the announced manifest entry carries the empty hash that stands for
        // a removed skin.
        announce(p);
        result(p, true, "zentera.status.removed");
    }

    /** DATA_BEGIN, then the asked frame in chunks of at most 60000 bytes. */
    private static void sendSkin(ServerPlayer p, UUID id, int variant) {
        Stored s = SKINS.get(id);
        // Variant 1 asks for the open-mouth frame and any other value asks for the skin. An
        // unknown player or a missing frame gets no reply at all.
        Frame f = s == null ? null : variant == 1 ? s.open() : s.skin();
        if (f == null) return;
        FriendlyByteBuf begin = Net.buf();
        begin.m_130077_(id);
        begin.m_130070_(f.hash());
        begin.writeBoolean(s.slim());
        // The frame's full length, which the chunks sent below add up to exactly.
        begin.writeInt(f.data().length);
        begin.writeByte(variant);
        NetworkManager.sendToPlayer(p, Net.DATA_BEGIN, begin);
        // Each chunk is tagged with the id and variant; 130000 bytes, for example, go as chunks of
        // 60000, 60000 and 10000.
        for (int off = 0; off < f.data().length; off += 60000) {
            FriendlyByteBuf chunk = Net.buf();
            chunk.m_130077_(id);
            chunk.writeByte(variant);
            chunk.m_130087_(Arrays.copyOfRange(f.data(), off, Math.min(f.data().length, off + 60000)));
            NetworkManager.sendToPlayer(p, Net.DATA_CHUNK, chunk);
        }
    }

    /** Manifest entries; a player without a skin gets an empty hash ("removed"). */
    private static FriendlyByteBuf manifest(List<UUID> ids) {
        FriendlyByteBuf b = Net.buf();
        // A var-int count comes first, then one entry per id. A stored skin without an open frame
        // still gets an empty open hash and an open size of 0.
        b.m_130130_(ids.size());
        for (UUID id : ids) {
            Stored s = SKINS.get(id);
            b.m_130077_(id);
            b.m_130070_(s == null ? "" : s.skin().hash());
            b.writeBoolean(s != null && s.slim());
            b.writeInt(s == null ? 0 : s.skin().data().length);
            b.m_130070_(s == null || s.open() == null ? "" : s.open().hash());
            b.writeInt(s == null || s.open() == null ? 0 : s.open().data().length);
        }
        return b;
    }

    /** Sends every player the manifest entry of this player's skin. */
    private static void announce(ServerPlayer p) {
        NetworkManager.sendToPlayers(p.f_8924_.m_6846_().m_11314_(), Net.MANIFEST, manifest(List.of(p.m_20148_())));
    }

    private static void result(ServerPlayer p, boolean ok, String key) {
        FriendlyByteBuf b = Net.buf();
        b.writeBoolean(ok);
        b.m_130070_(key);
        NetworkManager.sendToPlayer(p, Net.RESULT, b);
    }
}
