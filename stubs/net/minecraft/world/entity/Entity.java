// Stand-in for Minecraft's Entity: id, age in ticks and rotation.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
    private final UUID uuid;
    /** tickCount */
    public int f_19797_;
    private float yRot, xRot;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float v) {
        yRot = v;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float v) {
        xRot = v;
    }
}
