/*
 * Displays a local file path through the shared ImageLoader singleton and initializes the loader
 * on the first call.
 */
package com.mm.common.baseClass;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows local image files through the image loader, which it sets up on first use.
 */
public class BaseImageLoader {
    public static void display(Context context, ImageView view, String path, DisplayImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Uses the application context, so the loader configuration holds no activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage("file://" + path, view, options);
    }
}
