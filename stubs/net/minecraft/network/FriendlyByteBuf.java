// Stand-in for Minecraft's FriendlyByteBuf: wraps a netty ByteBuf and adds the game's encodings
// (VarInt, UUID, length-prefixed UTF-8 and byte arrays).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wraps a ByteBuf instead of extending it as the game's class does, so only the methods written
 * here are available.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** A new buffer holding this one's readable bytes, as a packet carries them. */
    public FriendlyByteBuf copy() {
        // Returns a FriendlyByteBuf, where the game's copy, inherited from ByteBuf, returns a
        // plain ByteBuf.
        return new FriendlyByteBuf(Unpooled.copiedBuffer(source));
    }

    public void writeInt(int v) {
        source.writeInt(v);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeBoolean(boolean v) {
        source.writeBoolean(v);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByte(int v) {
        source.writeByte(v);
    }

    public byte readByte() {
        return source.readByte();
    }

    /** writeVarInt */
    public void m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = source.readByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeUUID */
    public void m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** writeUtf */
    public void m_130070_(String s) {
        m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf, at most maxLength characters */
    public String m_130136_(int maxLength) {
        String s = new String(m_130101_(maxLength * 3), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    /** writeByteArray */
    public void m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
    }

    public void writeByteArray(byte[] bytes) {
        m_130087_(bytes);
    }

    /** readByteArray, at most maxLength bytes */
    public byte[] m_130101_(int maxLength) {
        int n = m_130242_();
        if (n < 0 || n > maxLength) throw new IllegalStateException("Byte array too long: " + n + " > " + maxLength);
        byte[] bytes = new byte[n];
        source.readBytes(bytes);
        return bytes;
    }
}
