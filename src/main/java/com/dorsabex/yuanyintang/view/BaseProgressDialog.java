/*
 * Configures a FlipProgressDialog that the caller passes in, once, in the constructor. It flips a
 * single image around the Y axis from 0 to 180 degrees every 600 ms and fades it between alpha 0
 * and 1. The background is a faint white with no dim. Callers show and dismiss the dialog through
 * the public fpd field.
 */
package com.dorsabex.yuanyintang.view;

import android.content.Context;
import android.graphics.Color;

import com.dorsabex.yuanyintang.R;
import com.taishi.flipprogressdialog.FlipProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseProgressDialog {
    public FlipProgressDialog fpd;
    /**
     * Holds exactly one frame, so the same picture is flipped on every cycle.
     */
    List<Integer> imageList = new ArrayList<>();
    private Context mContext;
    public BaseProgressDialog(FlipProgressDialog flipProgressDialog,Context context){
        this.fpd = flipProgressDialog;
        mContext=context;
        imageList.add(R.mipmap.tb);
        fpd.setImageList(imageList);
        fpd.setCanceledOnTouchOutside(true);
        fpd.setDimAmount(0);//如果你要实现背景透明，这里需要设置dimAmount为0
        fpd.setBackgroundColor(Color.parseColor("#ffffff"));
        fpd.setBackgroundAlpha(0.2f);//设置背景透明度
        fpd.setBorderStroke(0);//如果你设置了背景透明也就是dim为0，这里会有一个边框描边，粗细尽量为细
        fpd.setBorderColor(Color.WHITE);//同上描边颜色
        fpd.setCornerRadius(16);//设置半径
        // Passed straight to the library; its unit is whatever FlipProgressDialog uses.
        fpd.setImageSize(400);//设置图片大小
        fpd.setOrientation("rotationY");
        fpd.setDuration(600);
        fpd.setStartAngle(0f);
        fpd.setEndAngle(180f);
        fpd.setMinAlpha(0f);
        fpd.setMaxAlpha(1f);
    }
}
