// Stand-in for Minecraft's AbstractClientPlayer; keeps the game's default skin answers (no mixin is applied here).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(UUID uuid) {
        super(uuid);
    }

    public ResourceLocation getSkinTextureLocation() {
        // Always Steve; Minecraft's default depends on the UUID.
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }

    public String getModelName() {
        return "default";
    }
}
