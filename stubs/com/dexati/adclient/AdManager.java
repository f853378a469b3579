// Stand-in for the ad service's client, which is not rebuilt here: no ad is ever loaded, so every
// question answers false and showAd does nothing.
package com.dexati.adclient;

import android.app.Application;

public class AdManager {

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static boolean canShowAd(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
