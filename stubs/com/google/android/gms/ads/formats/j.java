// Stand-in for the ads SDK's native ad, with the listener that receives it.
package com.google.android.gms.ads.formats;

public class j {
    public void a() {
    }

    public interface a_2 {
        void d(j ad);
    }
}
