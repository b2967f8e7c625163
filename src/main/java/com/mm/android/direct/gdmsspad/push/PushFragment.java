/*
 * Hosts two tabs through BaseTabFragment. The base class calls showOneFragment or showTwoFragment,
 * and each puts its page into fragment_content after clearing the child back stack. handleMessege
 * is the message switchboard: it updates the unread badge and the tab bar itself, and sends the
 * other codes to whichever child fragment sits in the container that code belongs to. current
 * keeps the tab page, so activity results reach it.
 */
package com.mm.android.direct.gdmsspad.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.common.baseClass.BaseTabFragment;

/**
 * The push page (menu 7 and notifications): tab one lists the alarm messages (PushMessageFragment,
 * which receives this page's arguments: isPushEvent, msg, pushType), tab two the devices and their
 * push subscriptions (PushListFragment, whose configuration opens in the right pane). The messages
 * page reports its unread count (22), shown on its tab, and whether it is in portrait (31). The
 * pickers' answers (9, 10, 0) go to the page under the picker in the right pane, 41/42 (subscribed,
 * cancelled) to the device list and 23 (reload) to the message list.
 */
public class PushFragment extends BaseTabFragment {

    private View tabBar;
    private TextView unreadNum;
    private View rightPane;
    private Fragment current;

    @Override
    protected View onCreateTabView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView, tab_One and tab_Two are fields of BaseTabFragment, which wires the tab clicks
        // through them.
        rootView = inflater.inflate(R.layout.push_fragment_layout, container, false);
        tabBar = rootView.findViewById(R.id.push_tab_bar);
        unreadNum = (TextView) rootView.findViewById(R.id.push_unread_num);
        rightPane = rootView.findViewById(R.id.right_fragment);
        tab_One = (ImageView) rootView.findViewById(R.id.push_tab_message);
        tab_Two = (ImageView) rootView.findViewById(R.id.push_tab_config);
        ((TextView) getActivity().findViewById(R.id.title_center)).setText(R.string.fun_push_config);
        return rootView;
    }

    @Override
    protected void onLeftButtonClick(View v) {
    }

    @Override
    protected void onRightButtonClick(View v) {
    }

    @Override
    protected void showOneFragment(View v) {
        Fragment fragment = new PushMessageFragment();
        // The message page gets this fragment's own argument bundle, so a notification's message
        // reaches it.
        fragment.setArguments(getArguments());
        showPage(fragment, false);
    }

    @Override
    protected void showTwoFragment(View v) {
        showPage(new PushListFragment(), true);
    }

    /**
     * Pages opened in a right pane by the previous tab are closed first, so none stays behind
     * without its container.
     */
    private void showPage(Fragment fragment, boolean rightPaneShown) {
        FragmentManager fm = getChildFragmentManager();
        // Popping to the bottom removes every page that was pushed onto the right pane.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Only the device tab uses the right pane; the message tab hides it so its content gets
        // the full width.
        rightPane.setVisibility(rightPaneShown ? View.VISIBLE : View.GONE);
        current = fragment;
        fm.beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void handleMessege(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 22: {
                int count = data.getInt("newMessageNum");
                unreadNum.setText(String.valueOf(count));
                // A count of zero or less hides the badge instead of showing 0.
                unreadNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                break;
            }
            case 31:
                // In portrait the message page takes the tab bar's room.
                tabBar.setVisibility(data.getBoolean("is_port") ? View.GONE : View.VISIBLE);
                break;
            case 0:
            case 9:
            case 10:
                // The picker has just asked to close: once it is gone the right pane shows its caller.
                getChildFragmentManager().executePendingTransactions();
                ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.right_fragment)).handleMessege(msg);
                break;
            case 23:
            case 41:
            case 42:
                ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.fragment_content)).handleMessege(msg);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results also go to the tab page, which may have started the request.
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
