/*
 * Gives each of 12 cells one number, function * 3 + button, used alike for drawing, hit testing
 * and the pressed highlight. cellAt turns a touch into that number for the current orientation,
 * onDraw turns it back into a position, and click decodes it. A tap counts only when down and up
 * land on the same cell. Functions run zoom, focus, iris, preset, and buttons run minus, middle,
 * plus. The preset number lives in the view and is sent only when its middle cell is tapped.
 */
package com.mm.android.direct.gdmsspad.widget.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lens pad beside the rudder: rows for zoom, focus and iris with a minus and a plus button each,
 * and a preset row whose minus/plus change the preset number and whose middle cell goes to it.
 * Hor_Cloud lays the four functions out as rows (minus, sign, plus), Ver_Cloud as columns (plus on
 * top, minus below).
 */
public class CloudFunPan extends View {

    public enum CloudType {
        Ver_Cloud, Hor_Cloud
    }

    public enum PtzCommand {
        /**
         * Order matters: click indexes values() at function * 2, plus 0 for plus or 1 for minus,
         * so each increase must come just before its decrease.
         */
        ZOOM_INCREASE, ZOOM_DECREASE, FOCUS_INCREASE, FOCUS_DECREASE, APERTURE_INCREASE, APRETURE_DECREASE
    }

    public interface OnPtzControlClickListener {
        void onPtzValueClick(int value);

        void onPtzControl(PtzCommand command);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CloudType cloudType = CloudType.Hor_Cloud;
    private OnPtzControlClickListener listener;
    private boolean enabled = true;
    /**
     * click keeps this within 1 to 255.
     */
    private int preset = 1;
    /** Pressed cell as function * 3 + button (0 minus, 1 middle, 2 plus), or -1. */
    private int pressed = -1;

    public CloudFunPan(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCloudType(CloudType type) {
        cloudType = type;
        invalidate();
    }

    public void setOnPTZControlClickListener(OnPtzControlClickListener listener) {
        this.listener = listener;
    }

    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    private float cellWidth() {
        // Hor_Cloud is 3 cells wide and 4 high; Ver_Cloud is 4 wide and 3 high.
        return getWidth() / (cloudType == CloudType.Hor_Cloud ? 3f : 4f);
    }

    private float cellHeight() {
        return getHeight() / (cloudType == CloudType.Hor_Cloud ? 4f : 3f);
    }

    private int cellAt(float x, float y) {
        int col = (int) (x / cellWidth()), row = (int) (y / cellHeight());
        if (cloudType == CloudType.Hor_Cloud) {
            // Rows are functions and columns are buttons: row 2, column 0 gives 6, iris minus.
            return row > 3 || col > 2 ? -1 : row * 3 + col;
        }
        // Columns are functions and rows are flipped so plus is on top: column 1, row 0 gives 3 +
        // 2 = 5, focus plus.
        return col > 3 || row > 2 ? -1 : col * 3 + (2 - row);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // s is a quarter of the smaller cell side; each button's disc has radius 1.6 s.
        float w = cellWidth(), h = cellHeight(), s = Math.min(w, h) / 4;
        for (int f = 0; f < 4; f++) {
            for (int b = 0; b < 3; b++) {
                boolean hor = cloudType == CloudType.Hor_Cloud;
                // The inverse of the cellAt mapping.
                float left = hor ? b * w : f * w, top = hor ? f * h : (2 - b) * h;
                float cx = left + w / 2, cy = top + h / 2;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pressed == f * 3 + b ? 0xC03B9CFF : 0x80303030);
                canvas.drawCircle(cx, cy, s * 1.6f, paint);
                paint.setColor(enabled ? 0xFFFFFFFF : 0xFF808080);
                // Minus and plus share the horizontal bar, and plus adds a vertical one.
                if (b != 1) {
                    canvas.drawLine(cx - s, cy, cx + s, cy, paint);
                    if (b == 2) {
                        canvas.drawLine(cx, cy - s, cx, cy + s, paint);
                    }
                } else if (f == 3) {
                    paint.setTextSize(s * 1.5f);
                    // The baseline is shifted down by s / 2 so the number sits roughly at the
                    // centre.
                    canvas.drawText(String.valueOf(preset), cx, cy + s / 2, paint);
                } else {
                    // Zoom: a lens with a handle; focus: a ring with a cross; iris: a ring round a dot.
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(cx, cy, s, paint);
                    paint.setStyle(Paint.Style.FILL);
                    if (f == 0) {
                        canvas.drawLine(cx + s * 0.7f, cy + s * 0.7f, cx + s * 1.4f, cy + s * 1.4f, paint);
                    } else if (f == 1) {
                        canvas.drawLine(cx - s * 1.4f, cy, cx + s * 1.4f, cy, paint);
                        canvas.drawLine(cx, cy - s * 1.4f, cx, cy + s * 1.4f, paint);
                    } else {
                        canvas.drawCircle(cx, cy, s / 2, paint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // Returning false declines the gesture, so its later events don't arrive here.
            return false;
        }
        // A touch outside the grid gives -1; moves are not handled, so only the down and up cells
        // matter.
        int cell = cellAt(event.getX(), event.getY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = cell;
            break;
        case MotionEvent.ACTION_UP:
            if (cell == pressed && cell >= 0) {
                // Decoding: cell 11 gives function 3, button 2, the preset plus.
                click(cell / 3, cell % 3);
            }
        // ACTION_UP falls through here, so pressed is cleared after either end of a gesture.
        case MotionEvent.ACTION_CANCEL:
            pressed = -1;
            break;
        }
        invalidate();
        return true;
    }

    private void click(int function, int button) {
        if (function == 3) {
            if (button == 1) {
                if (listener != null) {
                    listener.onPtzValueClick(preset);
                }
            } else {
                // Button 0 adds -1 and button 2 adds +1; at 255 a plus leaves it at 255, and at 1
                // a minus leaves it at 1.
                preset = Math.max(1, Math.min(255, preset + button - 1));
            }
        } else if (button != 1 && listener != null) {
            // For example, function 2 with button 0 gives index 5, APRETURE_DECREASE; the middle
            // cells of zoom, focus and iris send nothing.
            listener.onPtzControl(PtzCommand.values()[function * 2 + (button == 2 ? 0 : 1)]);
        }
    }
}
