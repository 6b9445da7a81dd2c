/*
 * Wraps one interstitial ad that reloads itself after every close, and gates showing it by a click
 * counter and a pause flag. Callers load once with loadAd, then call showAfterClicks on each
 * click; the ad listener sends load results to loadListener, and sends the close to the listener
 * saved by the last show, along with its data. pause and resume toggle whether a show may happen,
 * and destroy drops both listeners so later ad events reach no one.
 */
package com.selvarex.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial ad every few clicks. The listener given to showAfterClicks is always
 * completed: with true once the shown ad closes, or with false at once when no ad is shown, so the
 * caller never waits for an ad that can't come.
 */
public class InterstitialAdHelper {

    public interface Listener {
        void onComplete(boolean success, Object data);
    }

    InterstitialAd interstitialAd;
    Listener loadListener;
    Listener closeListener;
    Object closeData;
    int clickCount = 0;
    boolean paused = false;

    // loadListener hears whether each ad load succeeded
    public InterstitialAdHelper(Activity activity, String adUnitId, Listener loadListener) {
        this.loadListener = loadListener;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (InterstitialAdHelper.this.loadListener != null)
                    InterstitialAdHelper.this.loadListener.onComplete(true, null);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (InterstitialAdHelper.this.loadListener != null)
                    InterstitialAdHelper.this.loadListener.onComplete(false, null);
            }

            @Override
            public void onAdClosed() {
                if (closeListener != null)
                    closeListener.onComplete(true, closeData);
                closeListener = null;
                // The next load starts right after a close so an ad can be ready at the next turn;
                // passing null keeps the current loadListener.
                loadAd(null);
            }
        });
    }

    public void loadAd(Listener listener) {
        if (listener != null)
            loadListener = listener;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAfterClicks(int clicks, Listener listener, Object data) {
        clickCount++;
        // With clicks 3, only the 3rd, 6th, 9th and later multiples can show the ad, and only when
        // it is loaded and not paused; a missed turn isn't carried over, so the next chance comes
        // three clicks later.
        if (clickCount % clicks == 0 && !paused && interstitialAd.isLoaded()) {
            closeListener = listener;
            closeData = data;
            interstitialAd.show();
        } else {
            listener.onComplete(false, data);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        loadListener = null;
        closeListener = null;
    }
}
