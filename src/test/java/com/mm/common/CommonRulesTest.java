/*
 * Tests shared UI helpers and rules. These are ViewInjector, which binds fields marked InjectView
 * and a method marked InjectClickListener against the common alert dialog layout;
 * CommonAlertDialog, with its buttons and item list; and DataUtils channel bitmasks and password
 * pair checks. ShadowSystemClock moves the clock so that click spacing can be tested without real
 * waiting.
 */
package com.mm.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mm.common.dialog.CommonAlertDialog;
import com.mm.common.inject.InjectClickListener;
import com.mm.common.inject.InjectView;
import com.mm.common.inject.ViewInjector;
import com.mm.logic.R;
import com.mm.logic.utility.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRulesTest {

    /**
     * Covers every InjectView form: a bare id, an id with softKey and an id with tag; the click
     * method is private, so the injector has to reach it by reflection.
     */
    static class Target {
        @InjectView(R.id.dialog_title) TextView title;
        @InjectView(id = R.id.dialog_msg, softKey = "msg_softkey") TextView message;
        @InjectView(id = R.id.confirm_btn, tag = 7) View confirm;
        final List<Integer> clicked = new ArrayList<Integer>();

        @InjectClickListener(first = R.id.confirm_btn, second = R.id.cancel_btn)
        private void onButton(View v) {
            clicked.add(v.getId());
        }
    }

    @Test
    public void injectorBindsViewsUnderEveryAttributeNameAndDropsFastRepeatClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.common_alert_dialog_layout, null);
        Target target = new Target();
        ViewInjector.inject(target, root);

        assertSame(root.findViewById(R.id.dialog_title), target.title);
        assertSame(root.findViewById(R.id.dialog_msg), target.message);
        assertEquals(7, target.confirm.getTag());
        // The softKey string is stored as a view tag under the key R.id.flurryId.
        assertEquals("msg_softkey", target.message.getTag(R.id.flurryId));

        // Advancing a second first moves the clock clear of any earlier click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        target.confirm.performClick();
        // This cancel comes at the same clock time as the confirm and is dropped, so the spacing
        // is shared across both button ids.
        root.findViewById(R.id.cancel_btn).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        root.findViewById(R.id.cancel_btn).performClick();
        // Two of the three clicks count: the first one, and the one after a further second.
        assertEquals(2, target.clicked.size());
        assertEquals(R.id.confirm_btn, (int) target.clicked.get(0));
        assertEquals(R.id.cancel_btn, (int) target.clicked.get(1));
    }

    @Test
    public void dialogButtonsAndItemsCallBackThenDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> which = new ArrayList<Integer>();
        CommonAlertDialog.OnDialogClickListener listener = new CommonAlertDialog.OnDialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int w) {
                which.add(w);
            }
        };
        CommonAlertDialog dialog = new CommonAlertDialog(activity, R.style.myDialogActivity)
                .setMessageResId(R.string.common_msg_title)
                .setConfirmButton(R.string.common_confirm, listener)
                .setCancelButton(R.string.common_cancel, null);
        dialog.show();
        // A cancel button with a null listener only dismisses, so nothing is added to which.
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(which.isEmpty());
        dialog.show();
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertFalse(dialog.isShowing());
        // Buttons pass their view id as w.
        assertEquals(R.id.confirm_btn, (int) which.get(0));

        CommonAlertDialog list = new CommonAlertDialog(activity, R.style.myDialogActivity)
                .setItems(new String[] {"a", "b"}, listener);
        list.show();
        android.widget.ListView items = (android.widget.ListView) list.findViewById(R.id.dialog_list);
        items.measure(0, 0);
        items.layout(0, 0, 400, 400);
        // Items pass their position as w, so position 1 adds 1, and the dialog dismisses
        // afterwards.
        items.performItemClick(null, 1, 1);
        assertEquals(1, (int) which.get(1));
        assertFalse(list.isShowing());
    }

    @Test
    public void channelMasksRoundTripAndPasswordPairsAreChecked() {
        int[] mask = DataUtils.indicesToBitmask(new int[] {0, 5, 33, 100}, new int[16]);
        // The round trip gives back the same indices in ascending order, including ones past the
        // first int of the 16-int mask.
        assertArrayEquals(new int[] {0, 5, 33, 100}, DataUtils.bitmaskToIndices(mask));

        // A pair that differs, a matching pair of letters only and a matching pair of letters and
        // digits each get their own code.
        assertEquals(60001, DataUtils.validatePasswordPair("abc12345", "abc12346"));
        assertEquals(60003, DataUtils.validatePasswordPair("abcdefgh", "abcdefgh"));
        assertEquals(60000, DataUtils.validatePasswordPair("abcd1234", "abcd1234"));
    }
}
