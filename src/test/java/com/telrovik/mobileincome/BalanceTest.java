/*
 * Tests the balance screen and the payout screen against the test server: the balance and history
 * shown, the 500-coin minimum for payouts, the account prefix set by the payout method, and a
 * payout request that empties the server balance.
 */
package com.telrovik.mobileincome;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.telrovik.mobileincome.ui.activity.BalanceActivity;
import com.telrovik.mobileincome.ui.activity.PayoutsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BalanceTest extends AppTest {

    private static BalanceActivity startBalance() throws Exception {
        final BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        // The history adapter is set once the balance reply has been handled, so its presence
        // marks the screen as loaded.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.history_rv)).getAdapter() != null);
        return activity;
    }

    private static PayoutsActivity startPayouts(int balance) {
        // The balance goes in only as EXTRA_BALANCE, an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayoutsActivity.class)
                .putExtra(PayoutsActivity.EXTRA_BALANCE, balance);
        return Robolectric.buildActivity(PayoutsActivity.class, intent).setup().get();
    }

    @Test
    public void theBalanceScreenShowsTheServersBalanceItsValueAndHistory() throws Exception {
        startMain();
        ApiServer.User user = server.user(deviceId);
        // Added in the order 400, then 99.9, so 99.9 "Video" is the newest entry and the balance
        // is 499.9.
        user.add(400, "Bonus");
        user.add(99.9f, "Video");
        BalanceActivity activity = startBalance();
        assertEquals(String.valueOf(user.balance), text(activity, R.id.balance_tv));
        assertEquals(string(R.string.title_rub_format, user.balance * server.rubRate), text(activity, R.id.rub_tv));
        assertEquals(string(R.string.title_usd_format, user.balance * server.usdRate), text(activity, R.id.usd_tv));
        RecyclerView history = activity.findViewById(R.id.history_rv);
        assertEquals(2, history.getAdapter().getItemCount());
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder newest = history.findViewHolderForAdapterPosition(0);
        assertEquals(string(R.string.balance_history_coins_format, 99.9f), text(newest.itemView, R.id.coins_tv));
        assertEquals("Video", text(newest.itemView, R.id.reason_tv));
    }

    @Test
    public void leavingBeforeTheBalanceArrivesClosesTheProgressDialog() throws Exception {
        startMain();
        ActivityController<BalanceActivity> controller;
        // The server answers nothing while the test holds it
        synchronized (server) {
            controller = Robolectric.buildActivity(BalanceActivity.class).setup();
            leaveWhileItsProgressDialogShows(controller);
        }
        // The reply still arrives after the activity is destroyed, and handling it must not fail.
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.history_rv)).getAdapter() != null);
    }

    @Test
    public void thePayoutButtonOpensPayoutsFrom500Coins() throws Exception {
        startMain();
        // 499.9 is just below the minimum, so the button shows the alert instead of opening
        // payouts.
        server.user(deviceId).add(499.9f, "Bonus");
        click(startBalance(), R.id.payouts_btn);
        assertNotNull(alert(R.string.message_min_payout_amount, 500));

        server.user(deviceId).add(0.1f, "Bonus");
        // A new screen loads the 500 balance; the one before still holds 499.9.
        BalanceActivity activity = startBalance();
        click(activity, R.id.payouts_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayoutsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(500, intent.getIntExtra(PayoutsActivity.EXTRA_BALANCE, 0));
    }

    @Test
    public void theAccountKeepsTheMethodsPrefix() {
        PayoutsActivity activity = startPayouts(500);
        EditText account = activity.findViewById(R.id.account_et);
        Spinner method = activity.findViewById(R.id.method_spinner);
        // Method position 0 starts with the prefix R; text that drops the prefix is rejected, and
        // the field keeps R.
        assertEquals("R", account.getText().toString());
        account.setText("123");
        assertEquals("R", account.getText().toString());
        account.setText("R123");
        assertEquals("R123", account.getText().toString());
        String[] prefixes = {"R", "Z", ""};
        // Positions 1, 2, 0 move to Z, then the empty prefix, then back to R, and each change
        // replaces the account text with the new prefix.
        for (int position : new int[]{1, 2, 0}) {
            method.setSelection(position);
            // The selection reaches its listener only once the looper has run.
            shadowOf(getMainLooper()).idle();
            assertEquals(prefixes[position], account.getText().toString());
        }
    }

    @Test
    public void aPayoutIsRequestedForAFittingAccountOnly() throws Exception {
        startMain();
        server.user(deviceId).add(600, "Bonus");
        final PayoutsActivity activity = startPayouts(600);
        EditText account = activity.findViewById(R.id.account_et);
        // A short account is refused: the snackbar shows the error, and the entered text stays.
        account.setText("R12345");
        click(activity, R.id.request_btn);
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(string(R.string.error_request_payout_failed), text(activity, android.support.design.R.id.snackbar_text));
        assertEquals("R12345", account.getText().toString());

        account.setText("R123456789012");
        click(activity, R.id.request_btn);
        waitFor(() -> alert(R.string.message_payout_requested) != null);
        ok(R.string.message_payout_requested);
        assertTrue(activity.isFinishing());
        // The accepted payout takes all 600 coins, leaving the server balance at 0.
        assertEquals(0, server.user(deviceId).balance, 0);
    }

    @Test
    public void payoutsWithoutABalanceCloseAtOnce() {
        // With a balance of 0 the screen finishes during setup.
        assertTrue(startPayouts(0).isFinishing());
    }
}
