/*
 * Turns on app password protection from its settings page and checks that the next launch asks for
 * that password. The switch opens a dialog whose two entries must match; a mismatch only shows a
 * toast. The activity is then finished and SplashActivity is launched fresh, and the test polls
 * until it starts DialogActivity for a result. A wrong entry there shows a toast and leaves the
 * prompt open; the right one finishes it with RESULT_OK, and feeding that result to the splash
 * starts MainActivity.
 */
package com.mm.android.direct.gdmsspad.localSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.gdmsspad.SplashActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** App password protection: switched on with a new password, then asked for at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class PasswordProtectionTest {

    /**
     * Sets the text of the dialog's EditText with the given id; it fails with a cast or null error
     * if the id is missing or not an EditText.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void switchedOnTheNextStartAsksForThePassword() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.replaceFragment(new PasswordProtectionFragment());
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.localconfig_protection_switch).performClick();
        // The switch tap opens the set-password dialog, read as the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.first_edit, "4711");
        type(dialog, R.id.second_edit, "4712");
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Mismatched entries show this toast and leave the dialog open, so only the second field
        // is retyped below.
        assertEquals(main.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.second_edit, "4711");
        dialog.findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // The switch shows selected once the dialog is closed.
        assertTrue(main.findViewById(R.id.localconfig_protection_switch).isSelected());
        main.finish();

        Application app = RuntimeEnvironment.getApplication();
        // Granting storage permissions and mounting storage keep the splash from stopping at those
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowActivity.IntentForResult asked = null;
        // Polls for up to 10 seconds, sleeping 100 ms and idling the main looper each round, since
        // the splash starts the prompt asynchronously.
        for (long end = System.currentTimeMillis() + 10000; asked == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            asked = shadowOf(splash).getNextStartedActivityForResult();
        }
        assertNotNull("the splash asks for the password", asked);
        assertEquals(DialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The prompt is told its kind by the "type" extra, here 8.
        assertEquals(8, asked.intent.getIntExtra("type", 0));

        ActivityController<DialogActivity> prompt = Robolectric.buildActivity(DialogActivity.class, asked.intent).setup();
        EditText password = (EditText) prompt.get().findViewById(R.id.enter_password_edit);
        password.setText("4712");
        prompt.get().findViewById(R.id.group_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the prompt open.
        assertFalse(prompt.get().isFinishing());
        password.setText("4711");
        prompt.get().findViewById(R.id.group_confirm).performClick();
        // The right password finishes the prompt at once, with no looper idle needed.
        assertTrue(prompt.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt.get()).getResultCode());

        // The two activities were built separately, so the prompt's result is handed to the splash
        // by hand.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(prompt.get()).getResultIntent());
        // With RESULT_OK the splash starts MainActivity as a plain start, not for a result.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
