package com.obterex.sdk.account;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obterex.sdk.social.SocialHarness;
import com.obterex.stubs.server.StandInServer;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/** SocialHarness with typing, the codes the passport sends, and the account windows' messages. */
public abstract class AccountHarness extends SocialHarness {

    /**
     * The view must be a TextView, or the cast throws.
     */
    protected static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    protected static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Taps the get-code button: the code the passport then sends to that phone or e-mail. */
    protected static String sendCode(String who) {
        String old = StandInServer.lastCode(who);
        tap("dd_get_verify");
        // Settles up to 40 times, stopping as soon as the server's last code for that address
        // differs from the old one. If the new code equals the old, all 40 rounds run and that
        // same code is returned.
        for (int i = 0; i < 40 && Objects.equals(old, StandInServer.lastCode(who)); i++) {
            settle();
        }
        // Fails when the server never recorded any code for that address.
        assertNotNull("no code for " + who, StandInServer.lastCode(who));
        return StandInServer.lastCode(who);
    }

    /** The text of the newest ToastUtil popup; the popup is then left to close (1.5 s). */
    protected static String popupToast() {
        String shown = text("textItem");
        // Two seconds of main-looper time outlast the 1.5 s popup, so it has closed before the
        // next popup is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        settle();
        return shown;
    }

    /** The n-th item of the login window's row of other login types (a spacer between items). */
    protected static View loginItem(int n) {
        // The row is the grandparent of login_other_iv.
        ViewGroup row = (ViewGroup) view("login_other_iv").getParent().getParent();
        // Children alternate item and spacer, so item n is child 2n: item 4 is child 8. The view
        // returned is that item's first child.
        return ((ViewGroup) row.getChildAt(2 * n)).getChildAt(0);
    }

    /** The session of the count-th onDDSdkLoginSuccess. */
    protected static JSONObject session(int count) throws Exception {
        // The awaited message is JSON whose msg field holds the session as a JSON string, so it is
        // parsed twice.
        return new JSONObject(new JSONObject(await("onDDSdkLoginSuccess", count)).getString("msg"));
    }

    protected static String returned(String method) {
        // Calls the named method on the ACCOUNT target and returns its string result.
        return DDSdkUnityWrapper.ddOpenMethodReturnStr(method, ACCOUNT);
    }

    /** The e-mail window, from the login window (consent ticked, the row's e-mail item). */
    protected static void openEmailLogin() {
        // Login type 0. Consent is ticked before the row's item 4 is clicked, and settle() lets
        // the e-mail window open.
        login(0);
        tap("checked_iv");
        loginItem(4).performClick();
        settle();
    }

    /** A new e-mail account, registered with the code sent to it (verify type 2); logged in. */
    protected static JSONObject registerEmail(String email, String password) throws Exception {
        // Earlier login successes are counted so the session returned is the next one: with 1
        // before, the 2nd is awaited.
        int before = messages("onDDSdkLoginSuccess").size();
        openEmailLogin();
        tap("dd_account_register");
        type("dd_account_email_field", email);
        type("dd_account_password_field", password);
        tap("dd_account_register_button");
        // The code is read from the server as soon as a new one is recorded for this address.
        type("dd_ly", sendCode(email));
        tap("fp__account_register_button");
        return session(before + 1);
    }

    /** A new phone account from the mobile login window (type 4): code, then a password; logged in. */
    protected static JSONObject registerPhone(String phone, String password) throws Exception {
        int before = messages("onDDSdkLoginSuccess").size();
        login(4);
        tap("dd_account_register");
        type("dd_enter_phone_et", phone);
        // On the phone path the code comes first, then the password is typed twice and confirmed.
        type("dd_ly", sendCode(phone));
        tap("fp__account_register_button");
        type("dd_account_new_password_field", password);
        type("dd_account_re_enter_new_password_field", password);
        tap("dd_account_change_password_button");
        tap("enter");
        return session(before + 1);
    }
}
