// Stand-in for Minecraft's Font: every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        // Every character is 6 pixels wide here, while the game's font gives each glyph its own
        // width.
        return 6 * text.length();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** width(String) */
    public int m_92895_(String text) {
        return width(text);
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return width(text);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), maxWidth / 6));
    }

    /** Wraps the text at spaces into lines of at most maxWidth. */
    public List<String> split(Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (width(next) > maxWidth && !line.isEmpty()) {
                lines.add(line);
                next = word;
            }
            line = next;
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }
}
