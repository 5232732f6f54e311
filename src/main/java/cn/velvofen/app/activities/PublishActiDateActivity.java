/*
 * Shows either two date pickers or two time pickers for an activity's start and end, chosen by the
 * actDateTime extra ("date" or "time"). Picker listeners keep the start/end strings in the fields
 * up to date. The set button checks that the end is not before the start. It then returns a single
 * range string with result code 4 for dates or 5 for times. Cancel closes without a result.
 */
package cn.velvofen.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.velvofen.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PublishActiDateActivity extends Activity implements View.OnClickListener {
	private static final int SET_DATE = 4; // 返回给调用方的 resultCode
	private static final int SET_TIME = 5;
    private Context con;
    private String actDateTime;
	private String startdate;//开始日期
	private String enddate;
	private String starttime;//开始时间
	private String endtime;
	private String datetime;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.con = this;
		actDateTime = getIntent().getStringExtra("actDateTime");
		if ("date".equals(actDateTime))	{
			setContentView(R.layout.activity_act_date);
			
			DatePicker startdatePicker = (DatePicker)this.findViewById(R.id.startdatePicker);
			DatePicker enddatePicker = (DatePicker)this.findViewById(R.id.enddatePicker);
			
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar months are zero-based, so index 0 is written as 1. Fields are not
			// zero-padded, so the fifth day of the third month gives "y-3-5". Start and end both
			// begin as today, so pressing set without touching the pickers sends a one-day range.
			startdate= new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day).toString();
			enddate= new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day).toString();
			
			startdatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					startdate= new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day).toString();
				}
			});
			
			enddatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				public void onDateChanged(DatePicker view, int year, int month, int day) {
					enddate= new StringBuilder().append(year).append("-").append((month + 1)).append("-").append(day).toString();
				}
			});
			
		} else if ("time".equals(actDateTime)) {
			setContentView(R.layout.activity_act_timer);
			
			TimePicker starttimePicker = (TimePicker)this.findViewById(R.id.starttimePicker);
			TimePicker endtimePicker = (TimePicker)this.findViewById(R.id.endtimePicker);
			
			starttimePicker.setIs24HourView(true);
			// The initial strings come from the pickers' current values, also without padding.
			// Five past nine gives "9:5".
			starttime=starttimePicker.getCurrentHour()+":"+starttimePicker.getCurrentMinute();
			starttimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					starttime=new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
				}
			});
			
			endtimePicker.setIs24HourView(true);
			endtime=endtimePicker.getCurrentHour()+":"+endtimePicker.getCurrentMinute();
			endtimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					endtime=new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
				}
			});
		}
		
		Button btnset = (Button)this.findViewById(R.id.set);
		Button btncancel = (Button)this.findViewById(R.id.cancel);
		
		btnset.setOnClickListener(this);
		btncancel.setOnClickListener(this);
	}

	/**
	 * Validation failures use break to leave the switch early, so no result is set and the screen
	 * stays open.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			Intent intent = new Intent();
			if ("date".equals(actDateTime))
			{	
				// SimpleDateFormat accepts the unpadded numbers built above, so "y-3-5" parses.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				try{
					Date start=sdf.parse(startdate);
					Date end=sdf.parse(enddate);
					if(end.before(start)){
						Toast.makeText(getApplicationContext(), "日期不能小于开始日期", Toast.LENGTH_SHORT).show();
						break;
					}
				}catch(ParseException e){
					// A parse failure is only logged, and the unchecked range is still returned
					// below.
					e.printStackTrace();
				}
				
				// Dashes inside each date become dots, and a single dash joins start and end. For
				// example, "y-3-5" and "y-3-9" become "y.3.5-y.3.9".
				intent.putExtra("actDateTime", new StringBuilder().append(startdate.replace("-", ".")).append("-").append(enddate.replace("-", ".")).toString());
				setResult(SET_DATE, intent);
				finish();
			}
			else
			{
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
				try{
					Date start=sdf.parse(starttime);
					Date end=sdf.parse(endtime);
					// before() is strict, so equal start and end times are accepted.
					if(end.before(start)){
						Toast.makeText(getApplicationContext(), "时间不能小于开始时间", Toast.LENGTH_SHORT).show();
						break;
					}
				}catch(ParseException e){
					e.printStackTrace();
				}
				
				// For example, a start of "9:5" and an end of "18:30" give "9:5-18:30".
				intent.putExtra("actDateTime", starttime+"-"+endtime);
				setResult(SET_TIME, intent);
				finish();
			}	
	        break;
	       
		case R.id.cancel:
			finish();
	        break;
	        								
		}
	}

}
