// Stand-in for Minecraft's Window: only its handle.
package com.mojang.blaze3d.platform;

public class Window {
    /** getWindow: the native handle */
    public long m_85439_() {
        // Always 1 here; the game returns the GLFW window pointer.
        return 1L;
    }
}
