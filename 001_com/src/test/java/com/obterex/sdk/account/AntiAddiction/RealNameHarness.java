package com.obterex.sdk.account.AntiAddiction;

import android.view.View;
import android.widget.TextView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import com.wellaza.sdk.core.unityOpenApi.DDSdkUnityWrapper;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** AppHarness with Unity's calls into ObterexAccount and the user's side of the real-name window. */
public abstract class RealNameHarness extends AppHarness {

    protected static final String ACCOUNT = "com.obterex.sdk.account.ObterexAccount";

    /** A supported method of ObterexAccount, as Unity runs it. */
    protected static void account(String method, Object... args) {
        DDSdkUnityWrapper.ddOpenRunSupportedMethod(method, ACCOUNT, args);
        settle();
    }

    /** A well-formed resident id number (check digit included) of someone that old today. */
    protected static String idOfAge(int years) {
        LocalDate birth = LocalDate.now().minusYears(years).minusDays(10);
        String first17 = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        return first17 + "10X98765432".charAt(sum % 11);
    }

    /** Types the name and id into the open real-name window and submits them. */
    protected static void submit(String name, String id) {
        ((TextView) view("dd_name_et")).setText(name);
        ((TextView) view("dd_id_et")).setText(id);
        tap("fp__account_sms_large_login_button");
    }

    /** Opens the real-name window and verifies that id, confirming the under-18 notice if one shows. */
    protected static void verify(String id) {
        account("showBindIdCardWindowByString", "1");
        submit("张三", id);
        if (text("fp__core_dialog_title").equals("未成年提示")) {
            tap("fp__core_dialog_positive");
        }
    }

    /** Whether a visible view with that id name is on the screen. */
    protected static boolean shown(String idName) {
        for (View root : Screen.roots()) {
            if (Screen.findById(root, idName) != null) {
                return true;
            }
        }
        return false;
    }

    /** The text of the topmost view with that id name, "" when there is none. */
    protected static String text(String idName) {
        return shown(idName) ? ((TextView) view(idName)).getText().toString() : "";
    }
}
