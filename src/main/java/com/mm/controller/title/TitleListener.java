/*
 * Callback for clicks on a CommonTitle's buttons, given the clicked view.
 */
package com.mm.controller.title;

import android.view.View;

/**
 * Click on one of the buttons of a CommonTitle.
 */
public interface TitleListener
{
	void onTitleClick(View foucsView);
}
