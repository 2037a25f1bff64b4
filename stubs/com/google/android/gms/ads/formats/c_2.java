// Stand-in for the ads SDK's native ad options and their builder.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.r;

public class c_2 {
    public static class a_2 {
        public a_2 f(r videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
