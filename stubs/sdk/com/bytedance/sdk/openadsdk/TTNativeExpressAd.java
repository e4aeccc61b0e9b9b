/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: only the members
 * the app calls. It serves no ads: every load answers through the listener's onError.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    void setSlideIntervalTime(int intervalTime);

    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
