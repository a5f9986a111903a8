// Stand-in for Minecraft's LivingEntity: body and head rotation.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class LivingEntity extends Entity {
    public float yBodyRot, yHeadRot, yHeadRotO;

    protected LivingEntity(UUID uuid) {
        super(uuid);
    }
}
