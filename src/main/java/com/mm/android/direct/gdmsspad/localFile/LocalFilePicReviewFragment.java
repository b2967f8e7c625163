/*
 * Shows one date group of photos full screen in a swipeable pager, with a title bar that reads
 * "current/total". It gets its arguments from the grid's tap handler, which opens it inside a
 * generic single-fragment activity. readArguments clamps the starting index to the list before the
 * pager is built, and each page change updates the count. Both the back key and the title's back
 * button finish the host activity.
 */
package com.mm.android.direct.gdmsspad.localFile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmsspad.localFile.adapter.PhotoViewPagerAdapter;
import com.mm.android.direct.gdmsspad.widget.devTitle.DevTitleBar;
import com.mm.controller.title.TitleListener;
import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class LocalFilePicReviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static LocalFilePicReviewFragment instance = null;
    private JazzyViewPager pager;
    private PhotoViewPagerAdapter adapter;
    /**
     * Replaced in readArguments by the "paths" argument, or by an empty list when that argument is
     * missing.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private int currentIndex;
    private DevTitleBar titleBar;

    @Override
    protected View onCreateChildView(LayoutInflater inflater, ViewGroup root,
            Bundle saved) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root,
            Bundle saved) {
        View view = inflater.inflate(R.layout.localfile_pic_review_fragment,
                root, false);

        // Back presses finish the host activity and return true so the base class does no more
        // with them.
        this.setOnBackKeyLister(new onKeyDownLister() {

            @Override
            public boolean onBackPressed() {
                close();
                return true;
            }
        });

        // Arguments must be read before initViews, which builds the title and the pager adapter
        // from paths and currentIndex.
        readArguments();
        initViews(view);
        return view;
    }

    public void close() {
        // 0 equals Activity.RESULT_CANCELED.
        getActivity().setResult(0);
        getActivity().finish();
        System.gc();
    }

    private void initViews(View view) {
        setupTitleBar(view);
        pager = (JazzyViewPager) view.findViewById(R.id.viewpager);

        pager.setFadeEnabled(true);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);
        adapter = new PhotoViewPagerAdapter(getActivity(), paths, pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Opens the pager on the tapped photo instead of the first one.
        pager.setCurrentItem(currentIndex);
    }

    private void readArguments() {
        // The index defaults to 0 when absent. An index past the end is pulled back to the last
        // photo, so 5 with three paths becomes 2, and an empty list gives -1.
        currentIndex = getArguments().getInt("index", 0);
        paths = getArguments().getStringArrayList("paths");
        getArguments().getBoolean("is_port");

        if (paths == null) {
            paths = new ArrayList<String>();
        }
        if (currentIndex >= paths.size()) {
            currentIndex = paths.size() - 1;
        }
    }

    private void setupTitleBar(View view) {
        View titleView = view.findViewById(R.id.title_layout);
        titleBar = new DevTitleBar(titleView);
        titleBar.setLeftIcon(R.drawable.common_title_back);
        titleBar.setLeftVisibility(0);
        titleBar.setOnTitleClickListener(new TitleListener() {

            @Override
            public void onTitleClick(View v) {
                close();
            }
        });
        titleBar.setRightVisibility(View.GONE);
        titleBar.setRightExVisibility(View.GONE);
        // The first count is drawn here because onPageSelected only fires on later page changes.
        updateTitleCount();
    }

    private void updateTitleCount() {

        String title = "";

        // An empty list shows "0/0", since currentIndex may be -1 there; otherwise the index is
        // shown from 1, so index 2 of 3 reads "3/3".
        if (paths == null || paths.size() == 0) {
            title += "0/0";
        } else {
            title += (currentIndex + 1) + "/" + paths.size();
        }

        titleBar.setTitle(title);
    }

    @Override
    public void handleMessege(Message msg) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The index is kept so the title count follows the page the user swiped to.
        currentIndex = position;
        updateTitleCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The back handler is removed with the view because it calls close, which needs an
        // activity.
        this.setOnBackKeyLister(null);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalFilePicReviewFragment.instance = null;
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
