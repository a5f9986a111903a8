// Stand-in for Minecraft's AbstractWidget: position, message, hover and click.
// active and f_93623_ are one field under two names: render() carries active over before drawing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean hovered;
    public boolean active = true, f_93623_ = true, visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** renderWidget */
    public abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        f_93623_ = active;
        hovered = isMouseOver(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (!active || !visible || button != 0 || !isMouseOver(mx, my)) return false;
        // The game also plays the click sound before this; this stub does not.
        onClick(mx, my);
        return true;
    }

    public abstract void onClick(double mx, double my);

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** getWidth */
    public int m_5711_() {
        return width;
    }

    /** getHeight */
    public int m_93694_() {
        return height;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        // Hover only: there is no focus here, while the game also counts a focused widget.
        return hovered;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        // Stored but never drawn, unlike the game, which shows it while the widget is hovered.
        this.tooltip = tooltip;
    }
}
