/*
 * Binds views by reflection. For each declared field with InjectView it finds the view under the
 * chosen id, stores it in the field and attaches an integer tag and a tracking tag; for each
 * declared method with InjectClickListener it wires up to six views to call that method on click.
 * Only members declared by the target's own runtime class are seen, not those of its superclasses.
 * The tracking tag written during field injection is what a click later reports to PageTracker.
 */
package com.mm.common.inject;

import android.app.Activity;
import android.view.View;

import com.mm.logic.R;
import com.mm.common.util.DensityUtils;
import com.mm.common.util.PageTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Injects the annotated views and click listeners of the target object from the given view.
 */
public class ViewInjector {
    public static void inject(final Object target, View view) {
        if (target instanceof Activity) {
        }
        Class<?> clazz = target.getClass();

        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(InjectView.class)) {    //Determine whether this field carries the annotation
                InjectView injectView = field.getAnnotation(InjectView.class);
                // Takes id if set, otherwise value; any result not above zero skips the field.
                int viewId = pick(injectView.id(), injectView.value());
                if (viewId>0) {
                    field.setAccessible(true);
                    try {
                        View fieldView = view.findViewById(viewId);
                        field.set(target,fieldView );
                        int id = injectView.tag();
                        if(id !=-1) fieldView.setTag(id);
                        // The five string attributes are joined, and the tracking tag is stored
                        // only when the joined text is not empty.
                        String flurryId = injectView.flurryId() + injectView.softKey() + injectView.image() + injectView.drawableName() + injectView.selectedBg();
                        if(!"".equals(flurryId)) fieldView.setTag(R.id.flurryId,flurryId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Method[] methods = clazz.getDeclaredMethods();
        for (final Method method : methods) {
            if (method.isAnnotationPresent(InjectClickListener.class)) {
                InjectClickListener click = method.getAnnotation(InjectClickListener.class);
                int[] ids = new int[6];
                // Each slot takes the first of its alias attributes that is not -1; with firstId
                // -1 and id 42, the first slot gets 42.
                ids[ 0 ] = pick(click.firstId(), click.id(), click.value(), click.first(), click.id1());   //All attributes under this annotation compose an array
                ids[ 1 ] = pick(click.secondId(), click.second(), click.id2());
                ids[ 2 ] = pick(click.thirdId(), click.third(), click.id3());
                ids[ 3 ] = pick(click.fourthId(), click.fourth(), click.id4());
                ids[ 4 ] = pick(click.fifthId(), click.fifth(), click.id5());
                ids[ 5 ] = pick(click.sixthId(), click.sixth());
                View fieldView = null;
                for (final int id : ids) {
                    // Slots left at -1 are still looked up; only views that are found get a
                    // listener.
                    fieldView = view.findViewById(id);
                    if (fieldView != null) {
                        fieldView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Clicks that DensityUtils reports as too fast are dropped before
                                // tracking or invoking.
                                if(!DensityUtils.isFastDoubleClick()) {
                                    if(v.getTag(R.id.flurryId) != null )
                                        PageTracker.onEvent(v.getContext(),String.valueOf(v.getTag(R.id.flurryId)));
                                    try {
                                        method.setAccessible(true);
                                        // The method is called with the clicked view, so it must
                                        // take a single View parameter; a mismatch surfaces as an
                                        // exception that is printed.
                                        method.invoke(target, v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /** The id given under any of an attribute's names, or -1. */
    private static int pick(int... ids) {
        // Order decides: pick(-1, 7, 9) returns 7, and all -1 returns -1.
        for (int id : ids) {
            if (id != -1) return id;
        }
        return -1;
    }
}
