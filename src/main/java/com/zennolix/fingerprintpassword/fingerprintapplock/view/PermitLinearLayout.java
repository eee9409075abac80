/*
 * Scrolls its own content so the view with the given id sits as near the vertical middle as the
 * content height allows.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Content of the permission guide; scrollToView brings a row into the middle of its height.
 */
public class PermitLinearLayout extends LinearLayout {

    public PermitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToView(int id) {
        View view = findViewById(id);
        if (view == null || getChildCount() == 0) {
            return;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        // getDrawingRect is in the row's own coordinates, and this converts it to the layout's, so
        // centerY can be compared with a scroll position.
        offsetDescendantRectToMyCoords(view, rect);
        // The largest scroll that keeps content on screen is the last child's bottom plus bottom
        // padding, minus the visible height, and never below 0. Content ending at 2000 in an
        // 800-high view gives 1200; a row centred at 1500 is scrolled to 1100, and one centred at
        // 200 clamps to 0.
        int max = Math.max(0, getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom() - getHeight());
        scrollTo(0, Math.max(0, Math.min(max, rect.centerY() - getHeight() / 2)));
    }
}
