package com.dorsabex.yuanyintang.view.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the image picker. The config is handed over in a static field so the picker writes into
 * the caller's own path list.
 */
public class ImageSelector {
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig config) {
        ImageSelector.config = config;
        activity.startActivity(new Intent(activity, ImageSelectorActivity.class));
    }
}
