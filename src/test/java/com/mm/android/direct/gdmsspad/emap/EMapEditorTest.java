/*
 * Walks EMapManagerActivity through creating a map and then renaming it. Naming goes through
 * DialogActivity: answerNameDialog takes the editor's pending request, builds the dialog from it,
 * types and confirms the name, then hands the dialog's result back to the editor. The test first
 * checks that saving without a picture stores nothing, supplies a picture as a GET_CONTENT result,
 * and checks the stored map points at a separate three-byte copy; a view-mode editor then renames
 * that map in place.
 */
package com.mm.android.direct.gdmsspad.emap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mm.android.direct.gdmsspad.DialogActivity;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.buss.StandIn;
import com.mm.data.DeviceNameManager;
import com.mm.data.MapItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The e-map editor: a new map is named through DialogActivity and stored; a map is renamed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h800dp-land-mdpi")
public class EMapEditorTest {

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    /** Answers the name dialog the editor opened, as the user would type and confirm it. */
    private static void answerNameDialog(EMapManagerActivity editor, String name) {
        // Consumes the editor's next request for a result, so each call answers the most recent
        // unanswered dialog.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, asked.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.groupname_edit)).setText(name);
        dialog.findViewById(R.id.single_bt).performClick();
        // Runs the looper 300 ms forward so the dialog's delayed work sets its result before it is
        // read.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(editor).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void newMapIsCopiedNamedAndStoredThenRenamed() throws Exception {
        // Three known bytes, so the stored copy's length shows the content came across.
        File picked = File.createTempFile("floor", ".png");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(new byte[] { 1, 2, 3 });
        out.close();

        Intent intent = new Intent().putExtra("add", true).putExtra("type", EMapManagerActivity.MODE_NEW);
        EMapManagerActivity editor = Robolectric.buildActivity(EMapManagerActivity.class, intent).setup().get();
        editor.findViewById(R.id.title_right).performClick();
        assertTrue("nothing to save without a picture", DeviceNameManager.getInstance().getMaps().isEmpty());

        // The page is the first child of the content view, and its second child is the picture by
        // position.
        ViewGroup page = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick(); // the picture
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editor.findViewById(R.id.title_right).performClick();
        answerNameDialog(editor, "Ground floor");

        assertTrue(editor.isFinishing());
        List<MapItem> maps = DeviceNameManager.getInstance().getMaps();
        assertEquals(1, maps.size());
        MapItem map = maps.get(0);
        assertEquals("Ground floor", map.getName());
        assertFalse("a copy of its own", picked.getPath().equals(map.getPath()));
        assertEquals(3, new File(map.getPath()).length());

        // The view-mode editor is opened with the stored map's id, name, path and description.
        Intent view = new Intent().putExtra("add", true).putExtra("type", EMapManagerActivity.MODE_VIEW)
                .putExtra("id", map.getId()).putExtra("name", map.getName()).putExtra("path", map.getPath())
                .putExtra("desc", map.getDesc());
        editor = Robolectric.buildActivity(EMapManagerActivity.class, view).setup().get();
        // Tapping the title opens the name dialog; saving afterwards must rename the one map and
        // keep its path.
        editor.findViewById(R.id.title_center_parent).performClick();
        answerNameDialog(editor, "Lobby");
        editor.findViewById(R.id.title_right).performClick();
        maps = DeviceNameManager.getInstance().getMaps();
        assertEquals(1, maps.size());
        assertEquals("Lobby", maps.get(0).getName());
        assertEquals(map.getPath(), maps.get(0).getPath());
    }
}
