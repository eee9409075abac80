// Stand-in for the AdMatrix mediation library's com.admatrix.Channel (the ad network an ad comes from).
package com.admatrix;

public enum Channel {
    GAD
}
