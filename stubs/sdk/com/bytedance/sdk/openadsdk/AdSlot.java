/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here: only the members
 * the app calls. It serves no ads: every load answers through the listener's onError.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    public static final int TYPE_BANNER = 1;

    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setNativeAdType(int type) { return this; }
        public Builder setAdCount(int count) { return this; }
        public AdSlot build() { return new AdSlot(); }
    }
}
