// Stand-in for Minecraft's InputConstants: key names and codes (GLFW's), and the keys the host holds down.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** getType */
        public Type m_84868_() {
            return type;
        }

        public String getName() {
            if (type == Type.MOUSE) return "key.mouse." + (value == 0 ? "left" : value == 1 ? "right" : "middle");
            if (value >= '0' && value <= '9' || value >= 'A' && value <= 'Z') {
                return "key.keyboard." + Character.toLowerCase((char) value);
            }
            for (Map.Entry<String, Integer> e : NAMED.entrySet()) {
                if (e.getValue() == value) return "key.keyboard." + e.getKey();
            }
            return "key.keyboard.unknown";
        }
    }

    /**
     * This stub names only these few keys, and any other code gives key.keyboard.unknown. The game
     * names every GLFW key.
     */
    private static final Map<String, Integer> NAMED = Map.of("apostrophe", 39, "escape", 256, "space", 32,
        "left.shift", 340, "left.control", 341, "unknown", -1);

    /** Key codes the host holds down. */
    public static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    /** getKey: "key.keyboard.w", "key.mouse.left" ... */
    public static Key m_84851_(String name) {
        if (name.startsWith("key.mouse.")) {
            String b = name.substring(10);
            return new Key(Type.MOUSE, b.equals("left") ? 0 : b.equals("right") ? 1 : 2);
        }
        String n = name.substring(name.lastIndexOf("key.keyboard.") + 13);
        if (n.length() == 1) return new Key(Type.KEYSYM, Character.toUpperCase(n.charAt(0)));
        return new Key(Type.KEYSYM, NAMED.getOrDefault(n, -1));
    }

    /** isKeyDown */
    public static boolean m_84830_(long window, int key) {
        // The window is ignored here and the DOWN set is checked; the game asks GLFW for the key's
        // state in that window.
        return DOWN.contains(key);
    }
}
