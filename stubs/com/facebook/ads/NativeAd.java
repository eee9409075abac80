// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not served here); AdManager only
// keeps it as a type, so no member is needed.
package com.facebook.ads;

public class NativeAd {
}
