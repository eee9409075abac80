// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView (the ad's media area).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows nothing, unlike the library's view, which displays the ad's media.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
