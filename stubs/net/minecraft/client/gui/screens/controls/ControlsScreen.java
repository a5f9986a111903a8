// Stand-in for the game's Controls screen: shows its title; Esc goes back to the screen that opened it.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends Screen {
    private final Screen lastScreen;

    public ControlsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("controls.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, title, (width - font.width(title)) / 2, 15, 0xFFFFFFFF, true);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
