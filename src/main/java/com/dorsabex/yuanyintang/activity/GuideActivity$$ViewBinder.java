/*
 * Connects GuideActivity's annotated fields to the views in its layout. bind looks up each id in
 * the source, casting the pager, dot container and start button to their field types and storing
 * the selected-dot view uncast. unbind clears all four fields. ButterKnife's findRequiredView
 * throws when an id is not found, using the quoted field text in its message.
 */
package com.dorsabex.yuanyintang.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dorsabex.yuanyintang.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.guide_pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.guide_pager, "field 'mPager'");
        view = finder.findRequiredView(source, R.id.gudie_point_container, "field 'mPointContainer'");
        target.mPointContainer = finder.castView(view, R.id.gudie_point_container, "field 'mPointContainer'");
        view = finder.findRequiredView(source, R.id.guide_point_selected, "field 'mSeletedPoint'");
        target.mSeletedPoint = view;
        view = finder.findRequiredView(source, R.id.guide_btn_start, "field 'mBtnStart'");
        target.mBtnStart = finder.castView(view, R.id.guide_btn_start, "field 'mBtnStart'");
    }

    @Override public void unbind(T target) {
        target.mPager = null;
        target.mPointContainer = null;
        target.mSeletedPoint = null;
        target.mBtnStart = null;
    }
}
