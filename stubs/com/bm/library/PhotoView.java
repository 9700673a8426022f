// Stand-in for bm PhotoView: an ImageView whose long press, once handled, never also delivers the tap; after enable(),
// a pinch scales the picture and a double tap toggles between fit and a larger scale, by the image matrix.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3;
    private static final float DOUBLE_TAP_SCALE = 2;
    private final Matrix matrix = new Matrix();
    private boolean enabled;
    /** The picture's scale relative to fitting the view. */
    private float scale = 1;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    /** Turns zoom on: from here the picture is drawn through the image matrix, starting fitted to the view. */
    public void enable() {
        enabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        scaleDetector.setQuickScaleEnabled(false);
        // Taps are told apart from double taps here, so the click comes once the tap is confirmed.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(scale > 1 ? 1 : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        if (!enabled || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1;
        // Set here, not once in enable(): setAdjustViewBounds(true) after enable() puts FIT_CENTER back.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /** Scales to target (kept between fit and MAX_SCALE) about the point (x, y). */
    private void zoom(float target, float x, float y) {
        target = Math.max(1, Math.min(MAX_SCALE, target));
        if (target == 1) {
            fit();
            return;
        }
        matrix.postScale(target / scale, target / scale, x, y);
        scale = target;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        if (listener == null) {
            super.setOnLongClickListener(null);
            return;
        }
        // The long click always consumes the press, so the tap that follows on release is not delivered.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v);
                return true;
            }
        });
    }
}
