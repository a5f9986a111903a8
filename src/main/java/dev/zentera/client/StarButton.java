/*
 * Draws a flat button in one of three fixed palettes, chosen by whether f_93623_ is set and by the
 * primary flag. Hover switches the two active palettes to a second shade, and the label is centred
 * inside.
 */
package dev.zentera.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Flat pixel button with hover feedback. */
final class StarButton extends Button {
    /**
     * Selects the stronger palette in m_87963_; it has no effect while f_93623_ is false.
     */
    private final boolean primary;

    StarButton(int x, int y, int w, int h, Component message, boolean primary, OnPress onPress) {
        super(x, y, w, h, message, onPress, f_252438_);
        this.primary = primary;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        boolean hover = m_198029_() && f_93623_;

        int bg, border, fg;
        if (!f_93623_) {
            bg = 0xFFF6EFD0; border = 0xFFE3D7A3; fg = 0xFFB8AD84;
        } else if (primary) {
            bg = hover ? 0xFFFFD866 : 0xFFFFC83D;
            border = hover ? 0xFFE08A00 : 0xFFB8860B;
            fg = 0xFF4A3000;
        } else {
            bg = hover ? 0xFFFFE58A : 0xFFFFF3C4;
            border = hover ? 0xFFFFA500 : 0xFFE6B422;
            fg = 0xFF5C4300;
        }
        g.m_280509_(x, y, x + w, y + h, border);
        // Same call as above with bounds one pixel in from each side: for x = 0, y = 0, w = 100
        // and h = 20 the bounds run from 1,1 to 99,19.
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, bg);
        if (f_93623_) g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x88FFFFFF); // gloss

        Font font = Minecraft.m_91087_().f_91062_;
        // Centring example: with w = 100, a label 40 wide and h = 20, the text starts at x + 30
        // and y + 6.
        g.m_280614_(font, m_6035_(), x + (w - font.m_92852_(m_6035_())) / 2, y + (h - 8) / 2, fg, false);
    }
}
