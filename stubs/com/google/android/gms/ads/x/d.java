// Stand-in for the ads SDK's rewarded video listener.
package com.google.android.gms.ads.x;

public interface d {
    void C0();

    void D0(b_2 rewardItem);

    void G();

    void I();

    void z0();

    void x0();

    void y0();

    void s0(int errorCode);
}
