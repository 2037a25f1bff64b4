package com.dalladex.caricaturemaker.manage;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.r;

/**
 * Starts loading an ad as soon as it is constructed.
 */
public class NativeAdView extends View {

    j nativeAd;

    public NativeAdView(Context context) {
        super(context);
        loadAd(context);
    }

    public void loadAd(Context context){

        l.b(context, "YOUR_ADMOB_APP_ID");
        final d.a_2 addRequestBuilder = new d.a_2()
                .c("YOUR_NATIVE_TEST_DEVICE_ID");
        final c_2.a_2 adLoaderBuilder = new c_2.a_2(context, "YOUR_NATIVE_AD_UNIT_ID");
        adLoaderBuilder.e(new j.a_2() {
            @Override
            public void d(j ad) {
                // The shared ad held so far gets a() before the fields are replaced, so only the
                // newest one is kept.
                if(CaricatureApplication.nativeAd != null) {
                    CaricatureApplication.nativeAd.a();
                }
                nativeAd = ad;
                // Stored in static fields so they outlive this view.
                CaricatureApplication.adLoaderBuilder = adLoaderBuilder;
                CaricatureApplication.nativeAd = ad;
            }

        });
        r.a_2 videoOptionsBuilder = new r.a_2();
        videoOptionsBuilder.b(true);
        r options = videoOptionsBuilder.a();
        com.google.android.gms.ads.formats.c_2.a_2 options_builder = new com.google.android.gms.ads.formats.c_2.a_2();
        options_builder.f(options);

        com.google.android.gms.ads.formats.c_2 addOptions = options_builder.a();

        adLoaderBuilder.g(addOptions);

        // A listener whose g(int) override does nothing.
        b_2 loadContent = new b_2(){
            @Override
            public void g(int i) {
            }

        };

        adLoaderBuilder.f(loadContent);
        // Built only after the callback, the options and the listener are attached.
        c_2 adLoader = adLoaderBuilder.a();
        d addRequest = addRequestBuilder.d();
        adLoader.a(addRequest);

    }
}
