// Stand-in for the ads SDK's video options and their builder.
package com.google.android.gms.ads;

public class r {
    public static class a_2 {
        public a_2 b(boolean startMuted) {
            return this;
        }

        public r a() {
            return new r();
        }
    }
}
