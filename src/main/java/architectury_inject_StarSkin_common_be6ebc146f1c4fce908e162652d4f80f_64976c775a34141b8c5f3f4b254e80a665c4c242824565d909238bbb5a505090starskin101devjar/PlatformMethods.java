/*
 * Platform lookup whose getCurrentTarget always returns the fixed string "forge", with no runtime
 * detection.
 */
package architectury_inject_StarSkin_common_be6ebc146f1c4fce908e162652d4f80f_64976c775a34141b8c5f3f4b254e80a665c4c242824565d909238bbb5a505090starskin101devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "forge";
    }

}
