// Stand-in for Minecraft's RenderSystem: a fixed, GPU-like texture size limit.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static int maxSupportedTextureSize() {
        // The game queries OpenGL for this limit.
        return 16384;
    }
}
