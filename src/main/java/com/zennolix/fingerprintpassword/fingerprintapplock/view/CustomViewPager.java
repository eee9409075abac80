/*
 * Adds no behaviour to ViewPager and offers only the constructor that layout inflation calls.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the lock screen window's pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
