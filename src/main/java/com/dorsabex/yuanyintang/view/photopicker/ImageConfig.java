/*
 * Holds the picker options, filled in by the chained Builder and copied field by field in build().
 * Builder defaults are single selection, a maxSize of 1, no camera tile, a new empty path list and
 * a null filePath. The path list is passed on by reference, not copied, so the caller and the
 * picker share one list object.
 */
package com.dorsabex.yuanyintang.view.photopicker;

import java.util.ArrayList;

/**
 * Settings for the image picker, made with ImageConfig.Builder.
 */
public class ImageConfig {
    public final ImageLoader imageLoader;
    public final boolean mutiSelect;
    public final int maxSize;
    public final boolean showCamera;
    /**
     * The caller's list: the picker starts from it and writes the chosen paths back into it.
     */
    public final ArrayList<String> pathList;
    public final String filePath;

    private ImageConfig(Builder builder) {
        imageLoader = builder.imageLoader;
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
        showCamera = builder.showCamera;
        pathList = builder.pathList;
        filePath = builder.filePath;
    }

    public static class Builder {
        private ImageLoader imageLoader;
        private boolean mutiSelect;
        /**
         * maxSize takes effect only together with mutiSelect; otherwise the picker uses 1, so
         * calling mutiSelectMaxSize alone changes nothing.
         */
        private int maxSize = 1;
        private boolean showCamera;
        private ArrayList<String> pathList = new ArrayList<>();
        private String filePath;

        /**
         * imageLoader is the only option the constructor requires; the picker grid uses it to draw
         * each thumbnail.
         */
        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder showCamera() {
            showCamera = true;
            return this;
        }

        /**
         * Replaces the default list; the list passed here is the one the picker later clears and
         * refills.
         */
        public Builder pathList(ArrayList<String> pathList) {
            this.pathList = pathList;
            return this;
        }

        /**
         * The directory, relative to the external storage root, where camera photos are saved.
         */
        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
