/*
 * Drives talk animation from Plasmo Voice. load hands a new instance to the Plasmo Voice addon
 * loader, and onAddonInitialize registers poll to run after every client tick. Each poll sets the
 * local player's speaking state from the capture activations. It then marks the player behind each
 * activated incoming source as speaking, reaching that source's SourceInfo through a reflective
 * accessor cached in static fields.
 */
package dev.zentera.client.voice;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.zentera.ZenteRa;
import dev.zentera.client.MouthState;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;

import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;

/**
 * Talk animation over Plasmo Voice.
 *
 * <p>The local player's mouth follows the capture activations
 * ({@link ClientActivation#isActive()}); other players' mouths follow their activated
 * incoming audio sources ({@code ClientAudioSource.isActivated()}).</p>
 */
@Addon(id = "pv-addon-zentera", name = "ZenteRa", version = "1.0.0", authors = "ZenteRa")
public final class PlasmoVoiceBridge implements AddonInitializer {
    /**
     * poll dereferences this without a null check, so it must be set before the first tick after
     * onAddonInitialize.
     */
    @InjectPlasmoVoice
    private PlasmoVoiceClient voice;

    /**
     * Static, so the accessor found on one source is reused for all later sources.
     * infoMethodSearched makes the search run once even when it finds nothing, and after that
     * infoOf returns null every time.
     */
    private static Method infoMethod;
    private static boolean infoMethodSearched;

    public static void load() {
        PlasmoVoiceClient.getAddonsLoader().load(new PlasmoVoiceBridge());
    }

    @Override
    public void onAddonInitialize() {
        ClientTickEvent.CLIENT_POST.register(client -> poll(client));
    }

    @Override
    public void onAddonShutdown() {}

    /** Reads the {@link SourceInfo} of an audio source through an accessor looked up reflectively, once. */
    private static SourceInfo infoOf(Object src) {
        try {
            if (!infoMethodSearched) {
                infoMethodSearched = true;
                // Names are tried in this order, and the first whose return type is SourceInfo or
                // a subtype wins; a method with another return type is passed over.
                for (String n : new String[] {"getSourceInfo", "getInfo", "getSource"}) {
                    try {
                        Method m = src.getClass().getMethod(n);
                        if (SourceInfo.class.isAssignableFrom(m.getReturnType())) {
                            infoMethod = m;
                            break;
                        }
                    } catch (NoSuchMethodException ignored) {
                    }
                }
                if (infoMethod == null) {
                    ZenteRa.LOGGER.warn("ZenteRa: no SourceInfo accessor found on {}", src.getClass());
                }
            }
            // A null result, including one from an invoke failure, fails the instanceof check in
            // poll, so the source is skipped.
            return infoMethod == null ? null : (SourceInfo) infoMethod.invoke(src);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void poll(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // mic open/closed — independent of incoming audio
        boolean micOpen = false;
        for (ClientActivation a : voice.getActivationManager().getActivations()) {
            if (a.isActive()) {
                micOpen = true;
                break;
            }
        }
        // The local player is written every tick with true or false, while other players below
        // only ever receive true from this method.
        MouthState.setSpeaking(mc.f_91074_.m_20148_(), micOpen);

        // incoming audio from other players
        for (ClientAudioSource<?> src : voice.getSourceManager().getSources()) {
            if (!src.isActivated()) continue;
            SourceInfo info = infoOf(src);
            if (info instanceof PlayerSourceInfo p) {
                UUID who = p.getPlayerInfo().getPlayerId();
                MouthState.setSpeaking(who, true);
            }
        }
    }
}
