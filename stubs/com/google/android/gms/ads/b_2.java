// Stand-in for the ads SDK's ad listener (this project doesn't rebuild the ads SDK): every callback does nothing.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void f() {
    }

    public void g(int errorCode) {
    }

    public void i() {
    }

    public void j() {
    }

    public void l() {
    }
}
