/*
 * Shows the About page, with the app's version name and two selectable rows: a declaration row and
 * a user-experience row. Each row loads its own fragment into the R.id.right_fragment container
 * through the child FragmentManager. onCreateChildView inflates the layout, wires the rows in
 * initViews, then selects the declaration row by default. onClick always pairs highlightItem with
 * the matching show method, so the highlighted row and the displayed pane stay in step.
 */
package com.mm.android.direct.gdmsspad.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.thailand_psi_pad_ocs.R;
import com.mm.common.baseClass.BaseFragment;
import com.mm.controller.userexperience.UserExperienceFragment;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
    private View declearLayout;
    private View userExperienceLayout;
    private TextView versionText;
    private PackageInfo packageInfo;

    private void placeholder() {
    }

    /**
     * Index 1 marks the declaration row as pressed, and index 2 marks the user-experience row.
     * Each branch sets both backgrounds, so the previously pressed row is reset. Any other index
     * changes nothing.
     */
    private void highlightItem(int itemIndex) {
        if(itemIndex == 1) {
            declearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_pressed_blue));
            userExperienceLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
        } else if(itemIndex == 2) {
            declearLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.listview_item_bg_color));
            userExperienceLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.common_item_pressed_blue));
        }
    }

    private void initViews(View view) {
        versionText = (TextView)view.findViewById(R.id.about_version_code);
        // The version name is read from this app's own package. If the lookup fails, the exception
        // is only printed and the text keeps whatever the layout gave it.
        try {
            if(getActivity() != null && getActivity().getPackageManager() != null) {
                packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                versionText.setText(packageInfo.versionName);
            }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        declearLayout = view.findViewById(R.id.about_declear_layout);
        userExperienceLayout = view.findViewById(R.id.about_user_experience_layout);
        declearLayout.setOnClickListener(this);
        userExperienceLayout.setOnClickListener(this);
    }

    /**
     * Passes the title resource and page name under the keys HelpWebViewFragment reads,
     * "helpTitle" and "helpUrl". That fragment resolves the page against an asset folder chosen by
     * locale.
     */
    private void showDeclare() {
        HelpWebViewFragment fragment = new HelpWebViewFragment();
        Bundle parameter = new Bundle();
        parameter.putInt("helpTitle", R.string.help_declare);
        parameter.putString("helpUrl", "help_declare.html");
        fragment.setArguments(parameter);
        FragmentManager manager =  getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever pane already sits in the container, so the two pages never
        // stack. commitAllowingStateLoss lets the commit run even after state was saved, but then
        // the change can be lost on restore.
        transaction.replace(R.id.right_fragment, fragment);
        transaction.commitAllowingStateLoss();
    }
   
    private void showUserExperience() {
    	UserExperienceFragment userExperienceFragment = new UserExperienceFragment();
        FragmentManager manager =  getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.right_fragment, userExperienceFragment);
        transaction.commitAllowingStateLoss();    	
    }

	@Override
	public void handleMessege(Message msg) {
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateChildView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment_layout, container, false);
        placeholder();
        initViews(rootView);
        highlightItem(1);
        showDeclare();
        return rootView;
    }
    
	@Override
	public void onClick(View v) {
		// Tapping the row that is already selected still builds a new fragment and replaces the
		// current one.
		switch (v.getId()) {
		case R.id.about_declear_layout:
            highlightItem(1);
            showDeclare();
			break;
		case R.id.about_user_experience_layout:
            highlightItem(2);
            showUserExperience();
			break;
		default:
			break;
		}
	}
}
