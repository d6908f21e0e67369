/*
 * Lets the user type a due date as separate year, month and day fields, checks it, and formats it
 * as yyyy-MM-dd. The date is then saved and synced on a background AsyncTask. onCreate loads the
 * stored due date, and an empty value becomes null; while it is null, the back key and the top
 * button only show a toast. A stored date is split on '-' to prefill the three fields. After
 * saving, the Intent action decides whether MainActivity is opened or the screen just closes.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.SyncUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class SettingDuedateETActivity extends Activity implements OnClickListener{

	/**
	 * Stored due date, or null when none is stored. initViews cuts it down while splitting, so
	 * afterwards it holds only the day part, but it stays non-null.
	 */
	private String intentDuedate;
	
	private EditText sd_year_et,sd_month_et,sd_day_et;
	private ImageButton sd_confirm_btn;
	private ImageButton settingduedate_top_ib;
	
	private String action;
	
	private MyAsyncTask myAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingduedate_et);
		
		initIntent();
		
		// An empty stored value becomes null so the back and top-button checks only need to test
		// for null.
		intentDuedate=UiConfig.getDueDate();
		if(intentDuedate.equals("")){
			intentDuedate=null;
		}
		
		initViews();
		
	}
	private void initIntent(){
		Intent intent=getIntent();
		action=intent.getAction();
	}
	
	private void initViews(){
		settingduedate_top_ib=(ImageButton)findViewById(R.id.settingduedate_top_ib);
		sd_year_et=(EditText)findViewById(R.id.sd_year_et);
		sd_month_et=(EditText)findViewById(R.id.sd_month_et);
		sd_day_et=(EditText)findViewById(R.id.sd_day_et);
		
		sd_confirm_btn=(ImageButton)findViewById(R.id.sd_confirm_btn);
		sd_confirm_btn.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(intentDuedate)){
			// Splits on each '-' in turn: "2015-03-07" gives year "2015", month "03" and day "07",
			// shown as stored.
			String year=intentDuedate.substring(0, intentDuedate.indexOf("-"));
			intentDuedate=intentDuedate.substring(intentDuedate.indexOf("-")+1, intentDuedate.length());
			String month=intentDuedate.substring(0, intentDuedate.indexOf("-"));
			intentDuedate=intentDuedate.substring(intentDuedate.indexOf("-")+1,intentDuedate.length());
			String day=intentDuedate;
			sd_year_et.setText(year);
			sd_month_et.setText(month);
			sd_day_et.setText(day);
		}
		
		settingduedate_top_ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no due date stored the screen cannot be left; a custom toast near the
				// bottom is shown instead.
				if(intentDuedate==null){
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
			                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View view = inflater.inflate(R.layout.duedatetoast, null);
			        Toast toast = new Toast(getApplicationContext());
			        toast.setGravity(Gravity.BOTTOM, 0, 251);
			        toast.setView(view);
			        toast.setDuration(Toast.LENGTH_SHORT);
			        toast.show();
					
				}else{
					finish();
				}
				
			}
		});
		
	}
	/**
	 * Months with 31 and with 30 days, listed both with and without a leading zero because the
	 * typed month text is compared as a string. Any month in neither list, such as "2" or "02", is
	 * checked as February.
	 */
	String months_big[]={"1","3","5","7","8","01","03","05","07","08","10","12"};
	String months_little[]={"4","6","9","04","06","09","11"};
	
	
	List<String> list_big;
	List<String> list_little;
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.sd_confirm_btn:
			DuedateOk();

			break;

		default:
			break;
		}
		
	}
	private void DuedateOk(){
		String year=sd_year_et.getEditableText().toString();
		String month=sd_month_et.getEditableText().toString();
		String day=sd_day_et.getEditableText().toString();
		if(isDuedateOk(year,month,day)){
			// Disabled only once the input passes the check, so a rejected entry can be corrected
			// and confirmed again.
			sd_confirm_btn.setEnabled(false);
			// A two-digit year is taken as 20xx: "15" becomes "2015".
			if(year.length()==2){
				year="20"+year;
			}
			// Month and day are zero-padded: year "2015", month "3" and day "7" give "2015-03-07".
			String duedate=year+"-"+String.format("%02d",Integer.valueOf(month))+"-"+String.format("%02d",Integer.valueOf(day));
			
			// A still-running earlier task is cancelled so only the latest date is saved.
			if(myAsyncTask!=null&&myAsyncTask.getStatus()==MyAsyncTask.Status.RUNNING){
				myAsyncTask.cancel(true);
			}
			myAsyncTask=new MyAsyncTask();
			myAsyncTask.execute(duedate);
		}else{
			CharSequence str = "请按照格式输入正确的预产期";
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns true only for non-empty fields with a 2- or 4-digit year equal to 2014, 2015, 14 or
	 * 15, a 1-2 digit month of 1-12, and a day that fits that month.
	 */
	private boolean isDuedateOk(String year,String month,String day){
		boolean flag=false;
		if((!TextUtils.isEmpty(year))&&(!TextUtils.isEmpty(month))&&(!TextUtils.isEmpty(day))){
			if((year.length()==4||year.length()==2)&&month.length()<=2&&day.length()<=2&&month.length()>=1&&day.length()>=1){
				int y=Integer.valueOf(year);
				int m=Integer.valueOf(month);
				int d=Integer.valueOf(day);
				if((y==2014||y==2015||y==14||y==15)&&(m>=1&&m<=12)&&(d>=1&&d<=31)){
					list_big=Arrays.asList(months_big);//数组转换成集合
					list_little=Arrays.asList(months_little);//数组转换成集合
					if(list_big.contains(String.valueOf(month))){
						if(d>31){
							flag= false;
						}else{
							flag= true;
						}
					}else if(list_little.contains(String.valueOf(month))){
						if(d>30){
							flag= false;
						}else{
							flag= true;
						}
					}else{
						// February allows 29 days only in a Gregorian leap year; for 2015, day
						// "29" fails because 29 > 28.
						if((y%4==0&&y%100!=0)||y%400==0){
							if(d>29){
								flag=false;
							}else{
								flag= true;
							}
						}else{
							if(d>28){
								flag= false;
							}else{
								flag=true;
							}
						}
					}
				}
			}
		}
		return flag;
	}
	
	class MyAsyncTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isCancelled()){
				
			}
			
		}

		@Override
		protected Void doInBackground(String... params) {
			if (params[0] != null) {
				// Runs off the UI thread: stores the date, then asks SyncUtils to sync it.
				UiConfig.setDueDate(params[0]);
			}
			SyncUtils syncUtils=new SyncUtils(getApplicationContext());
			syncUtils.syncDueData();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// First-time setup opens MainActivity and closes this screen, the normal action only
			// closes it, and any other action leaves it open.
			if(action.equals("com.selvebex.pregnantassistant.ACTION_FIRST_SETTINGDUEDATE")){
				Intent intent = new Intent();
				intent.setClass(SettingDuedateETActivity.this,
						MainActivity.class);
				startActivity(intent);
				
				SettingDuedateETActivity.this.finish();
			}else if(action.equals("com.selvebex.pregnantassistant.ACTION_NORMAL_SETTINGDUEDATE")){
				SettingDuedateETActivity.this.finish();
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is blocked with a toast until a due date is stored.
		if(intentDuedate==null){
			LayoutInflater inflater = (LayoutInflater) this
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.duedatetoast, null);
	        Toast toast = new Toast(getApplicationContext());
	        toast.setGravity(Gravity.BOTTOM, 0, 251);
	        toast.setView(view);
	        toast.setDuration(Toast.LENGTH_SHORT);
	        toast.show();
		}else{
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time the screen's visible
		// session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
