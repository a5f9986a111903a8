package dev.zentera.net;

import dev.zentera.ZenteRa;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Packet ids of the skin protocol and a fresh buffer for writing one. */
public final class Net {
    private Net() {}

    /** C2S: int size, boolean slim, byte variant (0 skin, 1 open mouth). */
    public static final ResourceLocation UPLOAD_BEGIN = id("upload_begin");
    /** C2S: byte array, at most 30000 bytes. */
    public static final ResourceLocation UPLOAD_CHUNK = id("upload_chunk");
    /** C2S: UUID, byte variant. */
    public static final ResourceLocation REQUEST = id("request");
    /** C2S: nothing. */
    public static final ResourceLocation REMOVE = id("remove");
    /** S2C: varInt n, n x (UUID, hash, slim, size, openHash, openSize). */
    public static final ResourceLocation MANIFEST = id("manifest");
    /** S2C: UUID, hash, boolean slim, int total, byte variant. */
    public static final ResourceLocation DATA_BEGIN = id("data_begin");
    /** S2C: UUID, byte variant, byte array at most 60000 bytes. */
    public static final ResourceLocation DATA_CHUNK = id("data_chunk");
    /** S2C: boolean ok, translation key. */
    public static final ResourceLocation RESULT = id("result");

    /**
     * Every packet id lives in the mod's namespace, so it cannot collide with another mod's
     * channel of the same name.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation(ZenteRa.MOD_ID, name);
    }

    /**
     * An unpooled heap buffer grows as fields are written. Sender and receiver must write and read
     * the fields in the order given in the comments above.
     */
    public static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
