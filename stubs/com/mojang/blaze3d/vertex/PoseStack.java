// Stand-in for Minecraft's PoseStack: a stack of transforms, so drawn text lands where the game would put it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    /**
     * This stub returns the bare matrix. The game's last() gives a Pose that also holds a normal
     * matrix, which scale and rotations update.
     */
    public Matrix4f last() {
        return stack.peek();
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void pushPose() {
        m_85836_();
    }

    /** popPose */
    public void m_85849_() {
        stack.pop();
    }

    public void popPose() {
        m_85849_();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    public void translate(float x, float y, float z) {
        m_252880_(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    public void scale(float x, float y, float z) {
        m_85841_(x, y, z);
    }

    /** mulPose */
    public void m_252781_(Quaternionf q) {
        stack.peek().rotate(q);
    }
}
