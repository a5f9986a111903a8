/*
 * Drives ZenteRaScreen with key, click, drop, drag and scroll commands on the example host. Each
 * test starts with the screen closed and the library deleted. It covers when k opens the screen,
 * tile selection with its live preview texture, and the slim flag. It also covers pairing and
 * freeing open-mouth skins, deleting, the Keys and Done buttons, the model drag and list
 * scrolling.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zentera.client.ClientSkins;
import dev.zentera.client.SkinLibrary;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The skin screen, driven by keys and clicks on the example host. */
class ScreenTest {
    /**
     * Screen positions of the first library tile, the model and talking-skin buttons in the info
     * panel, and the delete button.
     */
    private static final String TILE_1 = "click 72 74", MODEL = "click 500 130", MOUTH = "click 500 154", DELETE = "click 614 50";

    @BeforeAll
    static void start() {
        Game.start();
    }

    @BeforeEach
    void emptyLibrary() throws Exception {
        Game.emptyLibrary();
    }

    private static boolean exists(String id) {
        return SkinLibrary.listAll().stream().anyMatch(i -> i.id().equals(id));
    }

    @Test
    void kOpensTheScreenOnlyInGameWithNoScreenOpen() {
        assertTrue(Game.run("key k").startsWith("screen: ZenteRaScreen"));
        assertTrue(Game.run("key escape").startsWith("screen: none"));
        Game.run("key apostrophe");
        // With the quick wheel open, k leaves it showing instead of switching; after leaving the
        // world, k opens nothing.
        assertTrue(Game.run("key k").startsWith("screen: QuickSkinScreen"));
        Game.run("key apostrophe");
        ExampleHost.leave();
        assertTrue(Game.run("key k").startsWith("screen: none"));
        ExampleHost.join();
    }

    @Test
    void tileClickShowsTheSkinAndPreviewsItWhileOpen() throws Exception {
        SkinLibrary.importFile(Game.skin("knight.png", 1024, 0xFF404040));
        Game.run("key k");
        String shown = Game.run(TILE_1);
        // A 1024-pixel skin is labelled 1K in the panel.
        assertTrue(shown.contains(") knight\n") && shown.contains("1024×1024") && shown.contains("1K · "), shown);
        // While a tile is selected, the local player is drawn with the zentera:preview texture.
        // Closing the screen drops it, so resolve returns null again.
        assertEquals("zentera:preview", ClientSkins.resolve(ExampleHost.mc.player).texture().toString());
        Game.run("key escape");
        assertNull(ClientSkins.resolve(ExampleHost.mc.player));
    }

    @Test
    void modelButtonFlipsTheArmModel() throws Exception {
        SkinLibrary.importFile(Game.skin("classic.png", 64, 0xFF302010));
        Game.run("key k");
        // The dropped skin becomes the selection, so the model button flips that skin.
        Game.run("drop " + Game.skin("slim.png", 64, 0xFF102030));
        assertTrue(Game.run(MODEL).contains("Model: Slim"));
        assertTrue(SkinLibrary.list().get(0).slim());
        assertTrue(ClientSkins.resolve(ExampleHost.mc.player).slim());
        Game.run("click 110 74");
        assertTrue(Game.run(TILE_1).contains("Model: Slim")); // selected again, it keeps the flipped model
        Game.run("click 500 330"); // Keys, then back: the selection keeps its preview texture
        Game.run("key escape");
        assertTrue(Game.run(MODEL).contains("Model: Classic"));
        // After the round trip through the Keys screen, the preview texture is still registered
        // with the texture manager.
        assertNotNull(ExampleHost.mc.getTextureManager().getTexture(ClientSkins.resolve(ExampleHost.mc.player).texture()));
        // The flip back to classic is stored in the library, not only shown.
        assertFalse(SkinLibrary.list().get(0).slim());
    }

    @Test
    void mouthSkinIsPairedHiddenAndFreedWhenNoSkinUsesIt() throws Exception {
        SkinLibrary.Item other = SkinLibrary.importFile(Game.skin("other.png", 64, 0xFF00AA00));
        SkinLibrary.Item skin = SkinLibrary.importFile(Game.skin("talker.png", 64, 0xFFAA0000));
        Game.run("key k");
        Game.run(TILE_1);
        // what openMouthDialog does with the picked file
        SkinLibrary.Item mouth = SkinLibrary.importMouth(Game.skin("open.png", 64, 0xFF0000AA));
        // One open-mouth entry is paired with both skins, and list hides it, leaving two entries.
        SkinLibrary.setMouth(skin.id(), mouth.id());
        SkinLibrary.setMouth(other.id(), mouth.id());
        assertEquals(2, SkinLibrary.list().size()); // hidden from the library

        Game.run("click 110 74");
        assertTrue(Game.run(TILE_1).contains("Talking: open (clear)")); // found when the skin is selected again
        assertTrue(Game.run(MOUTH).contains("Talking skin..."));
        assertNull(SkinLibrary.list().get(0).mouth());
        // Clearing the pair on one skin keeps the mouth entry while the other skin still points to
        // it; clearing it on the second skin below deletes the entry.
        assertTrue(exists(mouth.id())); // the other skin still uses it

        Game.run("click 110 74");
        Game.run(MOUTH);
        assertFalse(exists(mouth.id()));
    }

    @Test
    void deleteButtonRemovesTheEntryAndItsMouth() throws Exception {
        SkinLibrary.Item skin = SkinLibrary.importFile(Game.skin("gone.png", 64, 0xFF777777));
        SkinLibrary.Item mouth = SkinLibrary.importMouth(Game.skin("gone_open.png", 64, 0xFF000000));
        SkinLibrary.setMouth(skin.id(), mouth.id());
        Game.run("key k");
        Game.run(TILE_1);
        String shown = Game.run(DELETE);
        // Deleting the selected skin empties the panel and also removes its paired mouth entry.
        // listAll, which includes hidden mouths, is therefore empty.
        assertTrue(shown.contains("Pick a skin"), shown);
        assertTrue(SkinLibrary.listAll().isEmpty());
        assertFalse(Files.exists(skin.png()) || Files.exists(skin.thumb()));
    }

    private static float yaw(String frame) {
        Matcher m = Pattern.compile("body yaw ([0-9.]+)").matcher(frame);
        assertTrue(m.find(), frame);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void keysDoneDragAndScroll() throws Exception {
        Game.run("key k");
        assertTrue(Game.run("click 500 330").contains("screen: ControlsScreen"));
        assertTrue(Game.run("key escape").startsWith("screen: ZenteRaScreen"));

        float before = yaw(ExampleHost.frame());
        // A 10-pixel drag turns the model by 11 degrees, and the tick the command runs adds 1.2
        // degrees of spin.
        assertEquals(before + 11f + 1.2f, yaw(Game.run("drag 300 200 310 200")), 0.01f); // the drag, then one tick's spin

        // Twenty-one skins are enough for the list to scroll.
        for (int i = 0; i < 21; i++) SkinLibrary.importFile(Game.skin("s" + i + ".png", 64, 0xFF000000 | i));
        Game.run("click 580 330"); // Done
        Game.run("key k");
        // The first tile's size label sits at y 83, and one scroll step moves it to y 65, 18
        // pixels up.
        assertTrue(ExampleHost.frame().contains("(78, 83) 64"));
        assertTrue(Game.run("scroll 50 300 -1").contains("(78, 65) 64"));
        // Done closes the screen outright rather than returning anywhere.
        assertTrue(Game.run("click 580 330").startsWith("screen: none"));
    }
}
