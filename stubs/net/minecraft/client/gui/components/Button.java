// Stand-in for Minecraft's Button: runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        Component createNarrationMessage(Component message);
    }

    /** DEFAULT_NARRATION */
    protected static final CreateNarration f_252438_ = message -> message;

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        // The narration argument is dropped, unlike the game, which keeps it.
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mx, double my) {
        onPress.onPress(this);
    }
}
