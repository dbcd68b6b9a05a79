/*
 * Tests the referral code card and the promo code dialog: copying and sharing the user's own code,
 * entering a friend's code until the server accepts it, and the vk_cv card, which shows only while
 * a certain package is installed and the card has not been used.
 */
package com.telrovik.mobileincome;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.telrovik.mobileincome.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

import stub.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class PromoTest extends AppTest {

    /** Enters the code in the newest promo code dialog, which must be showing with that error. */
    private static void enter(String code, CharSequence error, String shownCode) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest shown dialog is taken to be the promo dialog, so this must run right after
        // that dialog appears.
        Dialog dialog = dialogs.get(dialogs.size() - 1);
        assertEquals(true, dialog.isShowing());
        assertEquals(error, ((TextInputLayout) dialog.findViewById(R.id.promo_code_til)).getError());
        EditText editText = dialog.findViewById(R.id.promo_code_et);
        assertEquals(shownCode, editText.getText().toString());
        editText.setText(code);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theCodeIsCopiedAndShared() throws Exception {
        MainActivity activity = startMain().get();
        String code = server.user(deviceId).referralCode;
        click(activity, R.id.copy_promo_btn);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(alert(R.string.message_promo_code_copied));

        click(activity, R.id.share_promo_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The shared text is the resource's format with the code filled in.
        assertEquals(string(R.string.text_promo_share, code), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFriendsCodeIsAskedForUntilTheServerTakesIt() throws Exception {
        final MainActivity activity = startMain().get();
        final ApiServer.User user = server.user(deviceId);
        final ApiServer.User friend = server.user(UUID.randomUUID().toString());
        String error = string(R.string.error_promo_code);

        // A blank entry leaves the dialog with the error and an empty field. The user's own code
        // is refused, and a new dialog appears with the error and that code kept. The friend's
        // code is then accepted.
        enter("  ", null, "");
        enter(user.referralCode, error, "");
        // The new dialog comes only after the server's reply, so the test waits for it to be the
        // newest.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.promo_code_et) != null);
        enter(friend.referralCode, error, user.referralCode);
        waitFor(() -> alert(R.string.message_promo_success) != null);
        ok(R.string.message_promo_success);
        // The screen must show promoCodeBonus as a float, and the friend whose code was used gets
        // the same amount.
        waitFor(() -> text(activity, R.id.balance_tv).equals(String.valueOf((float) server.promoCodeBonus)));
        assertEquals(server.promoCodeBonus, friend.balance, 0);
    }

    @Test
    public void theVkCardShowsWithTheVkAppUntilItIsUsed() throws Exception {
        assertEquals(View.GONE, startMain().get().findViewById(R.id.vk_cv).getVisibility());
        // With the package installed the card appears; clicking it hides it and opens the
        // community page, and later starts keep it hidden.
        install("com.vkontakte.android");
        MainActivity activity = startMain().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vk_cv).getVisibility());
        click(activity, R.id.vk_cv);
        assertEquals(View.GONE, activity.findViewById(R.id.vk_cv).getVisibility());
        assertEquals(Uri.parse("https://vk.com/example_community"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(View.GONE, startMain().get().findViewById(R.id.vk_cv).getVisibility());
    }
}
