/*
 * Opens the quick skin wheel with the apostrophe key over nine imported skins. It checks that
 * scrolling pages the wheel and that a click applies the skin and reaches the server only once. It
 * also checks the message shown on a server without the mod, and that movement keys still work
 * while the wheel is open.
 */
package dev.zentera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zentera.client.ClientSkins;
import dev.zentera.client.SkinLibrary;
import dev.zentera.skin.SkinPng;

import host.ExampleHost;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The quick skin wheel. */
class QuickWheelTest {
    private static final String SLOT_0 = " 320 124"; // straight up from the hub

    @BeforeAll
    static void start() throws Exception {
        Game.start();
        // Nine skins, so scrolling one step from slot 0 can show a skin other than the first.
        for (int i = 0; i < 9; i++) SkinLibrary.importFile(Game.skin("wheel" + i + ".png", 64, 0xFF000000 | i * 20));
    }

    private static String hovered(String frame) {
        // The hovered skin's name follows a coordinate pair at y 262 in the frame text.
        Matcher m = Pattern.compile("\\(\\d+, 262\\) (\\S+)").matcher(frame);
        assertTrue(m.find(), frame);
        return m.group(1);
    }

    @Test
    void wheelTurnsPagesAndAppliesTheClickedSkin() throws Exception {
        assertTrue(Game.run("key apostrophe").startsWith("screen: QuickSkinScreen"));
        String first = hovered(Game.run("move" + SLOT_0));
        // Scrolling -1 over slot 0 turns the page, so the same slot shows another skin, and
        // scrolling 1 brings the first one back.
        String ninth = hovered(Game.run("scroll" + SLOT_0 + " -1"));
        assertNotEquals(first, ninth);
        assertEquals(first, hovered(Game.run("scroll" + SLOT_0 + " 1")));

        String shown = Game.run("click" + SLOT_0);
        assertTrue(shown.startsWith("screen: none") && shown.contains("action bar: Applying " + first + "..."), shown);
        SkinLibrary.Item applied = SkinLibrary.list().stream().filter(i -> i.name().equals(first)).findFirst().orElseThrow();
        String hash = SkinPng.sha256(Files.readAllBytes(applied.png()));
        // The skin counts as applied once the local player's known entry carries the SHA-256 of
        // the library PNG.
        Game.waitFor(() -> ClientSkins.known(ExampleHost.LOCAL_ID) != null
            && ClientSkins.known(ExampleHost.LOCAL_ID).hash().equals(hash));

        int serial = ClientSkins.resultSerial; // the server has it already: nothing is sent again
        Game.run("key apostrophe");
        // Clicking the same skin again sends nothing, so resultSerial stays the same after two
        // ticks.
        Game.run("click" + SLOT_0);
        Game.run("tick 2");
        assertEquals(serial, ClientSkins.resultSerial);

        ExampleHost.mc.connection.modded = false;
        Game.run("key apostrophe");
        assertTrue(Game.run("click" + SLOT_0).contains("action bar: This server does not have ZenteRa."));
        ExampleHost.mc.connection.modded = true;
    }

    @Test
    void movementKeysStayDownAndTheKeyClosesTheWheel() {
        Game.run("key apostrophe");
        // W is held through InputConstants.DOWN while the wheel is open, and the option key it
        // drives must still read as down.
        InputConstants.DOWN.add((int) 'W');
        Game.run("tick 1");
        assertTrue(ExampleHost.mc.options.f_92085_.isDown());
        InputConstants.DOWN.clear();
        assertTrue(Game.run("key apostrophe").startsWith("screen: none"));
    }
}
