// Stand-in for the client's connection to the integrated server.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    public final MinecraftServer server;
    /** False for a server without the mod: it has none of the mod's receivers. */
    public boolean modded = true;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerInfo: null when the player is not online */
    public PlayerInfo m_104949_(UUID id) {
        // A new PlayerInfo on each call, unlike Minecraft's kept entry.
        return server.m_6846_().getPlayer(id) == null ? null : new PlayerInfo(new GameProfile(id));
    }
}
