/*
 * Initializes the Mobile Ads SDK and requests one unified native ad whose video starts muted. When
 * the ad arrives, the previously shared ad is destroyed, and the new ad and its builder are stored
 * both on this view and in the app-wide static fields. Load failures reach a listener that takes
 * no action.
 */
package com.dalladex.caricaturemaker.manage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdView extends View {

    /**
     * The last ad loaded by this view, also published as CaricatureApplication.nativeAd.
     */
    UnifiedNativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
        loadAd(context);
    }

    public void loadAd(Context context){

        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice("YOUR_NATIVE_TEST_DEVICE_ID");
        final AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, "YOUR_NATIVE_AD_UNIT_ID");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The shared ad held so far is destroyed before the fields are replaced, so only
                // the newest one is kept.
                if(CaricatureApplication.nativeAd != null) {
                    CaricatureApplication.nativeAd.destroy();
                }
                nativeAd = ad;
                // The builder is kept with the ad, so the same loaded-ad handler and options stay
                // reachable for later loads.
                CaricatureApplication.adLoaderBuilder = adLoaderBuilder;
                CaricatureApplication.nativeAd = ad;
            }

        });
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video assets in the native ad start muted.
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions options = videoOptionsBuilder.build();
        NativeAdOptions.Builder options_builder = new NativeAdOptions.Builder();
        options_builder.setVideoOptions(options);

        NativeAdOptions adOptions = options_builder.build();

        adLoaderBuilder.withNativeAdOptions(adOptions);

        // A listener whose onAdFailedToLoad override does nothing.
        AdListener loadContent = new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
            }

        };

        adLoaderBuilder.withAdListener(loadContent);
        // The loader takes the builder's settings when it is built, so the options and listeners
        // are added before this line.
        AdLoader adLoader = adLoaderBuilder.build();
        AdRequest adRequest = adRequestBuilder.build();
        adLoader.loadAd(adRequest);

    }
}
