/*
 * Robolectric tests that drive the app from its launcher entry to the main screen and then through
 * its function menu. launch grants permissions, mounts a fake external storage, builds
 * SplashActivity from a launcher intent, polls the main looper until the splash starts the next
 * activity, and builds MainActivity from that intent. click finds a menu row by the id stored in
 * MainActivity's private menuItems list and taps it, page reads the fragment in main_fragment, and
 * shot renders the decor view to a numbered PNG while printing its visible texts.
 */
package com.mm.android.direct.gdmsspad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmsspad.deviceManager.DeviceManagerFragment;
import com.mm.android.direct.gdmsspad.door.DoorActivity;
import com.mm.android.direct.gdmsspad.emap.EMapFragment;
import com.mm.android.direct.gdmsspad.favorite.FavoriteManagerFragment;
import com.mm.android.direct.gdmsspad.help.AboutFragment;
import com.mm.android.direct.gdmsspad.help.HelpFragment;
import com.mm.android.direct.gdmsspad.localFile.LocalFileFragment;
import com.mm.android.direct.gdmsspad.localSetting.LocalSettingFragment;
import com.mm.android.direct.gdmsspad.localSetting.PasswordProtectionFragment;
import com.mm.android.direct.gdmsspad.playback.PlayBackTabFragment;
import com.mm.android.direct.gdmsspad.preview.LivePreviewFragment;
import com.mm.android.direct.gdmsspad.push.PushFragment;
import com.mm.android.direct.thailand_psi_pad_ocs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/**
 * The start: SplashActivity launched as Android's launcher does, on a tablet with storage and the
 * storage permission granted at its prompt. Each screen reached is printed and drawn to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Numbers the PNGs in the order taken; JUnit builds a new instance per test, so each test
     * starts again at 01 and can overwrite files of the same name from another test.
     */
    private int screens = 0;

    @Test
    public void startsAsTheLauncherDoesAndReachesTheLivePreview() throws Exception {
        MainActivity main = launch();
        assertTrue(page(main) instanceof LivePreviewFragment);
    }

    @Test
    public void functionMenuOpensEachPageAndTheHomeMenuItsRows() throws Exception {
        MainActivity main = launch();
        Class<?>[] pages = {LivePreviewFragment.class, PlayBackTabFragment.class, DeviceManagerFragment.class,
                LocalFileFragment.class, EMapFragment.class, FavoriteManagerFragment.class, PushFragment.class,
                LocalSettingFragment.class, HelpFragment.class};
        // Goes from row 9 down to row 1, so the loop ends back on the live preview; pages[id - 1]
        // maps row 9 to HelpFragment and row 1 to LivePreviewFragment.
        for (int id = 9; id >= 1; id--) {
            click(main, id);
            assertEquals("page of menu row " + id, pages[id - 1], page(main).getClass());
            shot(main, "menu-" + id);
        }
        // Each later group starts with a tap on row -1, after which rows with ids 11 and up must
        // be found in the same list, or click fails.
        click(main, -1);
        // Rows 13 then 21 must lead to the password protection page; row 24 follows without
        // tapping -1 or 13 again, so it must already be listed.
        click(main, 13);
        click(main, 21);
        assertTrue(page(main) instanceof PasswordProtectionFragment);
        click(main, 24);
        assertTrue(page(main) instanceof AboutFragment);
        click(main, -1);
        click(main, 11);
        assertTrue(page(main) instanceof LivePreviewFragment);
        click(main, -1);
        click(main, 12);
        // Row 12 starts DoorActivity instead of swapping a fragment, so the test reads the started
        // intent from the shadow and builds that activity itself to draw it.
        Intent door = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorActivity.class.getName(), door.getComponent().getClassName());
        shot(Robolectric.buildActivity(DoorActivity.class, door).setup().get(), "door");
    }

    private MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so any runtime permission check made by the splash already passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1 << 20 = 1048576 total blocks and 1 << 19 = 524288 free and available blocks
        // for the storage root, so a free-space check sees half of it free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shot(splash, "splash");
        Intent next = null;
        // Polls for up to ten seconds of real time, every 100 ms running the main looper and
        // checking for a started activity; the real sleep lets work on other threads finish
        // meanwhile.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            // Runs what is queued on the main looper for now, without moving the fake clock
            // forward.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opens the next screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the intent the splash started, so any extras it set reach the
        // main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Advances the fake clock 500 ms so delayed posts of the first page run before the
        // screenshot.
        idle(500);
        shot(main, "main");
        return main;
    }

    /**
     * Taps the function-menu row with the given id, as the user does, and lets the menu settle. The
     * row ids are read from MainActivity's menu, since its adapter's items don't carry them.
     */
    private void click(MainActivity main, int id) {
        // Waiting 600 ms of fake time first lets the previous tap's posted work run before this
        // one.
        idle(600);
        ListView list = (ListView) main.findViewById(R.id.function_list);
        // Positions and row ids differ, so each position's id is looked up in turn and the first
        // match is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowId(main, i) == id) {
                // A null view and the position as id are enough for the list to call its item
                // click listener as a real tap would.
                list.performItemClick(null, i, i);
                idle(600);
                return;
            }
        }
        throw new AssertionError("no menu row " + id);
    }

    /**
     * Reads the private menuItems list by reflection and the Integer under "id" in the map at that
     * position; a renamed field, a missing key or a non-Integer value all surface as an
     * AssertionError failing the test.
     */
    private static int rowId(MainActivity main, int position) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("menuItems");
            f.setAccessible(true);
            return (Integer) ((Map<?, ?>) ((java.util.List<?>) f.get(main)).get(position)).get("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fragment now in the main_fragment container, or null if it holds none.
     */
    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Advances the main looper's fake clock by ms, running every post that falls due within that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints the visible texts of the screen and writes it as a PNG to target/screens/. */
    private void shot(Activity activity, String name) throws Exception {
        // Measures and lays out the decor view at 1280 by 800 pixels by hand, matching the
        // w1280dp-h800dp mdpi qualifiers where 1 dp is 1 px, so the drawing has a fixed size.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        // The class-level NATIVE graphics mode is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // ++screens numbers the file before writing, e.g. the first shot of a test becomes
        // 01-splash.png.
        FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
    }

    /**
     * Depth-first walk adding each shown TextView's non-empty text after " | "; isShown is false
     * when the view or any ancestor is hidden, so hidden branches are skipped whole, and buttons
     * and edit fields count as TextViews.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
