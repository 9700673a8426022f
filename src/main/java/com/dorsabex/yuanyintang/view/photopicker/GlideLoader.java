package com.dorsabex.yuanyintang.view.photopicker;

import com.dorsabex.yuanyintang.utils.GlideImageLoader;

/**
 * The picker's thumbnail loader: the same Glide loading as the banners' GlideImageLoader.
 */
public class GlideLoader extends GlideImageLoader implements ImageLoader {
}
