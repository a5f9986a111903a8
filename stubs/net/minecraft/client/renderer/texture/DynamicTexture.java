// Stand-in for Minecraft's DynamicTexture: a texture made from an image; closing it frees the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;
    private boolean blur;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** setFilter */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
    }

    public void setFilter(boolean blur, boolean mipmap) {
        m_117960_(blur, mipmap);
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
