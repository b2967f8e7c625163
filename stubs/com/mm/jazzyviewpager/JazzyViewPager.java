// Stand-in for the JazzyViewPager library: a ViewPager with a page-turn effect (Stack: the new
// page slides over the old one, which stays in place, fading out when fading is on) that also keeps
// a position -> page map for its adapter.
package com.mm.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {

	/**
	 * Only Stack exists here, and any other value turns pages plainly; the JazzyViewPager library
	 * offers many more effects, such as Tablet, CubeIn and Accordion.
	 */
	public enum TransitionEffect {
		Stack
	}

	private final SparseArray<Object> pages = new SparseArray<Object>();
	private TransitionEffect effect;
	private boolean fadeEnabled;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				boolean leaving = effect == TransitionEffect.Stack && position < 0 && position > -1;
				page.setTranslationX(leaving ? -position * page.getWidth() : 0);
				page.setAlpha(leaving && fadeEnabled ? 1 + position : 1);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** Records the page shown at position; null forgets it. */
	public void setObjectForPosition(Object page, int position) {
		if (page == null) {
			pages.remove(position);
		} else {
			pages.put(position, page);
		}
	}

	/** The view holding the page recorded for position, or null. */
	public View findViewFromObject(int position) {
		Object page = pages.get(position);
		if (page == null || getAdapter() == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, page)) {
				return child;
			}
		}
		return null;
	}
}
