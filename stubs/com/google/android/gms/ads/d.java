// Stand-in for the ads SDK's ad request and its builder.
package com.google.android.gms.ads;

public class d {
    public static class a_2 {
        public a_2 c(String testDeviceId) {
            return this;
        }

        public d d() {
            return new d();
        }
    }
}
