/*
 * Lets a caller stop a ScrollView from scrolling at run time: while the flag is off, both touch
 * hooks return false, so the view neither takes a gesture from its children nor scrolls on touches
 * that reach it.
 */
package com.mm.android.direct.gdmsspad.deviceManager.remoteconfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** ScrollView whose vertical scrolling can be switched off; then touches go to its content only. */
public class CustomScrollView extends ScrollView {

    private boolean scrollEnable = true;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on every event, so a change takes effect with the next touch; while it
        // is false the child keeps the whole gesture.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
