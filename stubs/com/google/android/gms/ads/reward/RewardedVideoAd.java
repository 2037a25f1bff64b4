// Stand-in for the ads SDK's rewarded video ad: a load answers on the main looper; showing it rewards the listener and uses the ad up.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> loaded = true);
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.onRewarded(new RewardItem());
        });
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }

    public void pause(Context context) {
    }
}
