/*
 * Imports PNGs into the client's skin library, both by dropping them on the skin screen and
 * through SkinLibrary.importFile. It checks the files written for each entry and that importing
 * the same file twice adds nothing. It also checks the refusal keys for non-PNG, non-square,
 * off-size and too-heavy files, and the 16-pixel head thumbnail.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zentera.client.SkinLibrary;
import dev.zentera.config.ZenteRaConfig;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Importing PNGs into the library, and the checks on them. */
class ImportTest {
    private static final Path LIBRARY = Game.DIR.resolve("zentera/library");

    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void droppedSkinLandsInTheLibraryOnceAndIsSelected() throws Exception {
        Path src = Game.skin("steve.png", 64, 0xFF336699);
        // The drop goes to the screen opened by k, which imports the file and selects it.
        Game.run("key k");
        String shown = Game.run("drop " + src);
        String id = SkinLibrary.list().get(0).id();
        // Each entry leaves three files named by its id: the PNG, a JSON record and a .t64.png
        // thumbnail.
        for (String f : List.of(".png", ".json", ".t64.png")) assertTrue(Files.isRegularFile(LIBRARY.resolve(id + f)), f);
        assertTrue(shown.contains("steve") && shown.contains("64×64"), shown); // selected: the info panel shows it

        // Importing the same file again keeps a single entry with the same name and size.
        SkinLibrary.importFile(src);
        assertEquals(1, SkinLibrary.list().size());
        assertEquals("steve", SkinLibrary.list().get(0).name());
        assertEquals(64, SkinLibrary.list().get(0).size());

        assertTrue(Game.run("drop " + Files.writeString(src.resolveSibling("notes.txt"), "hi")).contains("That is not a PNG file."));
        assertTrue(Game.run("drop " + Game.png("wide.png", 64, 32, (x, y) -> -1)).contains("A skin must be square"));
        assertEquals(1, SkinLibrary.list().size());
        Game.run("key escape");
    }

    @Test
    void badFilesAreRefusedWithTheirKey() throws Exception {
        // Small limits make the cases below fail: widths over 128 and files over 40000 bytes.
        // ZenteRaConfig.load at the end reads the file again and restores the limits.
        ZenteRaConfig.get().maxResolution = 128;
        ZenteRaConfig.get().maxUploadBytes = 40_000;
        int before = SkinLibrary.listAll().size();
        // 64 zero bytes fail the PNG signature check, which gives not_png.
        Path fake = Files.write(Game.DIR.resolveSibling(Game.DIR.getFileName() + "-in").resolve("fake.png"), new byte[64]);
        assertEquals("zentera.error.not_png", assertThrows(SkinLibrary.ImportException.class, () -> SkinLibrary.importFile(fake)).key);
        // 64x32 is not square, 100 is not a multiple of 64, and 192 is above the 128 limit, so all
        // three give resolution.
        for (Path p : List.of(Game.png("short.png", 64, 32, (x, y) -> -1), Game.skin("odd.png", 100, -1), Game.skin("big.png", 192, -1))) {
            assertEquals("zentera.error.resolution", assertThrows(SkinLibrary.ImportException.class, () -> SkinLibrary.importFile(p)).key);
        }
        Path heavy = Game.noisySkin("heavy.png", 128);
        // The 128-pixel noisy skin passes the size rules, but its file is over the 40000-byte
        // limit.
        assertEquals("zentera.error.too_large", assertThrows(SkinLibrary.ImportException.class, () -> SkinLibrary.importFile(heavy)).key);
        assertEquals(before, SkinLibrary.listAll().size());
        ZenteRaConfig.load();
    }

    @Test
    void thumbnailIsTheHeadFrontWithTheHatOverIt() throws Exception {
        // 128x128: 2 pixels per 64-unit; face at (16..32, 16..32), hat at (80..96, 16..32) covers its left half
        Path src = Game.png("hd.png", 128, 128, (x, y) -> {
            if (y >= 16 && y < 32 && x >= 80 && x < 88) return 0xFF00FF00;
            if (y >= 16 && y < 32 && x >= 16 && x < 32) return 0xFFFF0000;
            return 0;
        });
        SkinLibrary.Item it = SkinLibrary.importFile(src);
        try (InputStream in = Files.newInputStream(it.thumb()); NativeImage t = NativeImage.read(in)) {
            // The thumbnail is the 16-pixel face at full resolution. The hat covers its columns 0
            // to 7, so column 0 shows green and column 15 the red face.
            assertEquals(16, t.getWidth());
            assertEquals(0xFF00FF00, t.m_84985_(0, 8)); // hat, ABGR green
            assertEquals(0xFF0000FF, t.m_84985_(15, 8)); // face, ABGR red
        }
    }
}
