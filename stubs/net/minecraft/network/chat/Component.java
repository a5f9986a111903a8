// Stand-in for Minecraft's Component: literal text, or a key resolved from the assets/<mod>/lang/en_us.json
// files of the loaded mods on the class path, with %s arguments; unknown keys stay as they are.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.architectury.platform.Platform;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class Component {
    private static Map<String, String> lang;

    private final String text;
    private final Object[] args; // null for literal text

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    /** translatable(key) */
    public static Component m_237115_(String key) {
        return translatable(key);
    }

    /** translatable(key, args) */
    public static Component m_237110_(String key, Object... args) {
        return translatable(key, args);
    }

    public String getString() {
        if (args == null) return text;
        Object[] a = new Object[args.length];
        for (int i = 0; i < a.length; i++) a[i] = args[i] instanceof Component c ? c.getString() : args[i];
        // Only en_us files are read, while the game looks keys up in the chosen language.
        String format = lang().getOrDefault(text, text);
        try {
            return String.format(format, a);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    /**
     * Built once, on the first translated getString, so later changes to the files are never seen;
     * the game reloads languages with its resources.
     */
    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            for (String mod : Platform.getModIds()) {
                InputStream in = Component.class.getResourceAsStream("/assets/" + mod + "/lang/en_us.json");
                if (in == null) continue;
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    lang.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                } catch (Exception e) {
                    throw new IllegalStateException("Bad language file of " + mod, e);
                }
            }
        }
        return lang;
    }
}
