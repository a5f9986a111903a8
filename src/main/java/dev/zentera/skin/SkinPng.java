package dev.zentera.skin;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** PNG checks shared by the library, the upload and the server. */
public final class SkinPng {
    private SkinPng() {}

    /**
     * The fixed 8-byte signature every PNG file starts with.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    public record Info(int width, int height) {}

    /** Lowercase hex SHA-256. */
    public static String sha256(byte[] data) {
        // SHA-256 is a required algorithm on every Java platform, so the catch only wraps an
        // impossible case.
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Size from the signature and IHDR chunk in the first 33 bytes, or null when it is not a PNG. */
    public static Info readInfo(byte[] data) {
        // 33 bytes = 8 signature + 4 length + 4 type + 13 IHDR data + 4 CRC.
        if (data == null || data.length < 33) return null;
        ByteBuffer b = ByteBuffer.wrap(data);
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (b.get(i) != SIGNATURE[i]) return null;
        }
        // ByteBuffer reads big-endian, matching PNG. IHDR must be the first chunk, with length 13.
        if (b.getInt(8) != 13 || b.getInt(12) != 0x49484452) return null; // "IHDR"
        int w = b.getInt(16), h = b.getInt(20);
        // Width and height are read as signed ints, so values at or above 2^31 come out negative
        // and are refused.
        return w > 0 && h > 0 ? new Info(w, h) : null;
    }

    /** @return null when the skin is usable, else the translation key of the problem. */
    public static String validate(byte[] data, int maxResolution) {
        Info info = readInfo(data);
        if (info == null) return "zentera.error.not_png";
        int s = info.width();
        // The image must be square, a multiple of 64, and between 64 and maxResolution. For
        // example, 100 fails the multiple rule, and 192 fails when the limit is 128.
        if (s != info.height() || s % 64 != 0 || s < 64 || s > maxResolution) return "zentera.error.resolution";
        return null;
    }
}
