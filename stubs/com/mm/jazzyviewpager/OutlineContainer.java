// Stand-in for the JazzyViewPager library's OutlineContainer: a frame a pager page may be wrapped
// in; the page is its first child.
package com.mm.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no outline, unlike the library's OutlineContainer.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
