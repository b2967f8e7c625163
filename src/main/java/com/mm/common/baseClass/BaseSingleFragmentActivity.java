/*
 * Hosts a single fragment chosen at runtime. The launching intent names a fragment class in its
 * className extra; that class is built by reflection and placed in the activity's frame layout,
 * with all intent extras as its arguments.
 */
package com.mm.common.baseClass;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mm.logic.R;

public class BaseSingleFragmentActivity extends BaseFragmentActivity {

    private BaseFragment bindFragment() {
        // Returns null when the extra is missing, when the class cannot be found or built through
        // its no-arg constructor, or when the object is not a BaseFragment; a null leaves the
        // frame empty.
        String className = getIntent().getStringExtra("className");
        if (className == null) {
            return null;
        }
        try {
            Object objFragment = Class.forName(className).newInstance();
            if (objFragment instanceof BaseFragment) {
                return (BaseFragment) objFragment;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void switchFragment(BaseFragment fragment) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Every intent extra, className included, becomes a fragment argument.
            fragment.setArguments(getIntent().getExtras());
            ft.replace(R.id.frameLayout, fragment);
            // Allowing state loss lets the commit go through even after the activity state has
            // been saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must contain R.id.frameLayout before switchFragment replaces into
        // it.
        setContentView(R.layout.single_framelayout);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // only added on first creation.
        if (arg0 == null) {
            BaseFragment fragment = bindFragment();
            switchFragment(fragment);
        }
    }
}
