// Stand-in for Facebook Audience Network's obfuscated com.facebook.ads.l (its interstitial ad); AdManager
// only keeps it as a type, so no member is needed.
package com.facebook.ads;

public class l {
}
