// Stand-in for taishi FlipProgressDialog: a DialogFragment that takes the look settings BaseProgressDialog gives it
// (the only caller, itself unused) and keeps them.
package com.taishi.flipprogressdialog;

import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * The real dialog shows the images flipping in a styled box; this stub stores the settings but
 * never reads them and adds no view, so showing it gives DialogFragment's empty default dialog.
 */
public class FlipProgressDialog extends DialogFragment {
    private List<Integer> imageList;
    private boolean canceledOnTouchOutside;
    private float dimAmount;
    private int backgroundColor;
    private float backgroundAlpha;
    private int borderStroke;
    private int borderColor;
    private int cornerRadius;
    private int imageSize;
    private String orientation;
    private int duration;
    private float startAngle;
    private float endAngle;
    private float minAlpha;
    private float maxAlpha;

    public void setImageList(List<Integer> imageList) {
        this.imageList = imageList;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public void setBorderStroke(int borderStroke) {
        this.borderStroke = borderStroke;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
    }

    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }
}
