/*
 * Opens the help web page on the FAQ, inside a single-fragment activity.
 */
package com.mm.android.direct.gdmsspad.preview;

import android.os.Bundle;

import com.mm.android.direct.gdmsspad.help.HelpWebViewFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseSingleFragmentActivity;

/**
 * FAQ page opened from the help control of a window that failed to play (extra "code" = the
 * window's device type). The caller replays its page when this returns.
 */
public class FaqActvivity extends BaseSingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are all written before super.onCreate, so the base activity and
        // HelpWebViewFragment find them in the intent.
        getIntent().putExtra("className", HelpWebViewFragment.class.getName());
        getIntent().putExtra("helpTitle", R.string.help_faq);
        getIntent().putExtra("helpUrl", "faq.html");
        super.onCreate(savedInstanceState);
    }
}
