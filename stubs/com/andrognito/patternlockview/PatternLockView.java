/* Stand-in for PatternLockView (com.andrognito.patternlockview): the library is not served by any
 * registry here. A small working view: a 3 x 3 grid of dots drawn on a Canvas, selected by a touch
 * drag and reported to the listeners. No custom XML attributes. */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The view's content area (inside the padding) is split into 3 x 3 equal cells with a dot at the
 * centre of each, so the dot at (row, column) sits at
 * x = paddingLeft + (column + 0.5) * (width - paddingLeft - paddingRight) / 3 and
 * y = paddingTop + (row + 0.5) * (height - paddingTop - paddingBottom) / 3.
 * A touch within 35% of the smaller cell side from a centre hits that dot.
 */
public class PatternLockView extends View {

    private static final String TAG = "PatternLockView";
    private static final int DOT_COUNT = 3;
    private static final int DEFAULT_SIZE_DP = 280;
    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    public enum PatternViewMode {
        /** Normal colour; the mode while drawing. */
        CORRECT,
        /** Same colour as CORRECT. */
        AUTO_DRAW,
        /** Draws the selection in red. */
        WRONG
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    private boolean drawing;
    private float fingerX;
    private float fingerY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Always 3 in this stub, unlike the library, where the dotCount attribute sets the count.
     */
    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops the selection, goes back to CORRECT mode and tells the listeners onCleared.
     */
    public void clearPattern() {
        pattern.clear();
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
            listener.onCleared();
        }
    }

    /**
     * Sets the colour the current selection is drawn in.
     */
    public void setViewMode(PatternViewMode mode) {
        viewMode = mode;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    /**
     * DOWN drops any earlier selection and starts; MOVE (with its historical points) adds each dot
     * reached that is not yet selected; UP completes; CANCEL clears.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                drawing = true;
                for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                    listener.onStarted();
                }
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                addDotAt(event.getX(), event.getY());
                drawing = false;
                if (pattern.isEmpty()) {
                    clearPattern();
                } else {
                    Log.d(TAG, "onTouchEvent: pattern of " + pattern.size() + " dots");
                    List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onComplete(complete);
                    }
                }
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    clearPattern();
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Follows the finger and, if it is on a dot not selected yet, selects it and reports progress.
     */
    private void addDotAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                Dot dot = Dot.of(row, column);
                if (dx * dx + dy * dy <= hitRadius * hitRadius && !pattern.contains(dot)) {
                    pattern.add(dot);
                    List<Dot> progress = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : new ArrayList<>(listeners)) {
                        listener.onProgress(progress);
                    }
                    return;
                }
            }
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        int selectionColor = viewMode == PatternViewMode.WRONG ? COLOR_WRONG : COLOR_CORRECT;

        pathPaint.setColor(selectionColor);
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, pathPaint);
        }

        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = pattern.contains(Dot.of(row, column));
                dotPaint.setColor(selected ? selectionColor : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), selected ? dotRadius * 1.5f : dotRadius, dotPaint);
            }
        }
    }

    /**
     * One dot of the grid. There is a single instance per position, so dots compare by identity.
     */
    public static class Dot {
        private static final Dot[][] DOTS = new Dot[DOT_COUNT][DOT_COUNT];

        static {
            for (int row = 0; row < DOT_COUNT; row++) {
                for (int column = 0; column < DOT_COUNT; column++) {
                    DOTS[row][column] = new Dot(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Here a row or column outside 0-2 throws ArrayIndexOutOfBoundsException, unlike the
         * library, which checks the range and throws IllegalArgumentException.
         */
        public static Dot of(int row, int column) {
            return DOTS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ", column=" + column + ")";
        }
    }
}
