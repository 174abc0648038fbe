// Stand-in for the Weex SDK's DatePickerImpl (the real engine is not available): shows the platform date and time pickers.
package com.taobao.weex.appfram.pickers;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerImpl {

    public interface OnPickListener {
        void onPick(boolean set, String result);
    }

    /** value, max and min are yyyy-MM-dd; an unparsable value starts at today, an unparsable bound is not applied. */
    public static void pickDate(Context context, String value, String max, String min, final OnPickListener listener) {
        Calendar start = Calendar.getInstance();
        Date date = parse("yyyy-MM-dd", value);
        if (date != null) {
            start.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                listener.onPick(true, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        Date maxDate = parse("yyyy-MM-dd", max);
        Date minDate = parse("yyyy-MM-dd", min);
        if (maxDate != null && (minDate == null || !minDate.after(maxDate))) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        if (minDate != null && (maxDate == null || !minDate.after(maxDate))) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        dialog.setOnCancelListener(cancelTo(listener));
        dialog.show();
    }

    /** value is HH:mm; an unparsable value starts at the current time. */
    public static void pickTime(Context context, String value, final OnPickListener listener) {
        Calendar start = Calendar.getInstance();
        Date time = parse("HH:mm", value);
        if (time != null) {
            start.setTime(time);
        }
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                listener.onPick(true, String.format(Locale.US, "%02d:%02d", hour, minute));
            }
        }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(cancelTo(listener));
        dialog.show();
    }

    /** The dialogs' cancel button and back key both cancel the dialog. */
    private static DialogInterface.OnCancelListener cancelTo(final OnPickListener listener) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onPick(false, null);
            }
        };
    }

    private static Date parse(String pattern, String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
