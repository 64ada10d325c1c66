/*
 * Offers two picker flows that write the chosen date, or date and time, into a TextView. Both
 * start from parse, which reads the current text with the matching format. One Calendar is updated
 * by each picker in turn, so the time dialog opens at the previously parsed hour and minute.
 */
package cn.valdafen.edm2.view.dateDialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;

import cn.valdafen.edm2.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期/日期时间选择，结果写回 TextView（yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss）；从当前文字的日期开始，空或无法解析则从现在开始
 */
public class DateDialog {

    public static void showDateDialog(Context context, String current, TextView target) {
        Calendar calendar = parse(current, DateUtil.DATE_FORMAT_dd);
        new DatePickerDialog(context, (view, year, month, day) -> {
            // The picker's month is zero-based like Calendar's, so it is passed through unchanged.
            calendar.set(year, month, day);
            target.setText(new SimpleDateFormat(DateUtil.DATE_FORMAT_dd).format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showDateTimeDialog(Context context, String current, TextView target) {
        Calendar calendar = parse(current, DateUtil.DATE_FORMAT_ss);
        new DatePickerDialog(context, (view, year, month, day) -> {
            calendar.set(year, month, day);
            // The time picker appears only after a date is set, so cancelling the date dialog
            // leaves the text untouched.
            new TimePickerDialog(context, (timePicker, hour, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds are zeroed because the picker chooses only hours and minutes, while the
                // output format still prints seconds.
                calendar.set(Calendar.SECOND, 0);
                target.setText(new SimpleDateFormat(DateUtil.DATE_FORMAT_ss).format(calendar.getTime()));
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private static Calendar parse(String current, String format) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format).parse(current));
        } catch (ParseException e) {
            // 空或格式不符，从现在开始选
        }
        return calendar;
    }
}
