/*
 * Provides an image adjustment panel of four PopSeekBar sliders for brightness, contrast, hue and
 * saturation, plus a reset button. While one control is pressed, every other one is disabled, and
 * they are enabled again on release or cancel. A slider's value is reported only when tracking
 * stops, as a type code together with the slider. A reset click calls the reset listener, and
 * setParentView passes one view on to each slider.
 */
package com.mm.android.direct.gdmsspad.widget.contrast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.widgets.seekbar.PopSeekBar;

public class Contrast extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, PopSeekBar.OnPopSeekBarChangeListener {

    private PopSeekBar brightnessSlider;

    private PopSeekBar contrastSlider;

    private PopSeekBar hueSlider;

    private PopSeekBar saturationSlider;

    private ImageView resetButton;

    private OnResetListener resetListener;

    private OnSeekChangeListener seekChangeListener;


    /**
     * Only the XML constructor exists, so the panel is built from a layout. Each slider gets both
     * the touch listener that locks the other controls and the change listener that reports the
     * value. The reset button gets touch and click listeners.
     */
    public Contrast(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.livepreview_contrast_layout, this);
        this.brightnessSlider = ((PopSeekBar) findViewById(R.id.livepreview_brightness_slider));
        this.contrastSlider = ((PopSeekBar) findViewById(R.id.livepreview_contrast_slider));
        this.hueSlider = ((PopSeekBar) findViewById(R.id.livepreview_hue_slider));
        this.saturationSlider = ((PopSeekBar) findViewById(R.id.livepreview_saturation_slider));
        this.resetButton = ((ImageView) findViewById(R.id.livepreview_reset_btn));
        this.brightnessSlider.setOnTouchListener(this);
        this.contrastSlider.setOnTouchListener(this);
        this.hueSlider.setOnTouchListener(this);
        this.saturationSlider.setOnTouchListener(this);
        this.resetButton.setOnTouchListener(this);
        this.brightnessSlider.setOnPopSeekBarChangeListener(this);
        this.contrastSlider.setOnPopSeekBarChangeListener(this);
        this.hueSlider.setOnPopSeekBarChangeListener(this);
        this.saturationSlider.setOnPopSeekBarChangeListener(this);
        this.resetButton.setOnClickListener(this);
    }

    /**
     * A true isPress disables the four controls other than v, and false enables them again. v
     * itself is left alone so the drag or tap can go on, and an id not listed does nothing.
     */
    private void setSlidersEnabled(View v, boolean isPress) {
        switch (v.getId()) {
            case R.id.livepreview_brightness_slider:
                this.contrastSlider.setEnabled(!isPress);
                this.hueSlider.setEnabled(!isPress);
                this.saturationSlider.setEnabled(!isPress);
                this.resetButton.setEnabled(!isPress);
                break;
            case R.id.livepreview_contrast_slider:
                this.brightnessSlider.setEnabled(!isPress);
                this.hueSlider.setEnabled(!isPress);
                this.saturationSlider.setEnabled(!isPress);
                this.resetButton.setEnabled(!isPress);
                break;
            case R.id.livepreview_hue_slider:
                this.brightnessSlider.setEnabled(!isPress);
                this.contrastSlider.setEnabled(!isPress);
                this.saturationSlider.setEnabled(!isPress);
                this.resetButton.setEnabled(!isPress);
                break;
            case R.id.livepreview_saturation_slider:
                this.brightnessSlider.setEnabled(!isPress);
                this.contrastSlider.setEnabled(!isPress);
                this.hueSlider.setEnabled(!isPress);
                this.resetButton.setEnabled(!isPress);
                break;
            case R.id.livepreview_reset_btn:
                this.brightnessSlider.setEnabled(!isPress);
                this.contrastSlider.setEnabled(!isPress);
                this.hueSlider.setEnabled(!isPress);
                this.saturationSlider.setEnabled(!isPress);
                break;
        }
    }

    public void setValues(int brightness, int contrast, int hue, int saturation) {
        this.brightnessSlider.setProgress(brightness);
        this.contrastSlider.setProgress(contrast);
        this.hueSlider.setProgress(hue);
        this.saturationSlider.setProgress(saturation);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Left empty, so moving a slider reports nothing until tracking stops; onStopTrackingTouch is
     * the only path to the seek listener.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.seekChangeListener != null) {
            // Maps the slider to a type code: brightness 1, contrast 2, hue 3, saturation 4.
            // Releasing the hue slider calls onSeekChange(3, hueSlider), and an unknown id leaves
            // 0.
            int type = 0;
            switch (seekBar.getId()) {
                case R.id.livepreview_brightness_slider:
                    type = 1;
                    break;
                case R.id.livepreview_contrast_slider:
                    type = 2;
                    break;
                case R.id.livepreview_hue_slider:
                    type = 3;
                    break;
                case R.id.livepreview_saturation_slider:
                    type = 4;
                    break;
            }
            this.seekChangeListener.onSeekChange(type, seekBar);
        }
    }

    public void onClick(View v) {
        // Only the reset button is registered for clicks, so reset is the only case; nothing
        // happens when no reset listener is set.
        if (this.resetListener != null) {
            switch (v.getId()) {
                case R.id.livepreview_reset_btn:
                    this.resetListener.onReset();
                    break;
            }
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 0xFF keeps the action code without pointer index bits. 0 is ACTION_DOWN,
        // which locks the other controls, and 1 and 3 are ACTION_UP and ACTION_CANCEL, which free
        // them. Other actions, such as moves, change nothing.
        switch (event.getAction() & 0xFF) {
            case 0:
                setSlidersEnabled(v, true);
                break;
            case 1:
            case 3:
                setSlidersEnabled(v, false);
        }
        // Returning false leaves the event unconsumed, so the slider still drags and the button
        // still receives its click.
        return false;
    }

    public void setOnResetListener(OnResetListener l) {
        this.resetListener = l;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener l) {
        this.seekChangeListener = l;
    }

    /**
     * Hands the same view to each slider that was found in the layout.
     */
    public void setParentView(View view) {
        if (this.brightnessSlider != null) {
            this.brightnessSlider.setParentView(view);
        }
        if (this.contrastSlider != null) {
            this.contrastSlider.setParentView(view);
        }
        if (this.hueSlider != null) {
            this.hueSlider.setParentView(view);
        }
        if (this.saturationSlider != null) {
            this.saturationSlider.setParentView(view);
        }
    }

    public static abstract interface OnResetListener {

        public abstract void onReset();
    }


    public static abstract interface OnSeekChangeListener {

        /**
         * type is the code set in onStopTrackingTouch, 1 to 4, or 0 for an unknown slider.
         */
        public abstract void onSeekChange(int type, SeekBar seekBar);
    }
}
