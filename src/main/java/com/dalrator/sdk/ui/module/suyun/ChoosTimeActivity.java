/*
 * Lets the user pick a date and a 24-hour time on one scrolling screen and returns the choice to
 * the caller. The confirm button from CropImageActivity calls choose. choose formats both pickers'
 * values, puts the text into the result intent under time_key with RESULT_OK, and closes the
 * activity.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.Locale;

/**
 * The date and time picker: "确定" gives back the chosen moment as "yyyy-MM-dd HH:mm:ss" under time_key.
 */
public class ChoosTimeActivity extends DalratorActivity {

	public static final String time_key = "Suyun_chooseTime";

	DatePicker date;
	TimePicker time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		date = new DatePicker(this);
		time = new TimePicker(this);
		time.setIs24HourView(true);
		main.addView(date);
		main.addView(time);
		main.addView(CropImageActivity.confirmButton(this, new Runnable() {
			@Override
			public void run() {
				choose();
			}
		}));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(main);
		setContentView(scroll);
	}

	final void choose() {
		// DatePicker counts months from 0, hence the +1, and seconds are always 00. Month index 2,
		// day 5 at 9:07 ends in "-03-05 09:07:00". Locale.US keeps the digits ASCII in any device
		// language.
		String chosen = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", date.getYear(), date.getMonth() + 1,
				date.getDayOfMonth(), time.getHour(), time.getMinute());
		setResult(RESULT_OK, new Intent().putExtra(time_key, chosen));
		// Leaving without confirming sets no result, so the caller receives RESULT_CANCELED.
		finish();
	}
}
