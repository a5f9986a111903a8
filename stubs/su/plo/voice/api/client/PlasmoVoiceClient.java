// Stand-in for Plasmo Voice's client: its activations and incoming audio sources, which the host
// (or a test) switches on, and the addons loader that fills @InjectPlasmoVoice fields.
package su.plo.voice.api.client;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.source.ClientAudioSource;

public final class PlasmoVoiceClient {
    public static final PlasmoVoiceClient INSTANCE = new PlasmoVoiceClient();

    public final List<ClientActivation> activations = new CopyOnWriteArrayList<>();
    public final List<ClientAudioSource<?>> sources = new CopyOnWriteArrayList<>();

    public static AddonsLoader getAddonsLoader() {
        return addon -> {
            for (Field f : addon.getClass().getDeclaredFields()) {
                if (!f.isAnnotationPresent(InjectPlasmoVoice.class)) continue;
                f.setAccessible(true);
                try {
                    f.set(addon, INSTANCE);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (addon instanceof AddonInitializer a) a.onAddonInitialize();
        };
    }

    public interface AddonsLoader {
        void load(Object addon);
    }

    public ActivationManager getActivationManager() {
        return () -> activations;
    }

    public SourceManager getSourceManager() {
        return () -> sources;
    }

    public interface ActivationManager {
        List<ClientActivation> getActivations();
    }

    public interface SourceManager {
        List<ClientAudioSource<?>> getSources();
    }
}
