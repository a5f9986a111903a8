// Stand-in for Plasmo Voice's PlayerSourceInfo: the source of a player's voice.
package su.plo.voice.proto.data.audio.source;

import java.util.UUID;

public class PlayerSourceInfo implements SourceInfo {
    private final VoicePlayerInfo playerInfo;

    public PlayerSourceInfo(UUID playerId) {
        this.playerInfo = new VoicePlayerInfo(playerId);
    }

    public VoicePlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    public record VoicePlayerInfo(UUID getPlayerId) {}
}
