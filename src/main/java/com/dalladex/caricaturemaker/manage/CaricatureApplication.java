package com.dalladex.caricaturemaker.manage;

import android.app.Application;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.formats.j;

/**
 * Static holders written by the NativeAdView load callback; null until that callback runs.
 */
public class CaricatureApplication extends Application {

    public static j nativeAd;
    public static c_2.a_2 adLoaderBuilder;
}
