/*
 * Draws a password strength bar of three colored segments, red, yellow and blue, whose colors
 * updateStrength sets from a numeric score.
 */
package com.mm.android.direct.gdmsspad.widget.PwdStrengthBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

public class PwdStrengthBar
        extends LinearLayout
{
    private TextView blueBar;

    private TextView redBar;

    private TextView yellowBar;

    public PwdStrengthBar(Context context)
    {
        this(context, null);
    }

    public PwdStrengthBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so the layout is inflated once whichever constructor
     * is used.
     */
    public PwdStrengthBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs)
    {
        // Inflated with this as root, so the segments become children of this bar.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pwd_strength_bar, this);
        this.redBar = ((TextView)view.findViewById(R.id.pwd_strength_bar_red));
        this.yellowBar = ((TextView)view.findViewById(R.id.pwd_strength_bar_yellow));
        this.blueBar = ((TextView)view.findViewById(R.id.pwd_strength_bar_blue));
    }

    /**
     * Red is always colored; yellow is colored from 50 and blue from 70, and below those
     * thresholds each shows the gray color instead. A score of 65 gives red, yellow and gray, and
     * 70 or more lights all three. Anything under 50, negatives included, lights only red.
     */
    public void updateStrength(int strength)
    {
        if (strength >= 70)
        {
            this.redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            this.yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_yellow));
            this.blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_blue));
        }
        else if (strength >= 50)
        {
            this.redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            this.yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_yellow));
            this.blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
        }
        else
        {
            this.redBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_red));
            this.yellowBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
            this.blueBar.setBackgroundColor(getResources().getColor(R.color.dev_pwd_strength_gray));
        }
    }
}
