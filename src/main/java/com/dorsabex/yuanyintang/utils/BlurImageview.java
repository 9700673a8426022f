package com.dorsabex.yuanyintang.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a cover for the player background.
 */
public class BlurImageview {

    //模糊前先缩小的倍数
    private static final int SCALE = 8;

    /**
     * Returns a new blurred bitmap, a box blur of the given radius on a copy shrunk by SCALE. The
     * source bitmap is left as it is.
     */
    public static Bitmap BlurImages(Context context, Bitmap src, float radius) {
        int width = Math.max(1, src.getWidth() / SCALE);
        int height = Math.max(1, src.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != src) {
            small.recycle();
        }
        int r = Math.max(1, Math.round(radius));
        int[] temp = new int[pixels.length];
        boxBlur(pixels, temp, width, height, r, 1, width);
        boxBlur(temp, pixels, height, width, r, width, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours within r along one direction. A line has length
     * pixels spaced by step; consecutive lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int color = in[start + k * step];
                    a += color >>> 24;
                    red += (color >> 16) & 0xff;
                    green += (color >> 8) & 0xff;
                    blue += color & 0xff;
                    count++;
                }
                out[start + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }
}
