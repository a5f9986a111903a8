/*
 * Keeps a skin library on disk under the game directory's zentera/library folder, where each entry
 * is a PNG, a JSON metadata file and a generated thumbnail that share one id taken from the first
 * 12 characters of the content's SHA-256. Nothing is cached in memory: every listing rescans the
 * folder, and readItem turns each JSON plus its PNG header into an Item. Imports validate the
 * file, then write only the pieces that are missing. setSlim and setMouth rewrite the JSON in
 * place, and releaseMouth deletes a hidden entry once no other skin points at it. stamp() gives
 * callers a cheap value to poll for changes.
 */
package dev.zentera.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import dev.zentera.ZenteRa;
import dev.zentera.config.ZenteRaConfig;
import dev.zentera.skin.SkinPng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

/**
 * Local skin library in the game directory:
 * {@code zentera/library/<id>.png} + {@code <id>.json}.
 * The id is a shortened SHA-256: identical PNGs dedupe automatically.
 */
public final class SkinLibrary {

    private SkinLibrary() {
    }

    /**
     * size is the PNG width read from its header, bytes is the PNG file size, added is epoch
     * milliseconds from the JSON (0 if absent), and mouth is another entry's id or null.
     */
    public record Item(String id, String name, int size, long bytes, boolean slim,
                       long added, Path png, Path thumb, String mouth, boolean hidden) {
    }

    /** Import error carrying a translation key. */
    public static final class ImportException extends Exception {
        /**
         * The translation key, also passed as the exception message.
         */
        public final String key;

        public ImportException(String key) {
            super(key);
            this.key = key;
        }
    }

    private static final Gson GSON = new Gson();

    /**
     * Resolved against the current game directory on every call and not created here; importFile
     * is the method that creates it.
     */
    private static Path dir() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("zentera").resolve("library");
    }

    /** A cheap "version stamp" to poll for changes. */
    public static long stamp() {
        // Returns 0 when the folder is missing or unreadable, so a caller holding an older stamp
        // sees a change once the folder appears.
        try {
            Path d = dir();
            return Files.isDirectory(d) ? Files.getLastModifiedTime(d).toMillis() : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** The visible library (hidden entries are left out). */
    public static List<Item> list() {
        List<Item> out = new ArrayList<>();
        for (Item it : listAll()) {
            if (!it.hidden()) {
                out.add(it);
            }
        }
        return out;
    }

    /** The entire library, including hidden entries. */
    public static List<Item> listAll() {
        List<Item> out = new ArrayList<>();
        Path d = dir();
        // A missing folder gives an empty list rather than an exception.
        if (!Files.isDirectory(d)) {
            return out;
        }
        // Entries are driven by .json files, so a PNG with no JSON is never listed. Any exception
        // from one entry is logged and only that entry is skipped; a failure listing the folder
        // itself is swallowed and returns what was gathered so far.
        try (Stream<Path> s = Files.list(d)) {
            s.filter(p -> p.getFileName().toString().endsWith(".json")).forEach(p -> {
                try {
                    Item it = readItem(p);
                    if (it != null) {
                        out.add(it);
                    }
                } catch (Exception e) {
                    ZenteRa.LOGGER.warn("ZenteRa: bad library entry {}", p, e);
                }
            });
        } catch (IOException ignored) {
        }
        // Newest first; entries with no "added" value count as 0 and sort last.
        out.sort(Comparator.comparingLong(Item::added).reversed());
        return out;
    }

    private static Item readItem(Path json) throws IOException {
        String n = json.getFileName().toString();
        // Drops the 5-character ".json" suffix, so "a1b2c3d4e5f6.json" gives the id
        // "a1b2c3d4e5f6".
        String id = n.substring(0, n.length() - 5);
        Path d = dir();
        Path png = d.resolve(id + ".png");
        // Metadata without its PNG is skipped silently (null), not logged.
        if (!Files.isRegularFile(png)) {
            return null;
        }
        // The first 33 bytes are enough for SkinPng.readInfo to read the image header.
        byte[] head = new byte[33];
        try (InputStream in = Files.newInputStream(png)) {
            // A PNG shorter than the header is treated as unusable.
            if (in.readNBytes(head, 0, 33) < 33) {
                return null;
            }
        }
        SkinPng.Info info = SkinPng.readInfo(head);
        if (info == null) {
            return null;
        }
        JsonObject o = GSON.fromJson(Files.readString(json), JsonObject.class);
        Path thumb = d.resolve(id + ".t64.png");
        // Thumbnails are rebuilt lazily while listing; a failure is ignored, so the Item can carry
        // a thumb path that does not exist.
        if (!Files.isRegularFile(thumb)) {
            try {
                makeThumb(Files.readAllBytes(png), thumb);
            } catch (IOException ignored) {
            }
        }
        // Defaults for absent keys: the name falls back to the id, slim and hidden are false,
        // added is 0 and mouth is null.
        return new Item(id, o.has("name") ? o.get("name").getAsString() : id,
            info.width(), Files.size(png),
            o.has("slim") && o.get("slim").getAsBoolean(),
            o.has("added") ? o.get("added").getAsLong() : 0,
            png, thumb, o.has("mouth") ? o.get("mouth").getAsString() : null,
            o.has("hidden") && o.get("hidden").getAsBoolean());
    }

    /**
     * Imports a PNG file into the library; the id is derived from the content hash,
     * so identical files share one entry. PNG, JSON and thumbnail are only written
     * when they don't exist yet.
     */
    public static Item importFile(Path src) throws ImportException, IOException {
        return importFile(src, false);
    }

    /** Adds a skin to the library as hidden: it is not shown by {@link #list()}. */
    public static Item importMouth(Path src) throws ImportException, IOException {
        return importFile(src, true);
    }

    private static Item importFile(Path src, boolean hidden) throws ImportException, IOException {
        ZenteRaConfig cfg = ZenteRaConfig.get();
        // Checked before reading, so an oversized file is never loaded into memory.
        if (Files.size(src) > cfg.maxUploadBytes) {
            throw new ImportException("zentera.error.too_large");
        }
        byte[] d = Files.readAllBytes(src);
        String err = SkinPng.validate(d, cfg.maxResolution);
        if (err != null) {
            throw new ImportException(err);
        }
        // Identical bytes map to the same id. Re-importing such a file keeps the existing JSON, so
        // its name, added time and hidden flag stay as they were, even if this call asked for a
        // different hidden value.
        String id = SkinPng.sha256(d).substring(0, 12);
        Path dir = dir();
        Files.createDirectories(dir);
        Path png = dir.resolve(id + ".png");
        Path json = dir.resolve(id + ".json");
        if (!Files.isRegularFile(png)) {
            Files.write(png, d);
        }
        if (!Files.isRegularFile(json)) {
            // Strips only the last extension: "steve.v2.png" becomes "steve.v2". A name starting
            // with its only dot, such as ".png", is kept whole.
            String name = src.getFileName().toString();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("slim", false);
            o.addProperty("added", System.currentTimeMillis());
            if (hidden) {
                o.addProperty("hidden", true);
            }
            Files.write(json, o.toString().getBytes(StandardCharsets.UTF_8));
        }
        Path thumb = dir.resolve(id + ".t64.png");
        if (!Files.isRegularFile(thumb)) {
            // Unlike readItem, a thumbnail failure here propagates to the caller as IOException.
            makeThumb(d, thumb);
        }
        return readItem(json);
    }

    public static void setSlim(String id, boolean slim) {
        Path json = dir().resolve(id + ".json");
        try {
            // Read-modify-write, so other JSON properties survive. A missing or unreadable file is
            // logged, not thrown.
            JsonObject o = GSON.fromJson(Files.readString(json), JsonObject.class);
            o.addProperty("slim", slim);
            Files.write(json, o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ZenteRa.LOGGER.warn("ZenteRa: cannot update {}", json, e);
        }
    }

    public static void setMouth(String id, String mouthId) {
        Path json = dir().resolve(id + ".json");
        try {
            JsonObject o = GSON.fromJson(Files.readString(json), JsonObject.class);
            // Null unlinks the mouth by removing the key, so readItem then reports null.
            if (mouthId == null) {
                o.remove("mouth");
            } else {
                o.addProperty("mouth", mouthId);
            }
            Files.write(json, o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ZenteRa.LOGGER.warn("ZenteRa: cannot update {}", json, e);
        }
    }

    /**
     * Deletes a hidden mouth entry once no skin other than {@code exceptSkinId}
     * references it anymore. Visible entries are never deleted here.
     */
    public static void releaseMouth(String mouthId, String exceptSkinId) {
        if (mouthId == null) {
            return;
        }
        Item target = null;
        // Scans hidden entries too. The continue skips the target itself, so only other skins'
        // references count. Example: skins A and B both use mouth M; releaseMouth(M, A) finds B
        // and keeps M.
        for (Item it : listAll()) {
            if (it.id().equals(mouthId)) {
                target = it;
                continue;
            }
            if (!it.id().equals(exceptSkinId) && mouthId.equals(it.mouth())) {
                return; // still in use — do not touch
            }
        }
        // A visible entry is never deleted even when nothing references it, and neither is an id
        // that no longer exists.
        if (target != null && target.hidden()) {
            delete(mouthId);
        }
    }

    public static void delete(String id) {
        try {
            // deleteIfExists tolerates missing pieces, but an IOException on one file skips the
            // deletes after it; that is logged, not thrown.
            Files.deleteIfExists(dir().resolve(id + ".png"));
            Files.deleteIfExists(dir().resolve(id + ".json"));
            Files.deleteIfExists(dir().resolve(id + ".t64.png"));
        } catch (IOException e) {
            ZenteRa.LOGGER.warn("ZenteRa: cannot delete {}", id, e);
        }
    }

    public static byte[] read(Item it) throws IOException {
        return Files.readAllBytes(it.png());
    }

    /**
     * Thumbnail of the head's front face (x 8..16, y 8..16 in 64x64 units) with the
     * hat layer composited over it; HD skins are scaled by their width.
     */
    private static void makeThumb(byte[] png, Path out) throws IOException {
        SkinPng.Info info = SkinPng.readInfo(png);
        // An unreadable header falls back to the standard 64-pixel width.
        int skinSize = info == null ? 64 : info.width();
        // 8 thumbnail pixels per 64 skin pixels of width, clamped to 8..64; a 64x64 skin gives 8x8.
        int n = Math.max(8, Math.min(64, 8 * (skinSize / 64)));
        try (NativeImage img = NativeImage.m_85058_(new ByteArrayInputStream(png));
             NativeImage t = new NativeImage(n, n, true)) {
            // cell scales 64-unit coordinates to the decoded image; the face starts at 8*cell and
            // the hat copy sits 32*cell to its right.
            double cell = img.m_84982_() / 64.0;
            // For a 64-wide skin with n=8, step is 1 and each thumbnail pixel is one texel; for a
            // 1024-wide skin with n=64, cell is 16 and step is 2, a 2x2 block per pixel.
            double step = 8.0 * cell / n; // thumbnail pixel in skin pixels
            int hatDx = (int) Math.round(32.0 * cell);
            for (int y = 0; y < n; y++) {
                for (int x = 0; x < n; x++) {
                    int x0 = (int) Math.floor(8.0 * cell + x * step);
                    // Guarantees at least one texel per block when step is below 1.
                    int x1 = Math.max(x0 + 1, (int) Math.floor(8.0 * cell + (x + 1) * step));
                    int y0 = (int) Math.floor(8.0 * cell + y * step);
                    int y1 = Math.max(y0 + 1, (int) Math.floor(8.0 * cell + (y + 1) * step));
                    float[] base = avg(img, x0, x1, y0, y1);
                    float[] hat = avg(img, x0 + hatDx, x1 + hatDx, y0, y1);
                    // Porter-Duff "over" with premultiplied averages; dividing by outA turns the
                    // colour back into straight alpha.
                    float outA = hat[0] + base[0] * (1 - hat[0]);
                    int color;
                    if (outA > 0.001f) {
                        float r = (hat[1] + base[1] * (1 - hat[0])) / outA;
                        float g = (hat[2] + base[2] * (1 - hat[0])) / outA;
                        float b = (hat[3] + base[3] * (1 - hat[0])) / outA;
                        // Packed with red in the low byte and alpha in the high byte, the same
                        // layout avg reads.
                        color = (clamp(outA * 255) << 24) | (clamp(b) << 16) | (clamp(g) << 8) | clamp(r);
                    } else {
                        color = 0;
                    }
                    t.m_84988_(x, y, color);
                }
            }
            t.m_85066_(out);
        }
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** Averages the block, treating it as premultiplied so transparent texels don't poison the color. */
    private static float[] avg(NativeImage img, int x0, int x1, int y0, int y1) {
        double a = 0, r = 0, g = 0, b = 0;
        int cnt = 0;
        for (int yy = y0; yy < y1; yy++) {
            for (int xx = x0; xx < x1; xx++) {
                // Texels outside the image are skipped, so an edge block averages only what
                // exists; an empty block returns all zeros.
                if (xx < 0 || yy < 0 || xx >= img.m_84982_() || yy >= img.m_85084_()) {
                    continue;
                }
                int c = img.m_84985_(xx, yy); // ABGR
                double al = ((c >>> 24) & 0xFF) / 255.0;
                a += al;
                r += (c & 0xFF) * al;
                g += ((c >>> 8) & 0xFF) * al;
                b += ((c >>> 16) & 0xFF) * al;
                cnt++;
            }
        }
        if (cnt == 0) {
            return new float[]{0, 0, 0, 0};
        }
        // Returns alpha and alpha-weighted r, g, b. One opaque red texel (255) plus one
        // transparent texel gives a=0.5 and r=127.5; dividing by outA=0.5 restores 255, so the
        // colour is not darkened.
        return new float[]{(float) (a / cnt), (float) (r / cnt), (float) (g / cnt), (float) (b / cnt)};
    }
}
