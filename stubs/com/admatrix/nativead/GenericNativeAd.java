// Stand-in for the AdMatrix mediation library's com.admatrix.nativead.GenericNativeAd.
package com.admatrix.nativead;

import com.admatrix.Channel;

public abstract class GenericNativeAd {
    public abstract Channel getChannel();
}
