/*
 * Visibility and collapse animations for views, built on the NineOldAndroids animation library.
 * fadeOutAndCollapse runs the height animation from createCollapseAnimator together with an alpha
 * fade. That animator's end listener resets the view and hides it through setViewGoneOrVisible.
 */
package com.mm.android.direct.gdmsspad.utility;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 控件相关的动画
 * 
 */
public class ViewAnimUtils {

    /**
     * 设置控件的可见性
     * 
     * @param view
     * @param gone
     *            true：设置控件为消失; false: 设置控件为可见.
     */
    public static void setViewGoneOrVisible(View view, boolean gone) {
        if (view != null) {
            int visibility = view.getVisibility();
            // Visibility is set only when it differs, so repeated calls change nothing.
            if (gone && visibility != View.GONE) {
                view.setVisibility(View.GONE);
            } else if (!gone && visibility != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 淡出并收缩使之消失的动画
     * 
     * @param view
     */
    public static void fadeOutAndCollapse(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(createCollapseAnimator(view), ObjectAnimator.ofFloat(view, "alpha", new float[] {1f, 0f}));
            // The set's duration applies to both child animations, overriding the collapse
            // animator's own 200 or 1 ms.
            set.setDuration(200);
            set.start();
        }
    }

    public static Animator createCollapseAnimator(final View view) {
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        final int height = view.getHeight();
        // Animates layout height from the current height down to 0. layoutParams and height are
        // captured now so the end listener can restore the original height.
        final ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        if (view.getVisibility() == View.VISIBLE) {
            animator.setDuration(200);
        } else {
            // A view that is not visible collapses almost at once.
            animator.setDuration(1);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha, horizontal translation and height are reset before the view is marked
                // GONE, so showing it later brings it back at full size and opacity.
                ViewHelper.setAlpha(view, 1);
                ViewHelper.setTranslationX(view, 0);
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
                setViewGoneOrVisible(view, true);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });

        return animator;
    }
}
