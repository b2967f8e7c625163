/*
 * Template for a two-tab page: onCreateChildView calls the subclass's onCreateTabView, which must
 * assign the title buttons and tabs. It then routes their clicks through this class's onClick to
 * the left, right and tab hooks.
 */
package com.mm.common.baseClass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A page with a title bar and two tabs. The subclass inflates rootView in onCreateTabView and
 * assigns the title buttons and tabs there; this class wires their clicks and opens the first tab.
 */
public abstract class BaseTabFragment extends BaseFragment implements View.OnClickListener {
    protected View rootView;
    protected ImageView title_left;
    protected ImageView title_right;
    protected ImageView tab_One;
    protected ImageView tab_Two;

    protected abstract View onCreateTabView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onLeftButtonClick(View v);

    protected abstract void onRightButtonClick(View v);

    protected abstract void showOneFragment(View v);

    protected abstract void showTwoFragment(View v);

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateTabView must assign the fields before it returns, because the loop below reads
        // them right after.
        View view = onCreateTabView(inflater, container, savedInstanceState);
        // Views the subclass left null are skipped.
        for (View v : new View[] {title_left, title_right, tab_One, tab_Two}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (tab_One != null) {
            // A simulated click selects the first tab and shows its content before the view is
            // returned.
            onClick(tab_One);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares identities, so clicks on any other view do nothing.
        if (v == title_left) {
            onLeftButtonClick(v);
        } else if (v == title_right) {
            onRightButtonClick(v);
        } else if (v == tab_One || v == tab_Two) {
            // Both tabs are updated so exactly one stays selected.
            tab_One.setSelected(v == tab_One);
            tab_Two.setSelected(v == tab_Two);
            if (v == tab_One) {
                showOneFragment(v);
            } else {
                showTwoFragment(v);
            }
        }
    }
}
