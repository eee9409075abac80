// Stand-in for the DU Ad Platform SDK's com.duapps.ad.AdError (the error a failed load reports).
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
