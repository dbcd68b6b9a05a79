/*
 * Lets the user pick one of three payout methods in a spinner, enter an account and send a signed
 * payout request. onCreate reads the balance extra and closes at once when it is 0 or missing.
 * Otherwise it binds the views and prepares the account field for the default method before
 * building the spinner. Each spinner selection stores the position as currentMethod and re-runs
 * setupCurrentMethod, which sets the field's required prefix and input type. A text watcher
 * restores that prefix if it is edited away. The request button maps the method index to a server
 * code and posts it with the account. Success shows a dialog that closes the screen, and failure
 * logs the error and shows a snackbar.
 */
package com.telrovik.mobileincome.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telrovik.mobileincome.R;
import com.telrovik.mobileincome.api.Api;
import com.telrovik.mobileincome.api.ApiUtils;
import com.telrovik.mobileincome.util.AnalyticsHelper;
import com.telrovik.mobileincome.util.Logger;
import com.personagraph.api.PGAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayoutsActivity extends AppCompatActivity {

    /**
     * Intent extra key that BalanceActivity uses to pass its whole-number balance.
     */
    public static final String EXTRA_BALANCE = "balance";

    /**
     * These indices must follow the label order in setupSpinner, because the selected spinner
     * position is stored directly as currentMethod.
     */
    private static final int METHOD_WEBMONEY_WMR = 0;
    private static final int METHOD_WEBMONEY_WMZ = 1;
    private static final int METHOD_PAYPAL = 2;

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.method_spinner)
    protected Spinner methodSpinner;
    @Bind(R.id.account_til)
    protected TextInputLayout accountTil;
    @Bind(R.id.account_et)
    protected EditText accountEt;

    /**
     * Created along with the activity, before onCreate, and reused for every request.
     */
    private final Api api = ApiUtils.createApi();
    private int currentMethod = METHOD_WEBMONEY_WMR;
    /**
     * Text the account must start with. It is empty for method 2, and since every string starts
     * with "", the watcher then never resets the field.
     */
    private String prependedText = "";
    // Restores the method prefix whenever the user edits it away
    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                      final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
            // Example: with prefix "R", deleting everything leaves "", so the field is reset to
            // "R" with the cursor after it. That setText fires this watcher again, but "R" passes
            // the check, so it stops there.
            if (!s.toString().startsWith(prependedText)) {
                accountEt.setText(prependedText);
                accountEt.setSelection(prependedText.length());
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0 and takes the finish branch.
        final int balance = getIntent().getIntExtra(EXTRA_BALANCE, 0);
        if (balance == 0) {
            // The layout is never set and the views are never bound, so nothing else in onCreate
            // runs.
            finish();
        } else {
            setContentView(R.layout.activity_payouts);

            ButterKnife.bind(this);
            setSupportActionBar(toolbar);

            // Runs before the spinner exists so the field already holds method 0's prefix and
            // input type.
            setupCurrentMethod();
            setupSpinner();
        }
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
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.getInstance().sendScreenView("Payouts");
    }

    private void setupSpinner() {
        // Label order defines the method indices, so it must stay in step with the METHOD_
        // constants.
        final String[] methods = {"Webmoney WMR", "Webmoney WMZ", "PayPal"};
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                methods
        );
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodSpinner.setAdapter(arrayAdapter);

        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position is taken as the method index without mapping.
                currentMethod = position;
                setupCurrentMethod();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
    }

    /**
     * An index outside 0 to 2 matches no case and keeps the previous prefix and input type.
     * Changing method replaces whatever was typed with the new prefix. Example: switching to index
     * 1 leaves the field holding just "Z".
     */
    private void setupCurrentMethod() {
        switch (currentMethod) {
            case METHOD_WEBMONEY_WMR:
                prependedText = "R";
                // Numeric input with a decimal flag. The letter prefix is set by code rather than
                // typed.
                accountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case METHOD_WEBMONEY_WMZ:
                prependedText = "Z";
                accountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case METHOD_PAYPAL:
                prependedText = "";
                accountEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
        // Moves the cursor past the prefix so that typing continues after it.
        accountEt.setText(prependedText);
        accountEt.setSelection(prependedText.length());

        accountEt.addTextChangedListener(accountTextWatcher);
        accountEt.requestFocus();
    }

    @OnClick(R.id.request_btn)
    protected void onRequestBtnClick() {
        // Only surrounding whitespace is removed, so the prefix is part of the account that is
        // sent.
        final String account = accountEt.getText().toString().trim();

        // Stays null only for an index outside 0 to 2, and in that case no request is sent.
        String method = null;
        switch (currentMethod) {
            case METHOD_WEBMONEY_WMR:
                method = "wm_wmr";
                break;
            case METHOD_WEBMONEY_WMZ:
                method = "wm_wmz";
                break;
            case METHOD_PAYPAL:
                method = "paypal";
                break;
        }

        // Without this check, no request is made for an unknown method.
        if (method != null) {
            requestPayout(method, account);
        }
    }


    /**
     * Sends the map together with a value that ApiUtils.getSign computes from the same map. The
     * map is final so the failure callback can log exactly what was sent.
     */
    private void requestPayout(final String method, final String account) {

        final Map<String, String> params = new HashMap<String, String>() {{
            put("method", method);
            put("account", account);
        }};

        api.requestPayout(
                params,
                ApiUtils.getSign(params),
                new Callback<Void>() {
                    @Override
                    public void success(final Void aVoid, final Response response) {
                        Logger.i(PayoutsActivity.class, "Payout requested!");
                        AlertDialog dialog = new AlertDialog.Builder(PayoutsActivity.this)
                                .setMessage(R.string.message_payout_requested)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Closing returns to BalanceActivity, whose onResume
                                        // reloads the balance.
                                        PayoutsActivity.this.finish();
                                    }
                                })
                                .create();

                        // Skips showing the dialog if the activity is already closing when the
                        // response arrives.
                        if (!PayoutsActivity.this.isFinishing()) {
                            dialog.show();
                        }
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        Logger.e(PayoutsActivity.class, "Failed to request payout: " + error.getMessage());
                        Logger.e(PayoutsActivity.class, "Payout request params: " + Logger.mapToString(params));
                        // The screen stays open with the entered account, so the user can press
                        // the button again.
                        Snackbar.make(accountEt, R.string.error_request_payout_failed, Snackbar.LENGTH_LONG).show();
                    }
                });
    }
}
