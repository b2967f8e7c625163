/*
 * Inflates every layout id found on R.layout by reflection into a throwaway FrameLayout under the
 * Theme_holo style, gathering failures instead of stopping at the first. Each failure is reported
 * by layout name with its innermost cause, and the test ends by requiring more than 100 layouts
 * and an empty failure list.
 */
package com.mm.android.direct.gdmsspad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mm.android.direct.thailand_psi_pad_ocs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout in R.layout inflates under the app's theme, custom views included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class, qualifiers = "w1280dp-h800dp-land-mdpi")
public class LayoutInflationTest {

	@Test
	public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
		ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_holo);
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failures = new ArrayList<String>();
		Field[] layouts = R.layout.class.getFields();
		for (Field layout : layouts) {
			try {
				// Attaching to a parent lets layout params and merge roots resolve; getInt(null)
				// reads the static id field.
				assertTrue(inflater.inflate(layout.getInt(null), new FrameLayout(context), true) != null);
			} catch (Throwable e) {
				// Walks to the deepest cause, since the error of a view that fails to build
				// arrives wrapped inside the inflation exception.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failures.add(layout.getName() + ": " + cause);
			}
		}
		// Guards against R.layout yielding few fields, which would make an empty failure list mean
		// little.
		assertTrue(layouts.length > 100);
		assertEquals("layouts that do not inflate", "[]", failures.toString());
	}
}
