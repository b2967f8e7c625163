/*
 * A horizontal playback control with snapshot and play/pause buttons on the left, a stretching
 * time bar in the middle and a close button on the right. Time is mapped linearly between
 * beginTime and lastTime and the seek bar's 0..100 range. setTimeSlices sets the range, setTime
 * and setTimeProgress move the thumb, and getTimeAtProgress turns a fraction back into a Calendar.
 * isSeeking is true between touch start and release, so callers can tell through isDragging not to
 * move the thumb themselves during a drag.
 */
package com.mm.android.direct.gdmsspad.localFile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Playback bar: snapshot and play/pause buttons, the time bar of playback_control_bar (begin
 * time, a 0–100 seek bar over the time range of the slices, end time) and a close button. Buttons
 * report their index to the listener (0 snapshot, 2 play/pause, 5 close); letting go of the
 * thumb reports its position as a fraction.
 */
public class PlayBackControlBar extends LinearLayout {

    public interface ControlBarListener {
        void onSeekStart();

        void onSeek(float progress);

        void onButtonClick(int index);
    }

    /**
     * Each row is a button slot and its first image; the slots are 0, 2 and 5, so the six-slot
     * arrays leave 1, 3 and 4 null.
     */
    private static final int[][] BUTTONS = { { 0, R.drawable.livepreview_softkey_snapshot_n },
            { 2, R.drawable.playback_menu_play }, { 5, R.drawable.livepreview_softkey_closeall_n } };

    protected ControlBarListener listener;
    protected boolean isSeeking;

    /**
     * Indexed by slot, not by order on screen.
     */
    private final ImageView[] buttons = new ImageView[6];
    /**
     * Remembers the last image set per slot, 0 meaning never set, so that copyStateFrom can carry
     * images to another bar.
     */
    private final int[] buttonImages = new int[6];
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private SeekBar seekBar;
    private TextView beginTimeView;
    private TextView endTimeView;
    private Calendar beginTime;
    private Calendar lastTime;

    public PlayBackControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight density-independent pixels: on a density-2 screen that is 16 px on each side.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < BUTTONS.length; i++) {
            final int index = BUTTONS[i][0];
            ImageView button = new ImageView(context);
            button.setPadding(pad, 0, pad, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick(index);
                    }
                }
            });
            buttons[index] = button;
            setButtonImage(index, BUTTONS[i][1]);
            // The time bar is added just before the close button, so the order on screen is
            // snapshot, play/pause, time bar, close.
            if (index == 5) {
                addTimeBar(context);
            }
            addView(button);
        }
        // Called from the constructor after the time bar is inflated, so an override runs before
        // the subclass's own field initializers.
        initViews();
    }

    private void addTimeBar(Context context) {
        View bar = LayoutInflater.from(context).inflate(R.layout.playback_control_bar, this, false);
        addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekBar = (SeekBar) bar.findViewById(R.id.seekbar_bar);
        beginTimeView = (TextView) bar.findViewById(R.id.begin_time);
        endTimeView = (TextView) bar.findViewById(R.id.end_time);
    }

    /** Runs once the views exist: tracks the seek bar. Subclasses that track it themselves override it. */
    protected void initViews() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags count; progress set from code through setTimeProgress does not
                    // reach onSeekMoved.
                    onSeekMoved();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isSeeking = true;
                if (listener != null) {
                    listener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isSeeking = false;
                if (listener != null) {
                    // The fraction comes from the thumb's integer position, for example 37 gives
                    // 0.37.
                    listener.onSeek(getTimeProgress());
                }
            }
        });
    }

    /** Called while the user drags the thumb; the bar itself has nothing more to show. */
    protected void onSeekMoved() {
    }

    public void setControlListener(ControlBarListener listener) {
        this.listener = listener;
    }

    public void setButtonImage(int index, int resId) {
        buttonImages[index] = resId;
        if (buttons[index] != null) {
            buttons[index].setImageResource(resId);
        }
    }

    public boolean isDragging() {
        return isSeeking;
    }

    /** Takes over the range, the position and the button images of another bar (on rotation). */
    public void copyStateFrom(PlayBackControlBar other) {
        // The other bar's range is rebuilt as one slice from its begin to its last time, which
        // gives the same range.
        if (other.getBeginTime() != null && other.getLastTime() != null) {
            ArrayList<Pair<Calendar, Calendar>> range = new ArrayList<Pair<Calendar, Calendar>>();
            range.add(new Pair<Calendar, Calendar>(other.getBeginTime(), other.getLastTime()));
            setTimeSlices(range);
        }
        setTimeProgress(other.getTimeProgress());
        for (int i = 0; i < buttonImages.length; i++) {
            // Slots the other bar never set keep this bar's images.
            if (other.buttonImages[i] != 0) {
                setButtonImage(i, other.buttonImages[i]);
            }
        }
    }

    public void reset() {
        isSeeking = false;
        beginTime = null;
        lastTime = null;
        beginTimeView.setText("");
        endTimeView.setText("");
        // Moves the thumb to the start; the range fields are already null, so getTimeAtProgress
        // returns null until a new range arrives.
        setTimeProgress(0);
    }

    public Calendar getBeginTime() {
        return beginTime;
    }

    public Calendar getLastTime() {
        return lastTime;
    }

    public float getTimeProgress() {
        return seekBar.getProgress() / 100f;
    }

    /** The time at a fraction of the range, or null before a range is set. */
    public Calendar getTimeAtProgress(float progress) {
        if (beginTime == null || lastTime == null) {
            return null;
        }
        long begin = beginTime.getTimeInMillis();
        Calendar c = Calendar.getInstance();
        // Linear interpolation: from 10:00:00 to 10:10:00 at 0.5 gives 10:05:00.
        c.setTimeInMillis(begin + (long) ((lastTime.getTimeInMillis() - begin) * progress));
        return c;
    }

    public void setTime(Calendar time) {
        // Needs a range that runs forward; an empty or reversed range leaves the thumb where it
        // is, which also avoids dividing by zero.
        if (beginTime != null && lastTime != null && lastTime.after(beginTime)) {
            long begin = beginTime.getTimeInMillis();
            // For example, a range from 10:00:00 to 10:10:00 and a time of 10:02:30 give 0.25.
            setTimeProgress((float) (time.getTimeInMillis() - begin) / (lastTime.getTimeInMillis() - begin));
        }
    }

    public void setTimeProgress(float progress) {
        // The value is truncated to a whole step: 0.379 becomes 37, and SeekBar keeps values
        // outside 0..100 within its range.
        seekBar.setProgress((int) (100 * progress));
    }

    /** The range runs from the start of the first slice to the end of the last; null or empty keeps the old one. */
    public void setTimeSlices(ArrayList<Pair<Calendar, Calendar>> slices) {
        if (slices == null || slices.isEmpty() || slices.get(0) == null || slices.get(slices.size() - 1) == null) {
            return;
        }
        // Uses the first slice's start and the last slice's end as given, so the slices are taken
        // to be in time order.
        beginTime = slices.get(0).first;
        lastTime = slices.get(slices.size() - 1).second;
        // Shown with seconds and a 24-hour clock, without the date.
        beginTimeView.setText(sdf.format(beginTime.getTime()));
        endTimeView.setText(sdf.format(lastTime.getTime()));
    }
}
