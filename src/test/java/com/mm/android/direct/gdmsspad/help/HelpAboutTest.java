/*
 * Drives MainActivity's help and about pages in a landscape tablet configuration and checks what
 * they show. Each test calls a show method on the activity, then reads the page in main_fragment
 * and, nested inside it, the child fragment in right_fragment. The right pane's WebView is checked
 * by the last URL it loaded, which must be a bundled asset. The about test also switches the
 * user-experience opt-in through its checkbox and reopens the page to see the stored state.
 */
package com.mm.android.direct.gdmsspad.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.MainActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.util.AnalyticsSwitch;
import com.mm.controller.userexperience.UserExperienceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Help and About, opened from MainActivity's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class HelpAboutTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the fragment manager is live before a test
        // calls showHelp or showAbout.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment page() {
        // Idling first commits pending fragment transactions; without it the lookup can still
        // return the previous page, or null.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private Fragment rightPane() {
        // Goes through page(), so it idles too; the right pane sits in the page's child fragment
        // manager, not the activity's.
        return page().getChildFragmentManager().findFragmentById(R.id.right_fragment);
    }

    /** The local page the right pane shows; it must exist among the app's assets. */
    private String shownPage() throws Exception {
        WebView web = (WebView) rightPane().getView().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        // Fails with the URL as the message when the pane loaded anything but a bundled asset.
        assertTrue(url, url.startsWith(prefix));
        // Opening the path after the prefix throws when no such asset exists, which fails the
        // test; the stream is closed at once.
        main.getAssets().open(url.substring(prefix.length())).close();
        // Keeps only the file name, e.g. "devices.html" from a URL ending in "/devices.html".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    @Test
    public void helpListsItsItemsAndOpensTheLocalPageOfTheOneTapped() throws Exception {
        main.showHelp();
        ListView list = (ListView) page().getView().findViewById(R.id.listview);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("faq.html", shownPage());
        // The row at position 3 is built afresh from the adapter rather than taken from the
        // ListView's children, which need not be laid out here.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals(main.getString(R.string.fun_dev_manage),
                ((TextView) row.findViewById(R.id.device_item_desc)).getText().toString());
        // Position and id are both 3; the looper is idled next so the right pane's replacement is
        // committed before it is read.
        list.performItemClick(row, 3, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(rightPane() instanceof HelpWebViewFragment);
        assertEquals("devices.html", shownPage());
    }

    @Test
    public void aboutShowsTheVersionTheDeclarationAndStoresTheExperienceOptIn() throws Exception {
        main.showAbout();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) page().getView().findViewById(R.id.about_version_code)).getText().toString());
        assertEquals("help_declare.html", shownPage());
        assertFalse(AnalyticsSwitch.isEnabled(main));

        page().getView().findViewById(R.id.about_user_experience_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rightPane() instanceof UserExperienceFragment);
        rightPane().getView().findViewById(R.id.user_experience_checkbox).performClick();
        assertTrue(AnalyticsSwitch.isEnabled(main));

        // A second showAbout builds the page anew, so the checkbox found selected at the end
        // reflects the stored opt-in.
        main.showAbout();
        page().getView().findViewById(R.id.about_user_experience_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rightPane().getView().findViewById(R.id.user_experience_checkbox).isSelected());
    }
}
