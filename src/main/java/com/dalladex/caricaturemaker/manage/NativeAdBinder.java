package com.dalladex.caricaturemaker.manage;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Puts a loaded native ad into a view inflated from ad_unified_layout.
 */
public class NativeAdBinder {

    public NativeAdBinder(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }
}
