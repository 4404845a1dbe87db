// Stand-in for AdMob's interstitial: every load succeeds on the main looper, and a loaded ad, once
// shown, opens and closes at once and must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean cargado;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cargado = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (cargado) {
            cargado = false;
            // Closes at once, unlike AdMob, where onAdClosed waits for the user to dismiss the ad.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
