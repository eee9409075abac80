/*
 * A LinearLayout whose checked flag is its selected state; a ViewGroup also passes selection to
 * its children, so selected-state drawables in the row show the grant.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A permission row; checked (granted) shows as the selected state of its background.
 */
public class PermitIndicatorLayout extends LinearLayout {

    public PermitIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }
}
