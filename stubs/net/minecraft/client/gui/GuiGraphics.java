// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps the text drawn in the frame, each
// string with the screen position it lands at, so the host can show the screen as text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<String> text = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        Vector3f at = pose.last().transformPosition(new Vector3f(x, y, 0));
        text.add("(" + Math.round(at.x) + ", " + Math.round(at.y) + ") " + s);
        return x + font.width(s);
    }

    public int drawString(Font font, Component c, int x, int y, int color, boolean shadow) {
        return drawString(font, c.getString(), x, y, color, shadow);
    }

    /** drawString(Font, String, ...) */
    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) {
        return drawString(font, s, x, y, color, shadow);
    }

    /** drawString(Font, Component, ...) */
    public int m_280614_(Font font, Component c, int x, int y, int color, boolean shadow) {
        return drawString(font, c, x, y, color, shadow);
    }

    public void renderTooltip(Font font, Component c, int x, int y) {
        // Records the text 12 right and 12 up from the mouse, the game's starting offset, without
        // the game's shift that keeps the tooltip on screen.
        drawString(font, c, x + 12, y - 12, 0xFFFFFFFF, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void fillGradient(int x1, int y1, int x2, int y2, int from, int to) {}

    /**
     * Does nothing, so text drawn outside the area is still recorded.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {}

    public void disableScissor() {}

    public void blit(ResourceLocation t, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {}

    /** blit */
    public void m_280411_(ResourceLocation t, int x, int y, int w, int h, float u, float v, int uw, int vh, int tw, int th) {}
}
