/*
 * Builds its whole child tree in code: a row of dot ImageViews, then rows of three key views, each
 * drawable set by the theme under a name. Key presses go through onClick, which edits the input
 * buffer, has updateDots select one dot per entered digit, and calls the listener when the buffer
 * reaches four digits or is emptied by delete. setTheme rebuilds everything and clears the input,
 * while reset clears only the input.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolix.fingerprintpassword.fingerprintapplock.R;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PinTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 4-digit PIN pad drawn with a PinTheme: a row of dots ("dot" drawable, selected once filled) above
 * the keys 1-9, 0 and delete ("num0".."num9", "del"). The digits are shuffled when the random
 * keyboard setting is on.
 */
public class LockPinView extends LinearLayout implements View.OnClickListener {

    /**
     * onPinEntered fires once per fill, with the four digits; onPinCleared fires when delete
     * removes the last digit, not on reset.
     */
    public interface OnPinListener {
        void onPinEntered(String pin);

        void onPinCleared();
    }

    private static final int PIN_LENGTH = 4;
    /**
     * Serves as the delete key's tag and as its drawable name.
     */
    private static final String DELETE = "del";

    /**
     * Entered digits, never longer than PIN_LENGTH.
     */
    private final StringBuilder input = new StringBuilder();
    private final List<ImageView> dots = new ArrayList<>();
    private OnPinListener listener;
    private PinTheme theme;
    private boolean tactileFeedbackEnabled;

    public LockPinView(Context context) {
        this(context, null);
    }

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tactileFeedbackEnabled = PreferencesUtil.isVibrateEnabled(context);
        Theme current = ThemeManager.getInstance().getCurrentTheme();
        // Falls back to the built-in local PIN theme id 0 when no theme is current or the current
        // one is a pattern theme.
        if (current == null || current.getThemeType() != Theme.THEME_PIN) {
            current = new Theme();
            current.setId(0);
            current.setResType(Theme.THEME_LOCAL);
            current.setThemeType(Theme.THEME_PIN);
        }
        setTheme(current);
    }

    public void setTheme(Theme theme) {
        // Wraps a plain Theme, then rebuilds the pad, which drops any digits already entered.
        this.theme = theme instanceof PinTheme ? (PinTheme) theme : new PinTheme(theme);
        build();
    }

    public void setOnPinListener(OnPinListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    /**
     * Clears the entered digits and empties the dots.
     */
    public void reset() {
        input.setLength(0);
        updateDots();
    }

    /**
     * Drops the keys (and the theme drawables they hold) and the listener once the pad is no
     * longer shown.
     */
    public void release() {
        listener = null;
        removeAllViews();
        dots.clear();
    }

    private void build() {
        removeAllViews();
        dots.clear();
        input.setLength(0);
        int dotSize = (int) theme.getDotSize();
        int dotMargin = (int) theme.getDotMargin();
        int keySize = (int) theme.getKeySize();
        int hMargin = (int) theme.gethKeyMargin();
        int vMargin = (int) theme.getvKeyMargin();

        LinearLayout dotRow = new LinearLayout(getContext());
        for (int i = 0; i < PIN_LENGTH; i++) {
            ImageView dot = new ImageView(getContext());
            theme.setDrawable(dot, "dot");
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = lp.rightMargin = dotMargin;
            dotRow.addView(dot, lp);
            dots.add(dot);
        }
        LayoutParams rowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowLp.bottomMargin = (int) theme.getKeyDotMargin();
        addView(dotRow, rowLp);

        List<String> digits = new ArrayList<>();
        for (int d = 1; d <= 9; d++) {
            digits.add("" + d);
        }
        digits.add("0");
        if (PreferencesUtil.isRandomKeyboard(getContext())) {
            // Shuffled on every build, so each setTheme gives a new order.
            Collections.shuffle(digits);
        }
        // The last row holds an empty slot, the tenth digit and delete.
        digits.add(9, null);
        // With the null at index 9 the tenth digit moves to 10 and delete lands at 11: twelve
        // slots, giving rows 1 2 3, 4 5 6, 7 8 9 and blank, 0, delete when unshuffled.
        digits.add(DELETE);
        LinearLayout row = null;
        for (int i = 0; i < digits.size(); i++) {
            // Starts a new row every third key; only the first row has no top margin.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == 0 ? 0 : vMargin;
                addView(row, lp);
            }
            String key = digits.get(i);
            View keyView;
            // The blank slot is a plain View with no tag or click listener.
            if (key == null) {
                keyView = new View(getContext());
            } else {
                // Delete shows a resource string as its label while keeping the tag del.
                KeyView view = new KeyView(getContext(), key.equals(DELETE)
                        ? getResources().getString(R.string.pin_key_delete) : key);
                theme.setDrawable(view, key.equals(DELETE) ? DELETE : "num" + key);
                view.setTag(key);
                view.setOnClickListener(this);
                keyView = view;
            }
            LayoutParams lp = new LayoutParams(keySize, keySize);
            // Half the margin on each side puts hMargin between neighbours, e.g. 20 gives 10 plus
            // 10, and half of it at the row ends.
            lp.leftMargin = lp.rightMargin = hMargin / 2;
            row.addView(keyView, lp);
        }
        updateDots();
    }

    private void updateDots() {
        for (int i = 0; i < dots.size(); i++) {
            // Dot i is selected while i is below the input length, e.g. input 27 selects dots 0
            // and 1.
            dots.get(i).setSelected(i < input.length());
        }
    }

    @Override
    public void onClick(View v) {
        String key = (String) v.getTag();
        // Vibrates even for presses then ignored, such as delete on an empty pad.
        if (tactileFeedbackEnabled) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (DELETE.equals(key)) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
                updateDots();
                if (input.length() == 0 && listener != null) {
                    listener.onPinCleared();
                }
            }
            return;
        }
        // Digits after the fourth are ignored; the input stays full after onPinEntered until reset
        // or delete.
        if (input.length() >= PIN_LENGTH) {
            return;
        }
        input.append(key);
        updateDots();
        if (input.length() == PIN_LENGTH && listener != null) {
            listener.onPinEntered(input.toString());
        }
    }

    /**
     * A key: the theme's key drawable with its label drawn on top in the theme's text colour.
     */
    private class KeyView extends ImageView {
        private final String label;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        KeyView(Context context, String label) {
            super(context);
            this.label = label;
            setContentDescription(label);
            setScaleType(ScaleType.FIT_XY);
            paint.setColor(theme.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Labels longer than one character get half the size: on a 200 px key a digit is 80
            // px, a longer label 40 px.
            paint.setTextSize(getHeight() * (label.length() > 1 ? 0.2f : 0.4f));
            // Subtracting ascent and descent and halving sets the baseline so the glyphs sit
            // centred vertically.
            canvas.drawText(label, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
