// Stand-in for the ads SDK's native ad loader: a load answers on the main looper with a new native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private final a_2 builder;

    c_2(a_2 builder) {
        this.builder = builder;
    }

    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.adLoadedListener != null)
                builder.adLoadedListener.d(new com.google.android.gms.ads.formats.j());
            if (builder.adListener != null) builder.adListener.j();
        });
    }

    public static class a_2 {
        com.google.android.gms.ads.formats.j.a_2 adLoadedListener;
        b_2 adListener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 e(com.google.android.gms.ads.formats.j.a_2 listener) {
            adLoadedListener = listener;
            return this;
        }

        public a_2 f(b_2 listener) {
            adListener = listener;
            return this;
        }

        public a_2 g(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
