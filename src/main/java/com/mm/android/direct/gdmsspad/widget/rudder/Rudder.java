/*
 * Turns the finger's position relative to the view centre into a knob offset for drawing and an
 * eight-way sector for reporting. report keeps the last direction and calls the listener only on a
 * change, passing the milliseconds since ACTION_DOWN. Down and move share one block of position
 * code, since down falls through into it. After release the listener is detached, so later changes
 * go nowhere.
 */
package com.mm.android.direct.gdmsspad.widget.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.uc.IWindowListener;

/**
 * PTZ joystick: a round pad with a knob that follows the finger. Each change of the eight-way
 * direction under the finger is reported with the time since the press; letting go reports
 * Unkown_Value.
 */
public class Rudder extends View {

    public interface RudderListener {
        void onDirectionChanged(int dura, IWindowListener.Direction direction);
    }

    /**
     * Ordered counterclockwise from right in 45-degree steps, to match the angle index computed in
     * onTouchEvent.
     */
    private static final IWindowListener.Direction[] SECTORS = { IWindowListener.Direction.Right,
            IWindowListener.Direction.Right_up, IWindowListener.Direction.Up, IWindowListener.Direction.Left_up,
            IWindowListener.Direction.Left, IWindowListener.Direction.Left_down, IWindowListener.Direction.Down,
            IWindowListener.Direction.Right_down };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    private boolean enabled = true;
    /**
     * Starts and ends as Unkown_Value, so the first real sector of a press is always reported as a
     * change.
     */
    private IWindowListener.Direction direction = IWindowListener.Direction.Unkown_Value;
    private long downTime;
    /**
     * Offsets from the centre; 0, 0 draws the knob centred.
     */
    private float knobX, knobY;

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
        invalidate();
    }

    /** Forgets the listener and any direction in progress without reporting it. */
    public void release() {
        listener = null;
        direction = IWindowListener.Direction.Unkown_Value;
        knobX = knobY = 0;
        invalidate();
    }

    private float radius() {
        // The pad's radius; the knob may travel at most two thirds of it.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(enabled ? 0x80303030 : 0x40303030);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(enabled ? 0xFF3B9CFF : 0xFF808080);
        canvas.drawCircle(cx + knobX, cy + knobY, r / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        float r = radius();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downTime = SystemClock.uptimeMillis();
            if (getParent() != null) {
                // Keeps parents such as scrolling containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        // ACTION_DOWN falls through here, so the first touch already moves the knob and may
        // report.
        case MotionEvent.ACTION_MOVE: {
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            double d = Math.hypot(dx, dy), max = r * 2 / 3;
            // Clamps the knob to a circle of radius max while keeping its direction: with r 90,
            // max is 60, and dx 80, dy 0 gives a knob offset of 60.
            knobX = (float) (d > max ? dx * max / d : dx);
            knobY = (float) (d > max ? dy * max / d : dy);
            // A dead zone of r / 5, 18 pixels when r is 90: inside it the knob moves but the
            // direction keeps its last value.
            if (d > r / 5) {
                // dy is negated because screen y grows downward; adding 360 keeps the angle
                // positive and 22.5 centres each sector on its direction. dx 10, dy -10 gives 45 +
                // 382.5 = 427.5, and 427.5 / 45 = 9.5, truncated to 9, mod 8 is 1: Right_up.
                double angle = Math.toDegrees(Math.atan2(-dy, dx)) + 360 + 22.5;
                report(SECTORS[(int) (angle / 45) % 8]);
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            knobX = knobY = 0;
            // Letting go reports Unkown_Value with the press's full duration.
            report(IWindowListener.Direction.Unkown_Value);
            break;
        }
        invalidate();
        return true;
    }

    private void report(IWindowListener.Direction newDirection) {
        if (newDirection != direction) {
            direction = newDirection;
            if (listener != null) {
                // The duration is cut to int milliseconds since the last press.
                listener.onDirectionChanged((int) (SystemClock.uptimeMillis() - downTime), newDirection);
            }
        }
    }
}
