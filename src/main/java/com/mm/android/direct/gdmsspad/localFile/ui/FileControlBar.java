/*
 * Drives a playback seek bar over one time range. setTimeSlices takes the first slice's ends as
 * the range and labels them, and bar positions map linearly between those times. The bar holds a
 * percentage, while callers exchange a fraction from 0 to 1. During a user drag, a floating label
 * above the thumb shows the time under it, and the inherited listener hears when the drag starts
 * and the final fraction when it ends.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public abstract class FileControlBar extends PlayBackControlBar implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Both bounds are null until setTimeSlices runs and again after reset.
     */
    private Calendar beginTime;
    private Calendar lastTime;
    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView moveTimeView; // 用于显示在播放条上方用于指示播放时间的TextView
    private PopupWindow moveTimePopup;
    private SeekBar seekBar;
    /**
     * The fixed US locale keeps the 24-hour text in ASCII digits whatever the device locale is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public FileControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateTimeLabels(Calendar beginTime, Calendar endTime) {
        if (beginTimeView != null) {
            beginTimeView.setText(sdf.format(beginTime.getTime()));
        }
        if (endTimeView != null) {
            endTimeView.setText(sdf.format(endTime.getTime()));
        }
    }

    private void setMoveTimeTV(float progress) {
        if (moveTimeView == null) {
            return;
        }
        Calendar t = getTimeAtProgress(progress);
        if (t == null) {
            return;
        }
        moveTimeView.setText(sdf.format(t.getTime()));
    }

    @Override
    public Calendar getTimeAtProgress(float progress) {
        Calendar c = null;
        if (beginTime != null && lastTime != null) {

            long startLong = beginTime.getTimeInMillis();
            long endLong = lastTime.getTimeInMillis();
            // Linear interpolation: begin 10:00:00, last 10:10:00 and progress 0.25 give 10:02:30;
            // the result is null while either bound is unset.
            long longtime = startLong + (long) ((endLong - startLong) * progress);
            c = Calendar.getInstance();
            c.setTimeInMillis(longtime);
        }
        return c;
    }

    @Override
    protected void initViews() {
        seekBar = (SeekBar) findViewById(R.id.seekbar_bar);
        seekBar.setOnSeekBarChangeListener(this);

        beginTimeView = (TextView) findViewById(R.id.begin_time);
        endTimeView = (TextView) findViewById(R.id.end_time);

        // measure(0, 0) gives the label a measured size before it is first shown, so
        // onProgressChanged can centre it over the thumb.
        moveTimeView = new TextView(getContext());
        moveTimeView.setBackgroundResource(R.drawable.localfile_body_timebg_n);
        moveTimeView.setGravity(Gravity.CENTER);
        moveTimeView.setText("00:00:00");
        moveTimeView.setTextColor(0xFFFFFFFF);
        moveTimeView.measure(0, 0);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.CENTER);
        ll.addView(moveTimeView);
        moveTimePopup = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moveTimePopup.setOutsideTouchable(true);
    }

    @Override
    public void reset() {
        super.reset();
        beginTime = null;
        lastTime = null;
        if (beginTimeView != null) {
            beginTimeView.setText("");
        }
        if (endTimeView != null) {
            endTimeView.setText("");
        }
    }

    @Override
    public Calendar getBeginTime() {

        return beginTime;
    }

    @Override
    public Calendar getLastTime() {
        return lastTime;
    }

    @Override
    public float getTimeProgress() {
        // The bar value is read as a percentage, so 40 becomes 0.4.
        return (seekBar.getProgress()) / 100f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags move the label; programmatic setTimeProgress calls change nothing else
        // here.
        if (fromUser) {
            Resources resources = getResources();
            Drawable drawable = resources.getDrawable(R.drawable.door_playback_body_progress_block_n);
            int drawableW = drawable.getIntrinsicWidth();

            // Centres the label on the thumb: bar width 500, thumb 20, progress 50 and label 80
            // give 480*50/100 - 40 + 10 = 210. posY lifts it above the bar, because showAsDropDown
            // offsets from below its anchor.
            int posX = (seekBar.getWidth() - drawableW) * progress / 100 - moveTimeView.getMeasuredWidth() / 2 + drawableW / 2;
            int posY = -seekBar.getHeight() - moveTimeView.getMeasuredHeight();
            if (moveTimePopup.isShowing()) {
                moveTimePopup.update(seekBar, posX, posY, -1, -1);
            } else {
                moveTimePopup.showAsDropDown(seekBar, posX, posY);
            }
            setMoveTimeTV(((float) progress) / 100f);
            onSeekMoved();
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both tracking callbacks do nothing without a listener.
        if(listener != null) {
            listener.onSeekStart();
            isSeeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(listener != null) {
            float progress = this.seekBar.getProgress() / 100f;
            listener.onSeek(progress);
            isSeeking = false;
            moveTimePopup.dismiss();
        }
    }

    @Override
    public void setTime(Calendar time) {
        // Needs both bounds from setTimeSlices. For example, 10:05:00 in a 10:00–10:10 range gives
        // 300000/600000 = 0.5.
        long d = lastTime.getTimeInMillis() - beginTime.getTimeInMillis();
        long t = time.getTimeInMillis() - beginTime.getTimeInMillis();
        setTimeProgress(((float) t) / ((float) d));

    }

    @Override
    public void setTimeProgress(float progress) {
        // Truncates to a whole percent, so 0.457 becomes 45.
        seekBar.setProgress((int) (100 * progress));
    }


    @Override
    public void setTimeSlices(ArrayList<Pair<Calendar, Calendar>> slices) {
        // A null list, an empty list or a null first slice leaves the previous range unchanged;
        // slices after the first are ignored.
        boolean bRet = slices != null;
        bRet = bRet && !slices.isEmpty() && (slices.get(0) != null);
        if (!bRet) {
            return;
        }

        beginTime = slices.get(0).first;
        lastTime = slices.get(0).second;
        updateTimeLabels(beginTime, lastTime);

    }
}
