// Stand-in for Minecraft's Screen. The host calls the SRG methods; each calls its Mojang-named
// counterpart, so a screen that overrides either form runs. Fields read under both names hold the same value.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft, f_96541_;
    public int width, height, f_96543_, f_96544_;
    protected Font font, f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sizes the screen and builds its widgets; called by Minecraft.setScreen. */
    public final void init(Minecraft mc, int w, int h) {
        minecraft = f_96541_ = mc;
        font = f_96547_ = mc.font;
        width = f_96543_ = w;
        height = f_96544_ = h;
        widgets.clear();
        m_7856_();
    }

    protected void init() {}

    protected void m_7856_() {
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY, partialTick);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing here, while the game darkens or textures the background.
     */
    public void renderBackground(GuiGraphics g) {}

    public void m_280273_(GuiGraphics g) {
        renderBackground(g);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : widgets) {
            if (w.mouseClicked(mx, my, button)) return true;
        }
        return false;
    }

    public boolean m_6375_(double mx, double my, int button) {
        return mouseClicked(mx, my, button);
    }

    public boolean mouseReleased(double mx, double my, int button) {
        // Always false, unlike the game, which hands releases to the focused or dragged widget.
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double delta) {
        // Always false, unlike the game, which offers the scroll to the widget under the mouse.
        return false;
    }

    public boolean m_6050_(double mx, double my, double delta) {
        return mouseScrolled(mx, my, delta);
    }

    /** Escape closes the screen. */
    public boolean keyPressed(int key, int scan, int mods) {
        // Only Escape is handled, unlike the game, which also moves focus with Tab and lets a
        // screen refuse Escape through shouldCloseOnEsc.
        if (key != 256) return false;
        m_7379_();
        return true;
    }

    public boolean m_7933_(int key, int scan, int mods) {
        return keyPressed(key, scan, mods);
    }

    public void tick() {}

    public void m_86600_() {
        tick();
    }

    public void removed() {}

    public void m_7861_() {
        removed();
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void m_7379_() {
        onClose();
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean m_7043_() {
        return isPauseScreen();
    }

    public void onFilesDrop(List<Path> paths) {}
}
