/*
 * Lets the user pick a pregnancy due date on a DatePicker and mirrors the picked date as
 * yyyy-MM-dd text in a TextView. On confirm, that text is saved and synced on a background
 * AsyncTask. onCreate loads the stored due date first, and an empty stored value becomes null.
 * While it is null, the back key and the top button only show a toast instead of closing the
 * screen. After the save, the Intent action decides whether MainActivity is started or the screen
 * just closes.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.SyncUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class SettingDuedateActivity extends Activity implements  
OnClickListener{

	private ImageButton settingduedate_top_ib;
	private TextView settinglogin_center_l1_et_date;
	
	
	
	private ImageButton settinglogin_center_l1_ib;
	/**
	 * Captured when the activity is created; initDatePicker uses it as the base for the picker's
	 * latest selectable date.
	 */
	private Calendar now = Calendar.getInstance();
	/**
	 * Counter read by updateDateDisplay; it is raised only when a stored due date is shown, so
	 * later calls show the current fields instead.
	 */
	private int times=0;
	/**
	 * Dialog id used by showDialog and onPrepareDialog; SHOW_DATAPICK is the Message.what value
	 * the handler reacts to.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	
    /** 日期change */  
    private DatePicker mDatePicker;   

    /** 当前年 */  
    private int mYear;  
    /** 当前月份 */  
    private int mMonth;  
    /** 当前日 */  
    private int mDay;  
    
    
    /**
     * Stored due date in yyyy-MM-dd form, or null when none is stored yet; while null, the user
     * cannot leave this screen.
     */
    private String intentDuedate;
    
    /**
     * Intent action, compared in onPostExecute to choose where to go after saving.
     */
    private String action;
    private MyAsyncTask myAsyncTask;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingduedate);
	
		initIntent();
		
		// Must be set before initViews and initDatePicker, which both choose between today's date
		// and this stored one.
		intentDuedate=UiConfig.getDueDate();
		// An empty stored value is turned into null so every later check only needs to test for
		// null.
		if(intentDuedate.equals("")){
			intentDuedate=null;
		}
        final Calendar c = Calendar.getInstance();  
        mYear = c.get(Calendar.YEAR);  
        mMonth = c.get(Calendar.MONTH);  
        mDay = c.get(Calendar.DAY_OF_MONTH);  
		// initViews must run before initDatePicker because it is where mDatePicker is looked up.
		initViews();
		initDatePicker();
		setDateTime();
		settingduedate_top_ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no due date stored the screen cannot be left; a custom toast layout near
				// the bottom prompts the user instead.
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

	
	private void initIntent(){
		Intent intent=getIntent();
		action=intent.getAction();
	}
	
	/** 
     * 控件初始化 
     */  
    private void initDatePicker() { 
    	// Picker start date is today when nothing is stored; otherwise it is parsed from the
    	// stored text at fixed positions, e.g. "2015-03-07" gives 2015, 3 and 7. The month is kept
    	// 1-based here and reduced by one for DatePicker.init, which expects 0-11.
    	int mYear2,mMonth2,mDay2;
    	if(intentDuedate==null){
    		mYear2=mYear;
        	mMonth2=mMonth+1;
        	mDay2=mDay;
    	}else{
    		mYear2=Integer.valueOf(intentDuedate.substring(0, 4));
        	mMonth2=Integer.valueOf(intentDuedate.substring(5, 7));
        	mDay2=Integer.valueOf(intentDuedate.substring(8, 10));
    	}
    	
    	// Latest selectable date is the creation time plus CommonUtil.duedateTimeInMillis.
    	mDatePicker.setMaxDate(now.getTime().getTime()+CommonUtil.duedateTimeInMillis);
    	
    	mDatePicker.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
        mDatePicker.init(mYear2, mMonth2-1, mDay2, new DatePicker.OnDateChangedListener() {  
            public void onDateChanged(DatePicker view,  
                    int year, int monthOfYear,  
                    int dayOfMonth) {  
            	// Rebuilds the shown text with a two-digit month and day: year 2015, monthOfYear
            	// 2, dayOfMonth 7 yields "2015-03-07". This text is what DuedateOk later saves.
            	StringBuilder setDate = new StringBuilder().append(year)  
                        .append("-")  
                        .append((monthOfYear + 1) <  10 ? "0"  
                                + (monthOfYear + 1) : (monthOfYear + 1))  
                        .append("-")  
                        .append((dayOfMonth < 10) ? "0" + dayOfMonth  
                                : dayOfMonth); 
            	settinglogin_center_l1_et_date.setText(setDate);
            }  
        });  
    }  

    /** 
     * 
     * 控件初始化 
     */ 
    private void initViews()  {
    	settingduedate_top_ib=(ImageButton)findViewById(R.id.settingduedate_top_ib);
    	settinglogin_center_l1_et_date=(TextView)findViewById(R.id.settinglogin_center_l1_et_date);
    	
    	settinglogin_center_l1_ib=(ImageButton)findViewById(R.id.settinglogin_center_l1_ib);
    	settinglogin_center_l1_ib.setOnClickListener(this);
        mDatePicker = (DatePicker)findViewById(R.id.setting_duedate_datepicker);
        // Initial text is today's date in the same zero-padded form, or the stored due date
        // unchanged.
        if(intentDuedate==null){
        	StringBuilder dateStringBuilder = new StringBuilder().append(mYear)  
                    .append("-")  
                    .append((mMonth + 1) <  10 ? "0"  
                            + (mMonth + 1) : (mMonth + 1))  
                    .append("-")  
                    .append((mDay < 10) ? "0" + mDay  
                            : mDay);
            
        	settinglogin_center_l1_et_date.setText(dateStringBuilder.toString());
        }else{
        	settinglogin_center_l1_et_date.setText(intentDuedate);
        }
        
    }  
    /** 
     * 
     * 更新日期 
     */  
    protected void updateDateDisplay() {  
    	StringBuilder setDate=new StringBuilder().append(mYear)  
                .append("-")  
                .append((mMonth + 1) <  10 ? "0"  
                        + (mMonth + 1) : (mMonth + 1))  
                .append("-")  
                .append((mDay < 10) ? "0" + mDay  
                        : mDay);  
        // On the first call with a stored date, that date is shown and times is raised, so the
        // stored text is not replaced by today's date. Without a stored date, times stays 0 and
        // today is shown.
        if(times==0){
        	if(intentDuedate==null){
        		StringBuilder dateStringBuilder = new StringBuilder().append(mYear)  
                        .append("-")  
                        .append((mMonth + 1) <  10 ? "0"  
                                + (mMonth + 1) : (mMonth + 1))  
                        .append("-")  
                        .append((mDay < 10) ? "0" + mDay  
                                : mDay);
                
            	settinglogin_center_l1_et_date.setText(dateStringBuilder.toString());
        	}else{
        		settinglogin_center_l1_et_date.setText(intentDuedate);
        		times++;
        	}
        	
        }else{
        	settinglogin_center_l1_et_date.setText(setDate);
        }
        
    }  
    private void setDateTime() {  
        // Resets the fields to today and refreshes the text; onCreate calls it after the picker is
        // set up.
        final Calendar c = Calendar.getInstance();  
        mYear = c.get(Calendar.YEAR);  
        mMonth = c.get(Calendar.MONTH);  
        mDay = c.get(Calendar.DAY_OF_MONTH);  

        updateDateDisplay();  
        
    }    
    @Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
        switch (id) {  
        // Moves a reused date dialog to the current fields before it is shown.
        case DATE_DIALOG_ID:  
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);  
            break;  
        }  
    }  

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.settinglogin_center_l1_ib:
			DuedateOk();
			
			// Disabled after the first tap so the save cannot be started twice; nothing in this
			// class enables it again.
			settinglogin_center_l1_ib.setClickable(false);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 预产期设置结束
	 */
	private void DuedateOk(){
		String duedate=settinglogin_center_l1_et_date.getText().toString();
			
			// A still-running earlier task is cancelled before a new one starts, so only the
			// latest date is saved.
			if(myAsyncTask!=null&&myAsyncTask.getStatus()==MyAsyncTask.Status.RUNNING){
				myAsyncTask.cancel(true);
			}
			myAsyncTask=new MyAsyncTask();
			myAsyncTask.execute(duedate);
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
			// closes it, and any other action leaves the screen open.
			if(action.equals("com.selvebex.pregnantassistant.ACTION_FIRST_SETTINGDUEDATE")){
				Intent intent = new Intent();
				intent.setClass(SettingDuedateActivity.this,
						MainActivity.class);
				startActivity(intent);
				
				SettingDuedateActivity.this.finish();
			}else if(action.equals("com.selvebex.pregnantassistant.ACTION_NORMAL_SETTINGDUEDATE")){
				SettingDuedateActivity.this.finish();
			}
		}
		
	}

	/**
	 * Handler on the main thread: a SHOW_DATAPICK message opens the date dialog through
	 * showDialog.
	 */
	Handler dateandtimehandler = new Handler() {

		public void handleMessage(Message msg) {// 收到消息时弹出日期选择框
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back behaves like the top button: it is blocked with a toast until a due date is stored.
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
