// Stand-in for a Plasmo Voice capture activation (voice or push-to-talk); active while the microphone sends.
package su.plo.voice.api.client.audio.capture;

public class ClientActivation {
    public volatile boolean active;

    public boolean isActive() {
        return active;
    }
}
