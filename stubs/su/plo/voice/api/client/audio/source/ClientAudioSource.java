// Stand-in for a Plasmo Voice incoming audio source; activated while audio from it plays.
package su.plo.voice.api.client.audio.source;

import su.plo.voice.proto.data.audio.source.SourceInfo;

public class ClientAudioSource<T extends SourceInfo> {
    private final T sourceInfo;
    public volatile boolean activated;

    public ClientAudioSource(T sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public T getSourceInfo() {
        return sourceInfo;
    }

    public boolean isActivated() {
        return activated;
    }
}
