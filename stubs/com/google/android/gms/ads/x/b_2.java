// Stand-in for the ads SDK's reward item.
package com.google.android.gms.ads.x;

public class b_2 {
}
