/*
 * Tracks one drag across a 3x3 grid: touches are hit-tested against circles around the cell
 * centres, hit cells are marked in selected and appended in order to pattern, and the listener
 * gets copies of the list as it grows. A touch runs cleared, started, one cell added per cell,
 * then stopped and complete on lift, or aborted on cancel. selected and pattern always change
 * together, so a cell joins only once until clearPattern resets both, and onDraw paints from that
 * same state.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.zennolix.fingerprintpassword.fingerprintapplock.theme.PatternTheme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.Theme;
import com.zennolix.fingerprintpassword.fingerprintapplock.theme.ThemeManager;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern pad drawn with a PatternTheme (dot and selected bitmaps, or circles in the dot and path
 * colours when the theme has no bitmaps).
 */
public class LockPatternView extends View {

    /**
     * Row and column are 0 to 2; equals is not overridden, so compare cells by their getters.
     */
    public static class PatternCell {
        private final int row;
        private final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Every List argument is a fresh copy, so a listener may keep or change it without affecting
     * the view.
     */
    public interface OnPatternListener {
        void onPatternStarted(List<PatternCell> pattern);

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternCellRemoved();

        void onPatternStopped();

        void onPatternAborted();

        void onPatternComplete(List<PatternCell> pattern);
    }

    /**
     * Mirror of pattern for quick lookup; hitCell ignores cells marked here.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final List<PatternCell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private PatternTheme theme;
    private Bitmap dotBitmap;
    private Bitmap selectedBitmap;
    /**
     * Starts from the stealth setting; when set, cells are still tracked but no path or selection
     * is drawn.
     */
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    private float touchX, touchY;
    /**
     * True from the first hit cell until lift or clear; a touch that never reaches a cell leaves
     * it false.
     */
    private boolean drawing;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        inStealthMode = PreferencesUtil.isStealthMode(context);
        tactileFeedbackEnabled = PreferencesUtil.isVibrateEnabled(context);
        Theme current = ThemeManager.getInstance().getCurrentTheme();
        // Falls back to the built-in local pattern theme id 2 when no theme is current or the
        // current one is a PIN theme.
        if (current == null || current.getThemeType() != Theme.THEME_PATTERN) {
            current = new Theme();
            current.setId(2);
            current.setResType(Theme.THEME_LOCAL);
            current.setThemeType(Theme.THEME_PATTERN);
        }
        setTheme(current);
    }

    public void setTheme(Theme theme) {
        // A plain Theme is wrapped so its bitmaps and colours can be read; either bitmap may be
        // null, which makes onDraw use circles.
        this.theme = theme instanceof PatternTheme ? (PatternTheme) theme : new PatternTheme(theme);
        dotBitmap = this.theme.getDotBitmap();
        selectedBitmap = this.theme.getSelectedBitmap();
        dotPaint.setColor(this.theme.getDotColor());
        pathPaint.setColor(this.theme.getPathColor());
        selectedPaint.setColor(this.theme.getPathColor());
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    /**
     * Cell (row, column) is written as the digit row * 3 + column, e.g. an L shape gives "03678".
     */
    public static String patternToString(List<PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public void clearPattern() {
        // Does not notify the listener; onTouchEvent sends the callbacks itself.
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square: e.g. 1080 by 1500 becomes 1080 by 1080; if one side measures 0 the
        // other is used for both.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    private PatternCell hitCell(float x, float y) {
        // The radius is 0.35 of a cell, so hit circles never overlap and the first match is the
        // only one; e.g. 105 px for 300 px cells.
        float radius = cellSize() * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (Math.hypot(x - centerX(c), y - centerY(r)) <= radius) {
                    // Touching an already selected cell returns null, so crossing it again adds
                    // nothing.
                    return selected[r][c] ? null : new PatternCell(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // A cell passed over between two cells of a line (row, column or diagonal) joins too.
            PatternCell last = pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // True only when both deltas are 0 or 2 in size: (0,0) to (2,2) gives dr 2, dc 2 and
            // adds (1,1); (0,0) to (1,2) has |dr| 1, so nothing is added.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
                int mr = last.getRow() + dr / 2;
                int mc = last.getColumn() + dc / 2;
                if (!selected[mr][mc]) {
                    selected[mr][mc] = true;
                    pattern.add(new PatternCell(mr, mc));
                }
            }
        }
        // A middle cell, if any, was added just above, so the one vibration and one
        // onPatternCellAdded below cover both.
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            // The flag makes it vibrate by the app setting even when haptics are off for this
            // view.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch wipes the previous pattern first, then reports onPatternCleared.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                // A down between dots starts nothing; a later move onto a dot starts the pattern
                // in moveTo.
                PatternCell first = hitCell(touchX, touchY);
                if (first != null) {
                    drawing = true;
                    if (listener != null) {
                        // The list passed here is always empty, since the first cell is added
                        // right after.
                        listener.onPatternStarted(new ArrayList<>(pattern));
                    }
                    addCell(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A fast swipe batches several positions into one move event; testing each one
                // keeps a dot crossed between reports from being missed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Any length, even one cell, is reported as complete; the listener decides if it
                // is long enough. The pattern stays on screen until the next down or clear.
                if (drawing) {
                    drawing = false;
                    invalidate();
                    if (listener != null) {
                        listener.onPatternStopped();
                        listener.onPatternComplete(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears without onPatternCleared and reports onPatternAborted instead.
                clearPattern();
                if (listener != null) {
                    listener.onPatternAborted();
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x, float y) {
        PatternCell cell = hitCell(x, y);
        if (cell != null) {
            if (!drawing) {
                drawing = true;
                if (listener != null) {
                    listener.onPatternStarted(new ArrayList<>(pattern));
                }
            }
            addCell(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes scale with the cell: 300 px cells give dot radius 48, stroke 24 and selected
        // circles of radius 72.
        float radius = cellSize() * 0.16f;
        pathPaint.setStrokeWidth(radius * 0.5f);
        // In stealth mode no lines are drawn and every dot is drawn unselected.
        if (!inStealthMode && !pattern.isEmpty()) {
            PatternCell prev = null;
            for (PatternCell cell : pattern) {
                if (prev != null) {
                    canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()),
                            centerX(cell.getColumn()), centerY(cell.getRow()), pathPaint);
                }
                prev = cell;
            }
            if (drawing) {
                canvas.drawLine(centerX(prev.getColumn()), centerY(prev.getRow()), touchX, touchY, pathPaint);
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                boolean on = selected[r][c] && !inStealthMode;
                Bitmap bitmap = on ? selectedBitmap : dotBitmap;
                float cx = centerX(c);
                float cy = centerY(r);
                if (bitmap != null) {
                    // The bitmap is scaled into a square 0.6 of a cell wide, e.g. 180 px for 300
                    // px cells.
                    float half = cellSize() * 0.3f;
                    canvas.drawBitmap(bitmap, null, new RectF(cx - half, cy - half, cx + half, cy + half), null);
                } else {
                    canvas.drawCircle(cx, cy, on ? radius * 1.5f : radius, on ? selectedPaint : dotPaint);
                }
            }
        }
    }
}
