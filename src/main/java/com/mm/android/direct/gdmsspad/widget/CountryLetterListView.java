/*
 * Splits its height into 26 equal cells, one per letter. onTouchEvent maps the touch's y to a cell
 * index, stores it in touched and calls the listener only when the index changes. onDraw reads
 * touched to highlight that letter, and an up or cancel clears it.
 */
package com.mm.android.direct.gdmsspad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A–Z index beside the country list: touching or sliding over a letter reports it once
 * per change.
 */
public class CountryLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void scrollToLetter(String letter);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no letter is held; because up resets it, the next press reports its letter even if
     * it repeats the last one.
     */
    private int touched = -1;

    public CountryLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a height of 520 gives cells of 20 pixels.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? 0xFF3B9CFF : 0xFFAAAAAA);
            // The baseline sits at the cell's top plus half of cell plus text size, roughly
            // centring the glyph: cell 20, text 24 and i = 2 give 40 + 22 = 62.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
        } else {
            // For example, y = 130 on a height of 520 gives 130 / 520 * 26 = 6.5, truncated to 6,
            // which is "G".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            // A finger dragged above or below the view is clamped to A or Z.
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (index != touched) {
                touched = index;
                if (listener != null) {
                    listener.scrollToLetter(LETTERS[index]);
                }
            }
        }
        invalidate();
        // Every event is consumed, so moves after the down keep arriving.
        return true;
    }
}
