package dev.zentera.client;

import static dev.zentera.ZenteRa.LOGGER;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.architectury.networking.NetworkManager;
import dev.zentera.ZenteRa;
import dev.zentera.config.ZenteRaConfig;
import dev.zentera.net.Net;
import dev.zentera.skin.SkinPng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side skin store keyed by player UUID, with a separate preview skin
 * that replaces the local player's skin while set.
 */
public final class ClientSkins {
    private ClientSkins() {}

    /**
     * Closed skin texture plus an optional open-mouth texture; {@code openHash}
     * is empty when there is none. {@link #current} picks the open texture while
     * {@link MouthState} reports the player as speaking.
     */
    public record Skin(ResourceLocation texture, boolean slim, String hash,
                       ResourceLocation openTexture, String openHash) {
        public Skin(ResourceLocation texture, boolean slim, String hash) {
            this(texture, slim, hash, null, "");
        }

        public ResourceLocation current(UUID id) {
            return openTexture != null && MouthState.isOpen(id) ? openTexture : texture;
        }
    }

    public record Manifest(UUID id, String hash, boolean slim, int size,
                           String openHash, int openSize) {}

    /** variant 0 = closed skin, 1 = talking (open) skin */
    private record Key(UUID id, int variant) {}
    private record Open(ResourceLocation texture, String hash) {}

    private static final class Incoming {
        final String hash;
        final boolean slim;
        final int total;
        final ByteArrayOutputStream data;

        Incoming(String hash, boolean slim, int total) {
            this.hash = hash;
            this.slim = slim;
            this.total = total;
            // Caps the initial buffer at 1 MiB, so an announced total of up to 64 MiB is not
            // allocated up front. The buffer grows as chunks arrive.
            this.data = new ByteArrayOutputStream(Math.min(total, 1024 * 1024));
        }
    }

    private static final Map<UUID, Skin> SKINS = new HashMap<>();
    private static final Map<UUID, Manifest> KNOWN = new HashMap<>();
    private static final Map<Key, Long> PENDING = new HashMap<>();
    /**
     * tick calls sync every tick, so without this window a request would go out on every tick
     * until the reply lands.
     */
    private static final long PENDING_TIMEOUT_MS = 15_000L;

    /** disk cache lifetime: files not used for this long are pruned */
    private static final long CACHE_MAX_AGE_MS = 30L * 86_400_000L;

    /**
     * A single thread, so decodes, cache writes and pruning run one at a time in submission order.
     * It is a daemon thread so it does not hold the JVM open.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ZenteRa-decoder");
        t.setDaemon(true);
        return t;
    });

    private static boolean pruned;
    private static final Map<Key, Incoming> INCOMING = new HashMap<>();
    private static final Map<UUID, Open> OPEN_ONLY = new HashMap<>();
    private static Skin preview;
    private static boolean mixinLogged;

    /** Last result reported by the server, with a serial so the UI can notice updates. */
    public static int resultSerial;
    public static boolean resultOk;
    public static String resultKey = "";

    /** Stores a result reported by the server. */
    public static void setResult(boolean ok, String key) {
        LOGGER.info("ZenteRa: server result ok={} {}", ok, key);
        resultOk = ok;
        resultKey = key;
        resultSerial++;
    }

    public static void setPreview(Skin skin) {
        preview = skin;
    }

    /** Resolved (closed, open) texture pair, or null. */
    public static Skin resolve(AbstractClientPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (!mixinLogged) {
            mixinLogged = true;
            LOGGER.info("ZenteRa: skin mixin is active");
        }
        // The preview applies only to the local player; every other player uses the stored skin.
        if (player == mc.f_91074_ && preview != null) return preview;
        return SKINS.get(player.m_20148_());
    }

    /** Resolved pair by uuid, or null. */
    public static Skin resolveById(UUID id) {
        if (id == null) return null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && id.equals(mc.f_91074_.m_20148_()) && preview != null) return preview;
        return SKINS.get(id);
    }

    /** Manifest entry for a uuid, or null. */
    public static Manifest known(UUID id) {
        return KNOWN.get(id);
    }

    /** True for the local player and for anyone in the connection's player list. */
    private static boolean isOnline(UUID id) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && id.equals(mc.f_91074_.m_20148_())) return true;
        ClientPacketListener c = mc.m_91403_();
        return c != null && c.m_104949_(id) != null;
    }

    /** Applies manifest entries: empty hashes remove a skin, the rest are recorded and synced. */
    public static void onManifest(Collection<Manifest> entries) {
        // clear() never resets this flag, so pruning or wiping runs once per client run.
        if (!pruned) {
            pruned = true;
            // first manifest: prune the disk cache, or wipe it when caching is disabled
            DECODER.execute(ZenteRaConfig.get().diskCache ? ClientSkins::pruneCache : ClientSkins::wipeCache);
        }
        for (Manifest m : entries) {
            UUID id = m.id();
            // Non-empty hashes must have at least 8 characters, or this log line throws.
            LOGGER.info("ZenteRa: manifest {} hash={} open={} size={}",
                    id, m.hash().isEmpty() ? "(removed)" : m.hash().substring(0, 8),
                    m.openHash().isEmpty() ? "-" : m.openHash().substring(0, 8), m.size());
            if (m.hash().isEmpty()) {
                KNOWN.remove(id);
                drop(id);
                continue;
            }
            KNOWN.put(id, m);
            // Offline players are only recorded here; tick syncs them once they show up.
            if (isOnline(id)) sync(id, m);
        }
    }

    /**
     * Per-tick maintenance: syncs skins of online players and drops the
     * textures of players that are no longer online.
     */
    public static void tick(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null || KNOWN.isEmpty()) return;
        for (Manifest m : KNOWN.values()) {
            UUID id = m.id();
            if (isOnline(id)) sync(id, m);
            else if (SKINS.containsKey(id) || OPEN_ONLY.containsKey(id)) drop(id);
        }
    }

    /** Reconcile this player's closed and open skins against the manifest. */
    private static void sync(UUID id, Manifest m) {
        Skin cur = SKINS.get(id);
        if (cur == null || !cur.hash().equals(m.hash())) {
            fetch(id, 0, m.hash(), m.slim());
        } else if (cur.slim() != m.slim()) {
            // only the slim flag changed: update the entry without a download
            SKINS.put(id, new Skin(cur.texture(), m.slim(), cur.hash(), cur.openTexture(), cur.openHash()));
        }
        // Re-read because the slim-only branch may have replaced the entry.
        cur = SKINS.get(id);
        if (m.openHash().isEmpty()) {
            dropOpen(id);
        } else {
            // The open hash lives on the closed skin or, if the open variant arrived first, in
            // OPEN_ONLY.
            String have = cur != null ? cur.openHash()
                    : OPEN_ONLY.containsKey(id) ? OPEN_ONLY.get(id).hash() : "";
            if (!m.openHash().equals(have)) fetch(id, 1, m.openHash(), m.slim());
        }
    }

    private static void fetch(UUID id, int variant, String hash, boolean slim) {
        Key k = new Key(id, variant);
        long now = System.currentTimeMillis();
        Long since = PENDING.get(k);
        // Once 15 s have passed, a new request is allowed, for example after a lost reply.
        if (since != null && now - since < PENDING_TIMEOUT_MS) return;
        PENDING.put(k, now);

        // disk cache first (files are named by hash and verified on load)
        Path cached = cacheFile(hash);
        // cacheFile returns null for hashes that would leave the cache folder; those go to the
        // network.
        if (ZenteRaConfig.get().diskCache && cached != null && Files.isRegularFile(cached)) {
            decodeAsync(id, variant, hash, slim, null, cached);
        } else {
            requestNetwork(id, variant);
        }
    }

    private static void requestNetwork(UUID id, int variant) {
        FriendlyByteBuf b = Net.buf();
        b.m_130077_(id);
        b.writeByte(variant);
        NetworkManager.sendToServer(Net.REQUEST, b);
    }

    /** Starts receiving a skin; sizes outside 33 bytes to 64 MiB are rejected. */
    public static void onDataBegin(UUID id, String hash, boolean slim, int totalSize, int variant) {
        LOGGER.info("ZenteRa: receiving skin {} variant {} ({} bytes)", id, variant, totalSize);
        Key k = new Key(id, variant);
        // Out-of-range transfers get no INCOMING entry, so their chunks are ignored.
        if (totalSize < 33 || totalSize > 64 * 1024 * 1024) {
            PENDING.remove(k);
            return;
        }
        // Restarts the pending window from the start of the transfer.
        PENDING.put(k, System.currentTimeMillis());
        INCOMING.put(k, new Incoming(hash, slim, totalSize));
    }

    /** Appends a chunk; decodes once complete and discards the transfer on overflow. */
    public static void onDataChunk(UUID id, int variant, byte[] data) {
        Key k = new Key(id, variant);
        Incoming in = INCOMING.get(k);
        if (in == null) return;
        // A chunk that would pass the announced total discards the whole transfer.
        if (in.data.size() + data.length > in.total) {
            INCOMING.remove(k);
            PENDING.remove(k);
            return;
        }
        in.data.write(data, 0, data.length);
        // Decoding starts only on the exact total. A short transfer stays in INCOMING until
        // clear() or a new begin for the same key replaces it.
        if (in.data.size() == in.total) {
            INCOMING.remove(k);
            decodeAsync(id, variant, in.hash, in.slim, in.data.toByteArray(), null);
        }
    }

    /** Decodes a PNG into a texture, rejecting images larger than the GPU supports. */
    public static DynamicTexture decode(byte[] png) throws IOException {
        NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(png));
        // Rejects images the GPU cannot hold and closes the image before throwing, so its native
        // memory is not leaked.
        int max = RenderSystem.maxSupportedTextureSize();
        if (img.m_84982_() > max || img.m_85084_() > max) {
            img.close();
            throw new IOException("zentera.error.gpu");
        }
        return new DynamicTexture(img);
    }

    private static void decodeAsync(UUID id, int variant, String hash, boolean slim,
                                    byte[] memory, Path cached) {
        Minecraft mc = Minecraft.m_91087_();
        // Queried before the hand-off so the decoder task makes no render-system call.
        int max = RenderSystem.maxSupportedTextureSize();
        DECODER.execute(() -> {
            NativeImage img = null;
            try {
                byte[] data = memory != null ? memory : Files.readAllBytes(cached);
                // Both network and disk data are checked against the hash. Cache files are named
                // by hash, so a corrupted file fails here.
                if (!SkinPng.sha256(data).equals(hash)) {
                    throw new IOException("hash mismatch");
                }
                img = NativeImage.m_85058_(new ByteArrayInputStream(data));
                if (img.m_84982_() > max || img.m_85084_() > max) {
                    throw new IOException("texture too large for GPU");
                }
                // Only network data is written to the cache. Cache hits get a fresh mtime so
                // pruning treats them as recently used.
                if (cached == null) {
                    if (ZenteRaConfig.get().diskCache) writeCache(hash, data);
                } else {
                    touch(cached);
                }
            } catch (Exception e) {
                LOGGER.warn("ZenteRa: cannot load skin {} variant {}: {}", id, variant, e.getMessage());
                if (img != null) img.close();
                img = null;
            }
            NativeImage fin = img;
            // A null image means failure. The decoder task reads none of the maps; installing
            // happens through mc.execute.
            mc.execute(() -> finishInstall(id, variant, hash, slim, fin, cached));
        });
    }

    private static void finishInstall(UUID id, int variant, String hash, boolean slim,
                                      NativeImage img, Path cached) {
        Key k = new Key(id, variant);
        PENDING.remove(k);
        Manifest m = KNOWN.get(id);
        // stale if the manifest changed or the player went offline while decoding
        boolean current = m != null && hash.equals(variant == 1 ? m.openHash() : m.hash())
                && isOnline(id);
        if (img == null) {
            // On the network retry cached is null, so a second failure cannot delete and retry
            // again.
            if (cached != null && current) { // corrupt disk entry: one network retry
                try { Files.deleteIfExists(cached); } catch (IOException ignored) {}
                PENDING.put(k, System.currentTimeMillis());
                requestNetwork(id, variant);
            } else if (current) { // a download that failed is asked for again only after the pending timeout
                PENDING.put(k, System.currentTimeMillis());
            }
            return;
        }
        if (!current) { img.close(); return; }
        slim = m.slim(); // use the slim flag of the latest manifest
        Minecraft mc = Minecraft.m_91087_();
        DynamicTexture tex = new DynamicTexture(img);
        // The location comes from the first 16 hash characters, so hashes must be at least that
        // long.
        String name = (variant == 1 ? "open_" : "") + hash.substring(0, 16);
        ResourceLocation rl = new ResourceLocation(ZenteRa.MOD_ID, "skin/" + id + "/" + name);
        mc.m_91097_().m_118495_(rl, tex);

        Skin old = SKINS.get(id);
        if (variant == 0) {
            // A closed skin that arrives takes over any open texture waiting in OPEN_ONLY.
            Open carried = OPEN_ONLY.remove(id);
            ResourceLocation openTex = old != null ? old.openTexture()
                    : carried != null ? carried.texture() : null;
            String openHash = old != null ? old.openHash()
                    : carried != null ? carried.hash() : "";
            SKINS.put(id, new Skin(rl, slim, hash, openTex, openHash));
            // The old texture is released only when its location differs, since the new one was
            // just registered under rl.
            if (old != null && !old.texture().equals(rl)) mc.m_91097_().m_118513_(old.texture());
        } else if (old != null) { // open variant: attach to the existing closed skin
            SKINS.put(id, new Skin(old.texture(), old.slim(), old.hash(), rl, hash));
            if (old.openTexture() != null && !old.openTexture().equals(rl)) {
                mc.m_91097_().m_118513_(old.openTexture());
            }
        } else {
            // The open variant arrived before the closed one and waits here until the closed
            // variant installs.
            Open prev = OPEN_ONLY.put(id, new Open(rl, hash));
            if (prev != null && !prev.texture().equals(rl)) mc.m_91097_().m_118513_(prev.texture());
        }
        LOGGER.info("ZenteRa: installed skin {} variant {} as {}", id, variant, rl);
    }

    /** Drop only the talking skin, keeping the closed one. */
    private static void dropOpen(UUID id) {
        Minecraft mc = Minecraft.m_91087_();
        Open o = OPEN_ONLY.remove(id);
        if (o != null) mc.m_91097_().m_118513_(o.texture());
        Skin cur = SKINS.get(id);
        if (cur != null && cur.openTexture() != null) {
            SKINS.put(id, new Skin(cur.texture(), cur.slim(), cur.hash(), null, ""));
            mc.m_91097_().m_118513_(cur.openTexture());
        }
    }

    private static void drop(UUID id) {
        Minecraft mc = Minecraft.m_91087_();
        dropOpen(id);
        Skin old = SKINS.remove(id);
        if (old != null) mc.m_91097_().m_118513_(old.texture());
    }

    /**
     * Releases every owned texture and resets all state except the prune flag. The preview
     * reference is dropped without releasing its texture.
     */
    public static void clear() {
        Minecraft mc = Minecraft.m_91087_();
        for (Skin s : SKINS.values()) {
            mc.m_91097_().m_118513_(s.texture());
            if (s.openTexture() != null) mc.m_91097_().m_118513_(s.openTexture());
        }
        for (Open o : OPEN_ONLY.values()) mc.m_91097_().m_118513_(o.texture());
        SKINS.clear();
        OPEN_ONLY.clear();
        KNOWN.clear();
        PENDING.clear();
        INCOMING.clear();
        preview = null;
        MouthState.clear();
    }

    // ── disk cache ──────────────────────────────────────────────────

    /** Cache file for a hash, or null when the name would not stay directly inside the cache folder. */
    private static Path cacheFile(String hash) {
        Path dir = Minecraft.m_91087_().f_91069_.toPath()
                .resolve("zentera").resolve("cache").normalize();
        Path f = dir.resolve(hash + ".png").normalize();
        // For example, "../x" normalizes outside the folder, and "a/b" has parent cache/a; both
        // return null.
        if (!dir.equals(f.getParent())) return null;
        return f;
    }

    private static void touch(Path file) {
        try {
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis()));
        } catch (IOException ignored) {
        }
    }

    /** LRU-by-mtime pruning of entries not used within {@link #CACHE_MAX_AGE_MS}. */
    private static void pruneCache() {
        try {
            Path dir = Minecraft.m_91087_().f_91069_.toPath().resolve("zentera").resolve("cache");
            if (!Files.isDirectory(dir)) return;
            long limit = System.currentTimeMillis() - CACHE_MAX_AGE_MS;
            try (Stream<Path> s = Files.list(dir)) {
                // Only .png files are pruned, while wipeCache deletes every entry. Deletion
                // failures, such as non-empty directories, are ignored.
                s.filter(p -> p.getFileName().toString().endsWith(".png")).forEach(p -> {
                    try {
                        if (Files.getLastModifiedTime(p).toMillis() < limit) Files.deleteIfExists(p);
                    } catch (IOException ignored) {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /** Deletes every cached file; used when the disk cache is disabled. */
    private static void wipeCache() {
        try {
            Path dir = Minecraft.m_91087_().f_91069_.toPath().resolve("zentera").resolve("cache");
            if (!Files.isDirectory(dir)) return;
            try (Stream<Path> s = Files.list(dir)) {
                s.forEach(p -> {
                    try {
                        Files.deleteIfExists(p);
                    } catch (IOException ignored) {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the decoder thread, so it never interleaves with pruning or wiping. Write failures
     * only skip caching.
     */
    private static void writeCache(String hash, byte[] png) {
        try {
            Path f = cacheFile(hash);
            if (f == null) return;
            Files.createDirectories(f.getParent());
            Files.write(f, png);
        } catch (IOException ignored) {
        }
    }
}
