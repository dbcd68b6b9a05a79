/*
 * Shows the user's balance, its history list and ruble and dollar conversions fetched from the
 * server, and blocks the payout screen below a minimum balance. onCreate binds the views, and each
 * onResume reloads the balance under a progress dialog that the asynchronous callback dismisses.
 * The success callback keeps a whole-number copy of the balance in a field. The payouts button
 * checks that field against MIN_AMOUNT before passing it to PayoutsActivity as an extra. onStart
 * and onStop open and close a PGAgent session.
 */
package com.telrovik.mobileincome.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.api.Api;
import com.telrovik.mobileincome.api.ApiUtils;
import com.telrovik.mobileincome.api.model.BalanceInfo;
import com.telrovik.mobileincome.api.model.Currency;
import com.telrovik.mobileincome.ui.adapter.BalanceHistoryAdapter;
import com.telrovik.mobileincome.util.AnalyticsHelper;
import com.telrovik.mobileincome.util.Logger;
import com.personagraph.api.PGAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BalanceActivity extends AppCompatActivity {

    /**
     * Example: a stored balance of 499 shows the dialog, and 500 opens the payout screen. The same
     * value is also put into the dialog message.
     */
    private static final int MIN_AMOUNT = 500;
    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.balance_tv)
    protected TextView balanceTv;
    @Bind(R.id.rub_tv)
    protected TextView rubTv;
    @Bind(R.id.usd_tv)
    protected TextView usdTv;
    @Bind(R.id.history_rv)
    protected RecyclerView historyRv;

    /**
     * Stays 0 until a load succeeds, so a click before that shows the minimum-amount dialog.
     */
    private int balance;
    /**
     * Holds the dialog created by the last showProgressDialog call, or null once it has been
     * hidden.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Set once here; each successful load replaces only the adapter.
        historyRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balance after returning from the payout screen.
        loadBalance();
        AnalyticsHelper.getInstance().sendScreenView("Balance");
    }

    @Override
    protected void onStart() {
        super.onStart();
        PGAgent.startSession(this);
    }

    @Override
    protected void onStop() {
        PGAgent.endSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still open for an unfinished load so it is not left on a destroyed
        // activity.
        hideProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog() {
        // Replaces any earlier dialog so that repeated loads never stack dialogs.
        if (progressDialog != null) {
            hideProgressDialog();
        }

        progressDialog = new ProgressDialog(this);
        // When the activity is finishing, the dialog is kept but not shown; hideProgressDialog
        // still dismisses and clears it.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Builds a fresh Api for each call. Retrofit 1 delivers the callbacks on the Android main
     * thread, which the direct view updates rely on.
     */
    private void loadBalance() {
        showProgressDialog();
        final Api api = ApiUtils.createApi();
        api.getBalance(new Callback<BalanceInfo>() {
            @Override
            public void success(final BalanceInfo balanceInfo, final Response response) {
                // The cast truncates. Example: 512.75 is stored as 512, while the text view shows
                // "512.75".
                balance = (int) balanceInfo.getBalance();
                balanceTv.setText(String.valueOf(balanceInfo.getBalance()));

                final BalanceHistoryAdapter balanceHistoryAdapter =
                        new BalanceHistoryAdapter(BalanceActivity.this, balanceInfo.getHistory());
                historyRv.setAdapter(balanceHistoryAdapter);
                hideProgressDialog();

                // The conversions multiply the full balance, not its whole-number copy.
                setCurrencies(balanceInfo.getBalance(), balanceInfo.getCurrency());
            }

            @Override
            public void failure(final RetrofitError error) {
                hideProgressDialog();
                // The stored balance and the conversion texts keep their previous values.
                balanceTv.setText("???");
                Logger.e(BalanceActivity.class, "Failed to load balance: " + error.getMessage());
            }
        });
    }

    /**
     * A null currency leaves both conversion texts unchanged. Example: a balance of 500 with a
     * ruble rate of 0.5 gives 250.0, which is formatted through the string resource.
     */
    private void setCurrencies(final float fullBalance, final Currency currencies) {
        if (currencies != null) {
            final float rub = fullBalance * currencies.getRub();
            final float usd = fullBalance * currencies.getUsd();
            rubTv.setText(getString(R.string.title_rub_format, rub));
            usdTv.setText(getString(R.string.title_usd_format, usd));
        }
    }

    @OnClick(R.id.payouts_btn)
    protected void onPayoutsBtnClick() {
        // Compares the truncated balance, so 499.9 counts as 499 and is refused.
        if (balance < MIN_AMOUNT) {
            final AlertDialog dialog = new AlertDialog.Builder(BalanceActivity.this)
                    .setMessage(getString(R.string.message_min_payout_amount, MIN_AMOUNT))
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(false)
                    .create();

            if (!BalanceActivity.this.isFinishing()) {
                dialog.show();
            }
        } else {
            final Intent intent = new Intent(BalanceActivity.this, PayoutsActivity.class);
            // PayoutsActivity closes itself when this extra is 0, which cannot happen here because
            // of the check above.
            intent.putExtra(PayoutsActivity.EXTRA_BALANCE, balance);
            this.startActivity(intent);
        }
    }
}
