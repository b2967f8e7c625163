/*
 * Sets four local settings through their pickers, then checks the stored preferences, the text on
 * one row and the live preview's button. Each pick taps a row on the settings page in
 * main_fragment, which opens a list picker in right_fragment, and then taps an item below the
 * picker's header. The live preview, opened afterwards, must show the real-time button for the
 * stored pre-playback choice.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Local settings: each picker's choice is stored, shown on its row and read by the live preview. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class LocalSettingsTest {
    private MainActivity main;

    private Fragment fragment(int container) {
        // Idles first so fragment transactions from the last click are committed before the
        // lookup.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(container);
    }

    /** Taps a settings row, clear of the double-click guard, then the picker's item at position. */
    private void choose(int row, int position) {
        // Row 0 means no row tap, for a picker that is already open.
        if (row != 0) {
            // Moving the clock 600 ms forward first keeps the row tap from being dropped as a
            // double click.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            fragment(R.id.main_fragment).getView().findViewById(row).performClick();
        }
        ListView list = (ListView) fragment(R.id.right_fragment).getView().findViewById(R.id.common_list);
        list.performItemClick(null, position + 1, position + 1); // below the picker's header row
        ShadowLooper.idleMainLooper();
    }

    private String shown(int row) {
        return ((TextView) fragment(R.id.main_fragment).getView().findViewById(row).findViewById(R.id.item_content))
                .getText().toString();
    }

    @Test
    public void choicesAreStoredShownAndUsedByTheLivePreview() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.replaceFragment(new LocalSettingFragment());
        // Position 7 is stored as 8 for the PTZ step and shown as "8", while the other pickers
        // below store their position as is: 1, 3 and 2.
        choose(0, 7); // the PTZ step picker opens with the page
        choose(R.id.localconfig_capturemode_btn, 1);
        choose(R.id.localconfig_pushduration_btn, 3);
        choose(R.id.localconfig_realtime_btn, 2);

        // Mode 0 is Context.MODE_PRIVATE; the file is "dss_config".
        SharedPreferences config = main.getSharedPreferences("dss_config", 0);
        assertEquals(8, config.getInt("ptz", 0));
        assertEquals(1, config.getInt("captureMode", 0));
        assertEquals(3, config.getInt("pushDuration", 0));
        assertEquals(2, config.getInt("prePlaybackTime", 0));
        assertEquals("8", shown(R.id.localconfig_ptzstep_btn));
        assertEquals(main.getResources().getStringArray(R.array.local_cfg_preplayback_time)[2],
                shown(R.id.localconfig_realtime_btn));

        main.replaceFragment(new LivePreviewFragment());
        ImageView realtime = (ImageView) fragment(R.id.main_fragment).getView().findViewById(R.id.livepreview_realtime_btn);
        // The preview picks this drawable from the stored prePlaybackTime of 2, checked through
        // the resource it was made from.
        assertEquals(R.drawable.livepreview_menu_realtime15, shadowOf(realtime.getDrawable()).getCreatedFromResId());
    }
}
