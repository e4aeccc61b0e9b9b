/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: only the members
 * the app calls. It serves no ads: every load answers through the listener's onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
