/*
 * Serializable contract for showing the image at a given path in an ImageView.
 */
package com.dorsabex.yuanyintang.view.photopicker;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    public void displayImage(Context context, String path, ImageView imageView);

}
