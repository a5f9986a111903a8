// Stand-in for Architectury's NetworkManager: carries packet bytes in-process between the client and
// the integrated server and hands them to the registered receivers; queued work runs on the receiving
// side's tick.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {}

    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver {
        void receive(FriendlyByteBuf buf, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    private record Context(Player player, Executor thread) implements PacketContext {
        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public void queue(Runnable task) {
            thread.execute(task);
        }
    }

    private static final Map<ResourceLocation, NetworkReceiver> S2C = new HashMap<>();
    private static final Map<ResourceLocation, NetworkReceiver> C2S = new HashMap<>();

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver receiver) {
        (side == Side.S2C ? S2C : C2S).put(id, receiver);
    }

    /** False when not connected, or when the server lacks a receiver for the id (a server without the mod). */
    public static boolean canServerReceive(ResourceLocation id) {
        ClientPacketListener c = Minecraft.m_91087_().m_91403_();
        return c != null && c.modded && C2S.containsKey(id);
    }

    public static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener c = mc.m_91403_();
        if (c == null || !c.modded || mc.f_91074_ == null) return;
        ServerPlayer from = c.server.m_6846_().getPlayer(mc.f_91074_.m_20148_());
        if (from != null) receiveOnServer(from, id, buf);
    }

    /** What the server does with a packet that a player's connection brought in. */
    public static void receiveOnServer(ServerPlayer from, ResourceLocation id, FriendlyByteBuf buf) {
        NetworkReceiver r = C2S.get(id);
        // The receiver runs at once on the sender's thread with a copy of the bytes; Architectury
        // calls it on the network thread.
        if (r != null) r.receive(buf.copy(), new Context(from, from.f_8924_));
    }

    /** Only the local player has a client here; packets to other players go nowhere. */
    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(player.m_20148_())) return;
        NetworkReceiver r = S2C.get(id);
        if (r != null) r.receive(buf.copy(), new Context(mc.f_91074_, mc));
    }

    public static void sendToPlayers(Iterable<ServerPlayer> players, ResourceLocation id, FriendlyByteBuf buf) {
        for (ServerPlayer p : players) sendToPlayer(p, id, buf);
    }
}
