/*
 * Helpers for the anti-addiction tests on top of AppHarness. The Robolectric main looper stands in
 * for the passing of time, and chinaTime builds server times in Asia/Shanghai. idOfAge builds id
 * numbers with a valid check digit, and submit and verify fill in the real-name window and confirm
 * it. shown and text search every root that Screen returns, not only the activity.
 */
package com.obterex.sdk.account.AntiAddiction;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.obterex.dreamdetective.AppHarness;
import com.obterex.start.Screen;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/** AppHarness with the app's clock and the user's side of the real-name window. */
public abstract class RealNameHarness extends AppHarness {

    /** The launcher paused (another app on top) and resumed. */
    protected void pauseAndResume(int minutesAway) {
        // Pause and resume go through the activity controller with a settle after each. The time
        // away runs on the looper clock.
        controller.pause();
        settle();
        waitMinutes(minutesAway);
        controller.resume();
        settle();
    }

    /** Runs the app's clock on by that many minutes (heartbeats fire), then lets it settle. */
    protected static void waitMinutes(int minutes) {
        // Idling the main looper for the span runs the delayed tasks due within it, which is how
        // heartbeats fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        settle();
    }

    /** Epoch millis of that time of day, China time, on the next such weekday (today included). */
    protected static long chinaTime(DayOfWeek day, int hour, int minute) {
        ZoneId china = ZoneId.of("Asia/Shanghai");
        // nextOrSame keeps today when it is that weekday, even if the hour has already passed.
        return LocalDate.now(china).with(TemporalAdjusters.nextOrSame(day)).atTime(hour, minute).atZone(china)
                .toInstant().toEpochMilli();
    }

    /** A well-formed resident id number (check digit included) of someone that old today. */
    protected static String idOfAge(int years) {
        // Ten days past the birthday, so the age is exactly that many full years.
        LocalDate birth = LocalDate.now().minusYears(years).minusDays(10);
        // Seventeen characters: the fixed 110105, the birth date as yyyyMMdd, then 123.
        String first17 = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the 17 digits is multiplied by its weight and summed.
            sum += (first17.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 picks the check character. A remainder of 0 gives 1 and a remainder of 2
        // gives X.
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
        // text() gives "" when no title shows, so this is false when no notice appears.
        if (text("fp__core_dialog_title").equals("未成年提示")) {
            tap("fp__core_dialog_positive");
        }
    }

    /** Whether a visible view with that id name is on the screen. */
    protected static boolean shown(String idName) {
        for (View root : Screen.roots()) {
            // Stops at the first root that holds a match.
            if (Screen.findById(root, idName) != null) {
                return true;
            }
        }
        return false;
    }

    /** The text of the topmost view with that id name, "" when there is none. */
    protected static String text(String idName) {
        // Checks shown() first, so a missing view yields "" without calling view().
        return shown(idName) ? ((TextView) view(idName)).getText().toString() : "";
    }
}
