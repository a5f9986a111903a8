package dev.zentera.client;

import dev.architectury.networking.NetworkManager;
import dev.zentera.net.Net;
import dev.zentera.skin.SkinPng;

import java.io.IOException;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Uploads a library entry. The main frame and the open-mouth frame each go out as their own
 * UPLOAD_BEGIN followed by chunks. Only uploads what the server doesn't already have.
 */
public final class SkinUpload {
    private SkinUpload() {}

    /** @return translation key of an error, or {@code null} if everything was sent. */
    public static String apply(SkinLibrary.Item item) {
        // Without a receiver for UPLOAD_BEGIN on the server, nothing is read or sent.
        if (!NetworkManager.canServerReceive(Net.UPLOAD_BEGIN)) return "zentera.error.no_server";
        try {
            byte[] main = SkinLibrary.read(item);
            byte[] open = null;
            if (item.mouth() != null) {
                // The mouth frame is found by id among all entries; if no entry matches, open
                // stays null and the skin is handled as having no open frame.
                for (SkinLibrary.Item it : SkinLibrary.listAll()) {
                    if (it.id().equals(item.mouth())) {
                        open = SkinLibrary.read(it);
                        break;
                    }
                }
            }

            Minecraft mc = Minecraft.m_91087_();
            ClientSkins.Manifest mine = mc.f_91074_ == null ? null : ClientSkins.known(mc.f_91074_.m_20148_());
            // The slim flag must also match, because it is sent along with each frame.
            boolean mainSame = mine != null && mine.hash().equals(SkinPng.sha256(main))
                && mine.slim() == item.slim();
            // A missing open frame is compared as the empty hash.
            boolean openSame = mine != null
                && mine.openHash().equals(open == null ? "" : SkinPng.sha256(open));

            if (mainSame && openSame) return null; // server already has everything

            // resend the main frame if it changed, or if the server still holds an open frame this skin lacks
            boolean sendMain = !mainSame || open == null && !mine.openHash().isEmpty();
            // if both sides already match we already returned, so one of these is always needed
            if (sendMain) send(main, item.slim(), 0);
            // The open frame always follows the main frame when the main frame is sent, even if
            // its hash already matched.
            if (open != null && (sendMain || !openSame)) send(open, item.slim(), 1);
            return null;
        } catch (IOException e) {
            return "zentera.error.io";
        }
    }

    private static void send(byte[] data, boolean slim, int variant) {
        FriendlyByteBuf begin = Net.buf();
        // The header order is length, slim, variant (0 main, 1 open). Zero-length data sends this
        // header and no chunks.
        begin.writeInt(data.length);
        begin.writeBoolean(slim);
        begin.writeByte(variant);
        NetworkManager.sendToServer(Net.UPLOAD_BEGIN, begin);
        int off = 0;
        while (off < data.length) {
            // Chunks hold at most 30000 bytes, e.g. 70000 bytes go out as 30000, 30000 and 10000.
            int len = Math.min(30000, data.length - off);
            FriendlyByteBuf chunk = Net.buf();
            chunk.m_130087_(Arrays.copyOfRange(data, off, off + len));
            NetworkManager.sendToServer(Net.UPLOAD_CHUNK, chunk);
            off += len;
        }
    }
}
