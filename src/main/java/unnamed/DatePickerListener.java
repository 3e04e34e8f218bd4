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

	public void onDateSet(DatePicker datepicker, int i, int j, int k) {
		PersonalProfileActivity.setBirthYear(activity, String.valueOf(i));
        PersonalProfileActivity.setBirthMonth(activity, String.valueOf(j + 1));
        PersonalProfileActivity.setBirthDay(activity, String.valueOf(k));
        PersonalProfileActivity.getBirthYearButton(activity).setText(PersonalProfileActivity.getBirthYear(activity));
        PersonalProfileActivity.getBirthMonthButton(activity).setText(PersonalProfileActivity.getBirthMonth(activity));
        PersonalProfileActivity.getBirthDayButton(activity).setText(PersonalProfileActivity.getBirthDay(activity));
        // the stored month is 1-based, DatePicker expects 0-based
        datePicker.init(Integer.parseInt(PersonalProfileActivity.getBirthYear(activity)), Integer.parseInt(PersonalProfileActivity.getBirthMonth(activity)) - 1, Integer.parseInt(PersonalProfileActivity.getBirthDay(activity)), null);
        PersonalProfileActivity.setYearValue(activity, i);
        PersonalProfileActivity.setMonthValue(activity, j);
        PersonalProfileActivity.setDayValue(activity, k);
	}
}
