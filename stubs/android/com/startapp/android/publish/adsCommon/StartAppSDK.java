package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for StartApp's ad SDK (an ad service, not rebuilt here): starting it does nothing.
 */
public class StartAppSDK {

    /**
     * Both appId and returnAds are ignored here, unlike the real SDK.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
