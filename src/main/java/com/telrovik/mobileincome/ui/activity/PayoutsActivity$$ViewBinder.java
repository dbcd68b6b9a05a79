package com.telrovik.mobileincome.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.telrovik.mobileincome.R;

/**
 * Binds PayoutsActivity's views and the request click. Every id is required, so a missing one
 * fails at bind time. This is reached only when the balance extra is nonzero.
 */
public class PayoutsActivity$$ViewBinder<T extends PayoutsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.method_spinner, "field 'methodSpinner'");
    target.methodSpinner = finder.castView(view, R.id.method_spinner, "field 'methodSpinner'");
    view = finder.findRequiredView(source, R.id.account_til, "field 'accountTil'");
    target.accountTil = finder.castView(view, R.id.account_til, "field 'accountTil'");
    view = finder.findRequiredView(source, R.id.account_et, "field 'accountEt'");
    target.accountEt = finder.castView(view, R.id.account_et, "field 'accountEt'");
    view = finder.findRequiredView(source, R.id.request_btn, "method 'onRequestBtnClick'");
    // The debouncing listener collapses rapid repeated taps, so one burst of taps yields one call
    // to onRequestBtnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRequestBtnClick();
      }
    });
  }

  /**
   * Clears only the view fields. Code that touches them after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.methodSpinner = null;
    target.accountTil = null;
    target.accountEt = null;
  }
}
