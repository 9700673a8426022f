/*
 * Implements the banner's image-loading callback by handing each path to Glide, which center-crops
 * the picture into the given ImageView.
 */
package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yyydjk.library.BannerLayout;

/**
 * Loads the banner pictures with Glide.
 */
public class GlideImageLoader implements BannerLayout.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).centerCrop().into(imageView);
    }
}
