/*
 * Lazily created singleton over the private "dmss_guide" SharedPreferences file, used to read
 * guide flags.
 */
package com.mm.android.direct.gdmsspad;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePreferences {

    private static GuidePreferences instance;
    private SharedPreferences sp;
    private Context context;

    private GuidePreferences(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("dmss_guide", 0);
    }

    /**
     * The first call's context creates the instance; contexts passed later are ignored.
     */
    public static GuidePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new GuidePreferences(context);
        }
        return instance;
    }

    public boolean isGuidePlayback() {
        // Returns true until the key is written false.
        return sp.getBoolean("guidePlayback", true);
    }
}
