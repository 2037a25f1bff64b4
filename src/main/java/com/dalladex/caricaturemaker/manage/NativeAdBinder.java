package com.dalladex.caricaturemaker.manage;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j;

/**
 * Puts a loaded native ad into a view inflated from ad_unified_layout.
 */
public class NativeAdBinder {

    public NativeAdBinder(j nativeAd, UnifiedNativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
