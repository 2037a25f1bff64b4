package com.dalladex.caricaturemaker.manage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.j;

public class InterstitialAdView extends View {

    /**
     * Static, so each new view replaces the object that every caller shares.
     */
    public static j interstitialAd;

    public InterstitialAdView(Context context) {
        super(context);
        System.out.println("################## 1111");
        loadAd(context);
    }

    public void loadAd(Context context){

        interstitialAd = new j(context);
        interstitialAd.f("YOUR_INTERSTITIAL_AD_UNIT_ID");

        com.google.android.gms.ads.d.a_2 addRequestBuilder = new com.google.android.gms.ads.d.a_2();
        addRequestBuilder.c("YOUR_INTERSTITIAL_TEST_DEVICE_ID");
        d adRequest = addRequestBuilder.d();

        interstitialAd.c(adRequest);

        interstitialAd.d(new b_2() {
            @Override
            public void f() {
                // Each time f() runs, a fresh request is built and passed to c() on the same
                // object.
                super.f();

                com.google.android.gms.ads.d.a_2 addRequestBuilder = new com.google.android.gms.ads.d.a_2();
                addRequestBuilder.c("YOUR_INTERSTITIAL_TEST_DEVICE_ID");
                d adRequest = addRequestBuilder.d();

                interstitialAd.c(adRequest);
            }

            @Override
            public void g(int i) {
                super.g(i);
                // The error code is only printed.
                System.out.println("###### Ad Load failed " + i);
            }

            @Override
            public void j() {
                super.j();
                System.out.println("###### Ad Loaded");
            }

            @Override
            public void l() {
                super.l();

            }
        });
    }
}
