/*
 * Connects MainActivity's view fields and click methods to its inflated layout through the
 * ButterKnife Finder. bind looks up each required id in source and casts it into the matching
 * protected field. Where the activity has a click method, bind also attaches a
 * DebouncingOnClickListener that calls that method. Several ids share one handler, so
 * onEarnBtnClick, onJoinVkClick and onRouletteClick are each reached from two different views.
 * unbind undoes only the field assignments.
 */
package com.telrovik.mobileincome.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrovik.mobileincome.R;

public class MainActivity$$ViewBinder<T extends com.telrovik.mobileincome.ui.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so a layout without any one of these ids makes binding fail at
   * that id instead of leaving a null field. The finder searches source, which is the activity
   * itself when ButterKnife.bind(this) is called from onCreate.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.ad_loading_pb, "field 'adLoadingPb'");
    target.adLoadingPb = finder.castView(view, R.id.ad_loading_pb, "field 'adLoadingPb'");
    // videos_cv is both a field and a click target, so the view found here is kept in the field
    // and also given the listener below.
    view = finder.findRequiredView(source, R.id.videos_cv, "field 'videosCv' and method 'onEarnBtnClick'");
    target.videosCv = finder.castView(view, R.id.videos_cv, "field 'videosCv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEarnBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.promo_cv, "field 'promoCv'");
    target.promoCv = finder.castView(view, R.id.promo_cv, "field 'promoCv'");
    view = finder.findRequiredView(source, R.id.promo_code_tv, "field 'promoCodeTv'");
    target.promoCodeTv = finder.castView(view, R.id.promo_code_tv, "field 'promoCodeTv'");
    view = finder.findRequiredView(source, R.id.vk_cv, "field 'vkCv' and method 'onJoinVkClick'");
    target.vkCv = finder.castView(view, R.id.vk_cv, "field 'vkCv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onJoinVkClick();
        }
      });
    // video_earn_btn has no field and only a click method; it calls the same onEarnBtnClick as
    // videos_cv above.
    view = finder.findRequiredView(source, R.id.video_earn_btn, "method 'onEarnBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEarnBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.balance_ll, "method 'onBalanceClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBalanceClick();
        }
      });
    view = finder.findRequiredView(source, R.id.copy_promo_btn, "method 'onCopyPromoBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCopyPromoBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.share_promo_btn, "method 'onSharePromoBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSharePromoBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.join_vk_btn, "method 'onJoinVkClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onJoinVkClick();
        }
      });
    view = finder.findRequiredView(source, R.id.roulette_cv, "method 'onRouletteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRouletteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.roulette_btn, "method 'onRouletteClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRouletteClick();
        }
      });
  }

  /**
   * Nulls exactly the seven bound fields. Click-only views never had a field, and the listeners
   * attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.balanceTv = null;
    target.adLoadingPb = null;
    target.videosCv = null;
    target.promoCv = null;
    target.promoCodeTv = null;
    target.vkCv = null;
  }
}
