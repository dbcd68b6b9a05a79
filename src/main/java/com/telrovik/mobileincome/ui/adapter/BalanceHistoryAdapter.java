/*
 * Shows a list of balance entries in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates the row layout into a ViewHolder, onBindViewHolder fills it with the entry at that
 * position, and getItemCount reports the list size. The adapter keeps the caller's list, not a
 * copy.
 */
package com.telrovik.mobileincome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.api.model.BalanceInfo;

import java.util.List;

public class BalanceHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, so if entries are added or removed later, RecyclerView must be
     * notified before the count and rows match again.
     */
    private final List<BalanceInfo.BalanceEntry> history;
    private final LayoutInflater layoutInflater;

    public BalanceHistoryAdapter(Context context, List<BalanceInfo.BalanceEntry> history) {
        layoutInflater = LayoutInflater.from(context);
        this.history = history;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        return new ViewHolder(layoutInflater.inflate(R.layout.view_item_balance_history, parent, false));
    }

    /**
     * The cast always succeeds because onCreateViewHolder creates ViewHolder for every view type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(history.get(position));
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.coins_tv)
        protected TextView coinsTv;
        @Bind(R.id.reason_tv)
        protected TextView reasonTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(BalanceInfo.BalanceEntry balanceEntry) {
            // The entry's value is passed as the format argument of the coins string resource, so
            // the resource decides how the number is shown.
            coinsTv.setText(itemView.getContext().getString(R.string.balance_history_coins_format, balanceEntry.getValue()));
            reasonTv.setText(balanceEntry.getReason());
        }
    }

}
