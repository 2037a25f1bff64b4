// Stand-in for the ads SDK's rewarded video ad: a load answers on the main looper; showing it rewards the listener and uses the ad up.
package com.google.android.gms.ads.x;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private d listener;
    private boolean loaded;

    public void z(String adUnitId, com.google.android.gms.ads.d request) {
        handler.post(() -> loaded = true);
    }

    public void C(d listener) {
        this.listener = listener;
    }

    public boolean y() {
        return loaded;
    }

    public void l() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.D0(new b_2());
        });
    }

    public void A(Context context) {
    }

    public void B(Context context) {
        listener = null;
    }

    public void D(Context context) {
    }
}
