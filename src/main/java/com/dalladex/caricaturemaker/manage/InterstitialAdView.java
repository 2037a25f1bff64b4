/*
 * A view whose construction creates an interstitial ad, loads it, and stores it in a static field
 * for use elsewhere. Its listener builds and loads a fresh request each time the ad closes, so the
 * same object is refilled after every showing. Load success and failure are only printed.
 */
package com.dalladex.caricaturemaker.manage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdView extends View {

    public static InterstitialAd interstitialAd;

    public InterstitialAdView(Context context) {
        super(context);
        System.out.println("################## 1111");
        loadAd(context);
    }

    public void loadAd(Context context){

        // Each call replaces the shared static instance, so constructing a second view drops the
        // ad object created earlier.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The same test device is added here and in the reload inside onAdClosed, so the first
        // request and every later request match.
        adRequestBuilder.addTestDevice("YOUR_INTERSTITIAL_TEST_DEVICE_ID");
        AdRequest adRequest = adRequestBuilder.build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each time the ad closes, a fresh request is built and loaded into the same
                // object.
                super.onAdClosed();

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.addTestDevice("YOUR_INTERSTITIAL_TEST_DEVICE_ID");
                AdRequest adRequest = adRequestBuilder.build();

                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // i is the SDK's error code for the failed load; nothing here retries.
                System.out.println("###### Ad Load failed " + i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println("###### Ad Loaded");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();

            }
        });
    }
}
