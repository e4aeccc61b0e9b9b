/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: only the members
 * the app calls. It serves no ads: every load answers through the listener's onError.
 */
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {

    public static final int NO_AD = 20001;

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        listener.onError(NO_AD, "no ad");
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(NO_AD, "no ad");
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
        void onFullScreenVideoCached();
        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
