/*
 * Connects a BalanceActivity to its layout. bind looks up each required view by id in the source,
 * casts it to the type of the matching target field and stores it, then gives the payouts button a
 * listener that calls onPayoutsBtnClick. unbind sets the five view fields back to null.
 */
package com.telrovik.mobileincome.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrovik.mobileincome.R;

public class BalanceActivity$$ViewBinder<T extends BalanceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not in the source, so
    // every view listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.rub_tv, "field 'rubTv'");
    target.rubTv = finder.castView(view, R.id.rub_tv, "field 'rubTv'");
    view = finder.findRequiredView(source, R.id.usd_tv, "field 'usdTv'");
    target.usdTv = finder.castView(view, R.id.usd_tv, "field 'usdTv'");
    view = finder.findRequiredView(source, R.id.history_rv, "field 'historyRv'");
    target.historyRv = finder.castView(view, R.id.history_rv, "field 'historyRv'");
    view = finder.findRequiredView(source, R.id.payouts_btn, "method 'onPayoutsBtnClick'");
    // DebouncingOnClickListener ignores clicks that follow in quick succession, so a double tap
    // calls onPayoutsBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPayoutsBtnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.balanceTv = null;
    target.rubTv = null;
    target.usdTv = null;
    target.historyRv = null;
  }
}
