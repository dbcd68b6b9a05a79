/*
 * Binds the two required text views of a balance history row into the holder's fields, and unbind
 * sets them back to null; ButterKnife.bind in the holder's constructor reaches this binder.
 */
package com.telrovik.mobileincome.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telrovik.mobileincome.R;

public class BalanceHistoryAdapter$ViewHolder$$ViewBinder<T extends BalanceHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the row layout lacks this id, and the quoted field name goes into
    // that error message.
    view = finder.findRequiredView(source, R.id.coins_tv, "field 'coinsTv'");
    target.coinsTv = finder.castView(view, R.id.coins_tv, "field 'coinsTv'");
    view = finder.findRequiredView(source, R.id.reason_tv, "field 'reasonTv'");
    target.reasonTv = finder.castView(view, R.id.reason_tv, "field 'reasonTv'");
  }

  @Override public void unbind(T target) {
    target.coinsTv = null;
    target.reasonTv = null;
  }
}
