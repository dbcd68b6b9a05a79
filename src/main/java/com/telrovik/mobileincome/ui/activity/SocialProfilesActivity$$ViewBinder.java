/*
 * Connects the social-profiles screen's views to the activity. bind looks up each required view by
 * id and casts the toolbar, VK and Facebook buttons into the target's fields. It attaches
 * debouncing click listeners that call onVkBtnClick and onNoBtnClick on the target. unbind later
 * clears the three stored view fields.
 */
package com.telrovik.mobileincome.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrovik.mobileincome.R;

public class SocialProfilesActivity$$ViewBinder<T extends com.telrovik.mobileincome.ui.activity.SocialProfilesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.vk_btn, "field 'vkBtn' and method 'onVkBtnClick'");
    target.vkBtn = finder.castView(view, R.id.vk_btn, "field 'vkBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVkBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.fb_btn, "field 'fbBtn'");
    target.fbBtn = finder.castView(view, R.id.fb_btn, "field 'fbBtn'");
    // The no_btn view only gets a click listener and is never stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.no_btn, "method 'onNoBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoBtnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.vkBtn = null;
    target.fbBtn = null;
  }
}
