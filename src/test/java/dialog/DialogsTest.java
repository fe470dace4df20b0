/*
 * Tests two dialogs shown on a plain Robolectric activity. The about dialog's purchase and privacy
 * buttons must appear only when their listener is passed. The time picker's OK button must hand
 * back the chosen date floored to the minute step, and its negative button must hand back null.
 * Each helper opens its dialog and fetches it as the latest one Robolectric recorded.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.drarenor.transitworld.netherlands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import about.AboutDialog;
import timepicker.TimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Dialog showAbout(View.OnClickListener purchase, View.OnClickListener privacy) {
        AboutDialog.show(activity, "App", "Dev", activity.getPackageName(), "http://127.0.0.1/p",
                R.drawable.about_icon, true, false, purchase, privacy, null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutButtonsShowOnlyWithTheirListeners() {
        Dialog dialog = showAbout(v -> { }, null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.about_purchase).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.about_privacy_options).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.about_more_apps).getVisibility());
        dialog = showAbout(null, v -> { });
        assertEquals(View.GONE, dialog.findViewById(R.id.about_purchase).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.about_privacy_options).getVisibility());
    }

    /**
     * Opens a picker with a 5-minute step, clicks the given button and collects every date the
     * callback receives. This lets a test check both the value and that exactly one came.
     */
    private List<Date> pick(int button, Date defaultDate) {
        List<Date> picked = new ArrayList<>();
        new TimePickerDialog.Builder(activity)
                .setPositiveText("OK")
                .setNegativeText("Leave now")
                .setDefaultDate(defaultDate)
                .setMinutesStep(5)
                .setOnDateSelected(picked::add)
                .show();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Click handlers may post to the main looper; idling runs them before the list is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    @Test
    public void timePickerOkHandsPickedDateAndLeaveNowNull() {
        Calendar cal = Calendar.getInstance();
        // Two days ahead falls within the seven days the picker offers, yet is not today.
        cal.add(Calendar.DAY_OF_MONTH, 2);
        cal.set(Calendar.HOUR_OF_DAY, 14);
        cal.set(Calendar.MINUTE, 37);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date asked = cal.getTime();
        // With a step of 5, 14:37 is held as 14:35, so OK is expected to return the same day at
        // 14:35.
        cal.set(Calendar.MINUTE, 35);
        assertEquals(List.of(cal.getTime()), pick(DialogInterface.BUTTON_POSITIVE, asked));
        List<Date> leaveNow = pick(DialogInterface.BUTTON_NEGATIVE, asked);
        assertEquals(1, leaveNow.size());
        assertNull(leaveNow.get(0));
    }
}
