// Stand-in for Minecraft's KeyMapping: a binding's click count and down state, set through its key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = new InputConstants.Key(type, keyCode);
        MAP.put(key, this);
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** saveString: the key's name */
    public String m_90865_() {
        return key.getName();
    }

    /** matches */
    public boolean m_90832_(int keyCode, int scanCode) {
        // Ignores scanCode, unlike the game, which matches a SCANCODE-type key by its scan code
        // when keyCode is unknown; such a key never matches here.
        return key.type() == InputConstants.Type.KEYSYM && key.value() == keyCode;
    }

    public boolean isDown() {
        return isDown;
    }

    public static void click(InputConstants.Key key) {
        KeyMapping k = MAP.get(key);
        if (k != null) k.clickCount++;
    }

    /** set */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        KeyMapping k = MAP.get(key);
        if (k != null) k.isDown = down;
    }

    /** releaseAll */
    public static void m_90829_() {
        for (KeyMapping k : MAP.values()) k.isDown = false;
    }
}
