/*
 * Keeps the last loaded native ad and its loader builder in static fields reachable from anywhere
 * in the app.
 */
package com.dalladex.caricaturemaker.manage;

import android.app.Application;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class CaricatureApplication extends Application {

    public static UnifiedNativeAd nativeAd;
    public static AdLoader.Builder adLoaderBuilder;
}
