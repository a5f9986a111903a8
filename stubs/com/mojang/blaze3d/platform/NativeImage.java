// Stand-in for Minecraft's NativeImage: PNGs read and written through javax.imageio,
// pixels kept as ABGR ints as in the game.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * This stub checks no size. The game throws IllegalArgumentException for a width or height of
     * zero or less. useCalloc is ignored, so pixels always start zeroed, even where the game
     * leaves memory uncleared.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a PNG");
        NativeImage n = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < n.height; y++) {
            for (int x = 0; x < n.width; x++) n.pixels[y * n.width + x] = swapRedBlue(img.getRGB(x, y));
        }
        return n;
    }

    public static NativeImage read(InputStream in) throws IOException {
        return m_85058_(in);
    }

    /** ARGB to ABGR and back. */
    private static int swapRedBlue(int c) {
        return (c & 0xFF00FF00) | ((c >>> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    public int getWidth() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /** getPixelRGBA: ABGR */
    public int m_84985_(int x, int y) {
        return pixels[index(x, y)];
    }

    /** setPixelRGBA: ABGR */
    public void m_84988_(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** writeToFile */
    public void m_85066_(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.setRGB(x, y, swapRedBlue(m_84985_(x, y)));
        }
        if (!ImageIO.write(img, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
