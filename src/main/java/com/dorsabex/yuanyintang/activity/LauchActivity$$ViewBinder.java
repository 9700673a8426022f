/*
 * Connects LauchActivity's three view fields to their layout views and clears them again. bind
 * looks each id up in the source, failing when a view is missing, and casts the two image views;
 * unbind sets all three fields to null.
 */
package com.dorsabex.yuanyintang.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dorsabex.yuanyintang.R;

// Generated code from Butter Knife. Do not modify!
public class LauchActivity$$ViewBinder<T extends com.dorsabex.yuanyintang.activity.LauchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_root, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.activity_welcome_ad_iv, "field 'mAdIv'");
    target.mAdIv = finder.castView(view, R.id.activity_welcome_ad_iv, "field 'mAdIv'");
    view = finder.findRequiredView(source, R.id.bt_jump, "field 'bt_jump'");
    target.bt_jump = finder.castView(view, R.id.bt_jump, "field 'bt_jump'");
  }

  /**
   * Runs when the binding is released, so the activity keeps no references to the old views.
   */
  @Override public void unbind(T target) {
    target.rootView = null;
    target.mAdIv = null;
    target.bt_jump = null;
  }
}
