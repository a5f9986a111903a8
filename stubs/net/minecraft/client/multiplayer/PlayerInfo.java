// Stand-in for Minecraft's PlayerInfo (tab list entry); keeps the game's default skin answers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public ResourceLocation getSkinLocation() {
        // Always Steve; Minecraft's default depends on the UUID.
        return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    }

    public String getModelName() {
        return "default";
    }
}
