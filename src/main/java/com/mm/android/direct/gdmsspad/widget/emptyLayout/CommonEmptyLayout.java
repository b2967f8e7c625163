/*
 * Builds its content in code in the constructor used for XML inflation, stacking an image over a
 * gray text, so it needs no layout file and no further setup.
 */
package com.mm.android.direct.gdmsspad.widget.emptyLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

/**
 * Empty-state view shown in place of a list that has no rows: an icon above a "no data" text.
 */
public class CommonEmptyLayout extends LinearLayout {

    public CommonEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Centres both children on both axes within whatever size the parent gives.
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.common_body_noprojects_n);
        addView(icon);
        TextView text = new TextView(context);
        text.setText(R.string.push_no_data);
        text.setTextColor(0xFF999999);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }
}
