/*
 * Wraps a date-and-time wheel from the SingleDateAndTimePicker library in an AlertDialog. Callers
 * chain Builder setters and then call show(). show() builds a fresh picker and dialog from the
 * stored values and keeps the dialog so that dismiss() can close it later. The Builder holds all
 * the state, and no TimePickerDialog instance is ever created. Both buttons report through the
 * date listener, so that listener has to be set before the user can press either one.
 */
package timepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class TimePickerDialog {

    public interface OnPickerChangedListener {
        void onPickerChanged(SingleDateAndTimePicker picker);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        /**
         * A color value passed to setTextColor on both buttons, not a resource id.
         */
        private int primaryColor;
        private String positiveText;
        private String negativeText;
        private String title;
        /**
         * Captured when the Builder is made, so a Builder shown much later starts from that
         * earlier time unless setDefaultDate is called.
         */
        private Date defaultDate = new Date();
        private int minutesStep = 1;
        private OnPickerChangedListener pickerListener;
        private OnDateSelectedListener dateListener;
        /**
         * The dialog from the latest show(); it is null until then, which is why dismiss() checks
         * for null.
         */
        private AlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPrimaryColor(int color) {
            primaryColor = color;
            return this;
        }

        public Builder setPositiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setDefaultDate(Date date) {
            defaultDate = date;
            return this;
        }

        public Builder setMinutesStep(int step) {
            minutesStep = step;
            return this;
        }

        public Builder setOnPickerChanged(OnPickerChangedListener listener) {
            pickerListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnDateSelected(OnDateSelectedListener listener) {
            dateListener = listener;
            return this;
        }

        // OK hands the picked date to the listener, the negative ("leave now") button null.
        public void show() {
            SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setStepMinutes(minutesStep);
            picker.setDefaultDate(defaultDate);
            if (pickerListener != null) {
                // Fires on each wheel change and passes the picker itself, so the listener can
                // read or adjust it.
                picker.setOnDateChangedListener(date -> pickerListener.onPickerChanged(picker));
            }
            // Not cancelable: the caller learns of the close through one of the buttons, and Back
            // goes to the activity, which dismisses the picker.
            dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(picker)
                    .setCancelable(false)
                    .setOnKeyListener((d, keyCode, event) -> {
                        // Back arrives as a down event and an up event; acting only on the up
                        // event calls onBackPressed once per press.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            ((Activity) context).onBackPressed();
                        }
                        // Returning true for both Back events keeps the dialog from handling Back
                        // itself; other keys pass through.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    })
                    .setPositiveButton(positiveText, (d, which) -> dateListener.onDateSelected(picker.getDate()))
                    .setNegativeButton(negativeText, (d, which) -> dateListener.onDateSelected(null))
                    .show();
            // getButton returns the buttons only once the dialog is shown, so the colors are
            // applied after show().
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColor);
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
