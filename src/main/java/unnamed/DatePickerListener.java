/*
 * Callback for the birthday date dialog: it writes the chosen date into the profile activity's
 * year, month and day strings, shows them on three buttons, and moves the given DatePicker to the
 * same date.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.telvefen.ddmusic.PersonalProfileActivity;

/**
 * 选择生日的回调
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final PersonalProfileActivity activity;
	final DatePicker datePicker;

	public DatePickerListener(PersonalProfileActivity personalprofileactivity, DatePicker datepicker) {
		activity = personalprofileactivity;
		datePicker = datepicker;
	}

	public void onDateSet(DatePicker datepicker, int year, int month, int day) {
		PersonalProfileActivity.setBirthYearString(activity, String.valueOf(year));
        // DatePicker months run from 0 to 11, so picking March arrives as 2 and is stored and
        // shown as "3".
        PersonalProfileActivity.setBirthMonthString(activity, String.valueOf(month + 1));
        PersonalProfileActivity.setBirthDayString(activity, String.valueOf(day));
        PersonalProfileActivity.getBirthYearButton(activity).setText(PersonalProfileActivity.getBirthYearString(activity));
        PersonalProfileActivity.getBirthMonthButton(activity).setText(PersonalProfileActivity.getBirthMonthString(activity));
        PersonalProfileActivity.getBirthDayButton(activity).setText(PersonalProfileActivity.getBirthDayString(activity));
        // the stored month is 1-based, DatePicker expects 0-based
        datePicker.init(Integer.parseInt(PersonalProfileActivity.getBirthYearString(activity)), Integer.parseInt(PersonalProfileActivity.getBirthMonthString(activity)) - 1, Integer.parseInt(PersonalProfileActivity.getBirthDayString(activity)), null);
        // The numeric fields keep the values as received, so the month stays 0-based here (March
        // is 2) while the string says "3"; the picker above was moved to the date with a null
        // listener, so no change callback is set.
        PersonalProfileActivity.setYear(activity, year);
        PersonalProfileActivity.setMonth(activity, month);
        PersonalProfileActivity.setDay(activity, day);
	}
}
