// Stand-in for Minecraft's LocalPlayer: keeps the last action-bar message for the host to show.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public Component actionBar;

    public LocalPlayer(UUID uuid) {
        super(uuid);
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean overlay) {
        // Chat messages are dropped.
        if (overlay) actionBar = message;
    }
}
