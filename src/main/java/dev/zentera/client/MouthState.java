package dev.zentera.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Open/closed mouth state per player, fed through {@link #setSpeaking}.
 */
public final class MouthState {
    private MouthState() {}

    /** How long the mouth stays open after the last voice activity. */
    private static final long HOLD_MS = 160;

    /**
     * A concurrent map, so isOpen can read and remove entries without outside locking.
     */
    private static final Map<UUID, Long> LAST_VOICE = new ConcurrentHashMap<>();

    /**
     * Records voice activity for a player. Only {@code speaking = true} refreshes
     * the timestamp; the mouth closes {@link #HOLD_MS} after the last such call.
     */
    public static void setSpeaking(UUID id, boolean speaking) {
        if (id == null) return;
        if (speaking) {
            LAST_VOICE.put(id, System.currentTimeMillis());
        }
    }

    /** True while the talking skin should be shown. */
    public static boolean isOpen(UUID id) {
        Long t = LAST_VOICE.get(id);
        if (t == null) return false;
        // The bound is inclusive: activity at t=1000 keeps the mouth open through t=1160.
        if (System.currentTimeMillis() - t <= HOLD_MS) return true;
        // The two-argument remove only removes an unchanged timestamp, so a fresh setSpeaking
        // between get and remove is not lost.
        LAST_VOICE.remove(id, t);
        return false;
    }

    public static void clear() {
        LAST_VOICE.clear();
    }
}
