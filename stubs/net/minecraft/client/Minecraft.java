// Stand-in for the game client: the fields and calls the mod uses; the host (host.ExampleHost) runs it.
// Fields read under both their SRG and Mojang names hold the same value.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.thread.BlockableEventLoop;

public class Minecraft extends BlockableEventLoop {
    /** Size of the GUI-scaled window: 1280 x 720 at scale 2. */
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;

    private static Minecraft instance;

    public LocalPlayer f_91074_, player;
    /** The client world; only its presence matters here. */
    public Object f_91073_, level;
    public final File f_91069_, gameDirectory;
    public Screen f_91080_, screen;
    public final Options f_91066_, options;
    public final Font f_91062_, font;
    public ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final Window window = new Window();

    public Minecraft(File gameDirectory) {
        this.f_91069_ = this.gameDirectory = gameDirectory;
        this.f_91066_ = this.options = new Options();
        this.f_91062_ = this.font = new Font();
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** setScreen: the old screen is removed, the new one sized and initialised. */
    public void m_91152_(Screen s) {
        if (screen != null) screen.m_7861_();
        f_91080_ = screen = s;
        // Always 640 x 360 here; Minecraft sizes screens by the window's GUI-scaled size.
        if (s != null) s.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public void setScreen(Screen s) {
        m_91152_(s);
    }
}
