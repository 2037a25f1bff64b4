// Stand-in for the ads SDK's entry point.
package com.google.android.gms.ads;

import android.content.Context;

public class l {
    public static void b(Context context, String appId) {
    }

    public static com.google.android.gms.ads.x.c_2 a(Context context) {
        return new com.google.android.gms.ads.x.c_2();
    }
}
