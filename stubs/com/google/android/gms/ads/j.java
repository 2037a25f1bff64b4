// Stand-in for the ads SDK's interstitial ad: a load answers on the main looper; showing it uses it up and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private b_2 listener;
    private boolean loaded;

    public j(Context context) {
    }

    public void f(String adUnitId) {
    }

    public void c(d request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) listener.j();
        });
    }

    public void d(b_2 listener) {
        this.listener = listener;
    }

    public boolean b() {
        return loaded;
    }

    public void i() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (listener != null) listener.f();
        });
    }
}
