package com.selvebex.pregnantassistant.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmtcData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.MyFragmentPagerAdapter;
import com.selvebex.pregnantassistant.views.RedPointView;
import com.selvebex.pregnantassistant.views.YmtcAllFragment;
import com.selvebex.pregnantassistant.views.YmtcHotFragment;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 孕妈同城主页
 */
public class YmtcMainActivity extends FragmentActivity {
	
	private ViewPager ymtc_viewpager;  
	
	private MyClickListener listener;
	private RelativeLayout ymtc_main_rl;
	private LinearLayout ymtc_title_tv_ly;
	private TextView ymtc_title_left_tv, ymtc_title_right_tv;
	private ImageView ymtc_right_ib, ymtc_pop_remind_iv, ymtc_pop_mine_iv;
	private RedPointView topRedPointView, popRedPointView;
	
	private ArrayList<Fragment> fragmentsList;
	private YmtcAllFragment fragmentAll;
	private YmtcHotFragment fragmentHot;
	
	private PopupWindow popupWindow;  
	
	private ProgressDialog mProgressDialog;
	private static final int YMTC_REQUEST_CODE = 10821;
	public static final int YMTC_RESULT_CODE_REFRESH = 10822;
	public static final int YMTC_RESULT_CODE_NORMAL = 10823;
	public static final int YMTC_MAIN_REQUESTCODE = 13960;
	private static final int YMTC_TYPE_HOT = 38510101;
	private static final int YMTC_TYPE_ALL = 38510102;
	private int type = YMTC_TYPE_ALL;
	
	private ArrayList<YmtcData> allList;
	private ArrayList<YmtcData> hotList;
	
	private TimelineAllAsyncTask timelineAllAsyncTask;
	private TimelineHotAsyncTask timelineHotAsyncTask;
	
	private boolean refresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			Intent intent = new Intent(this, MainActivity.class);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  
			                Intent.FLAG_ACTIVITY_CLEAR_TOP |  
			                Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			startActivity(intent);      
			finish();  
		}else{
			setContentView(R.layout.ymtc_main);
			MobclickAgent.onEvent(this, "yunmamimi");
			listener = new MyClickListener();
			
			if(UiConfig.getInstallTime() == 0l){
				UiConfig.setInstallTime(System.currentTimeMillis());
				if(NetWorkHelper.isNetworkConnected(this)){
					new Thread(new Runnable() {

						@Override
						public void run() {
							List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			                BasicNameValuePair token = new BasicNameValuePair("oauth_token",UiConfig.getYmtcWxToken());
			                long currtime = System.currentTimeMillis()/1000;
			                BasicNameValuePair notificationTime = new BasicNameValuePair("notificationTime",String.valueOf(currtime));
			                postParams.add(token);
			                postParams.add(notificationTime);
			                String result = HttpUtils.httpPost("https://api.mamaforum.example/lightforum/update_notification_time", postParams, YmtcMainActivity.this);
			                YmtcResultData error = CommonUtil.handleYmtcResult(result);
			    			if(error.isError()){
			    				int error_code = error.getError_type();
			    				switch (error_code) {
								case YmtcResultData.ERROR_AUTHORIZED:
									UiConfig.setYmtcWxToken("");
									startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
									finish();
									break;
								default:
									break;
								}
			    			}
						}
					}).start();
				}
			}
			initViews();
			initDialog();
			initFragment();
			initPop();
			getListDetail();
			registToken();
			getCount();
		}
	}
	
	private void initDialog(){
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.ymtc_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
	}
	
	private void registToken(){
		// 注册接口
		final String token = XGPushConfig.getToken(this);
        if(NetWorkHelper.isNetworkConnected(this) && !TextUtils.isEmpty(token)){
        	new Thread(new Runnable() {

				@Override
				public void run() {
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			        BasicNameValuePair oauth_token = new BasicNameValuePair("oauth_token",UiConfig.getYmtcWxToken());
					BasicNameValuePair device_token = new BasicNameValuePair("device_token", token);
					BasicNameValuePair device_type = new BasicNameValuePair("device_type", String.valueOf(0));
					postParams.add(oauth_token);
					postParams.add(device_token);
					postParams.add(device_type);
					String result = HttpUtils.httpPost("https://api.mamaforum.example/lightforum/regist_device", postParams, YmtcMainActivity.this);
					YmtcResultData error = CommonUtil.handleYmtcResult(result);
	    			if(error.isError()){
    					int error_code = error.getError_type();
	    				switch (error_code) {
						case YmtcResultData.ERROR_AUTHORIZED:
							UiConfig.setYmtcWxToken("");
							startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
							finish();
							break;
						default:
							break;
						}
	    			}else{
	    				result.contains("result");
	    			}
				}
			}).start();
        }
	}
	
	public void clearPop(){
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	
	private void setCount(int count){
		topRedPointView = new RedPointView(this, ymtc_right_ib);
		topRedPointView.setContent(count);
		topRedPointView.setSizeContent(10);
		topRedPointView.setPosition(5, Gravity.TOP);
		
		popRedPointView = new RedPointView(this, ymtc_pop_remind_iv);
		popRedPointView.setContent(count);
		popRedPointView.setSizeContent(10);
		popRedPointView.setPosition(5, Gravity.TOP);
	}
	
	private void clearCount() {
		if(NetWorkHelper.isNetworkConnected(this)){
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			        BasicNameValuePair oauth_token = new BasicNameValuePair("oauth_token",UiConfig.getYmtcWxToken());
			        long currtime = System.currentTimeMillis()/1000;
					BasicNameValuePair notificationTime = new BasicNameValuePair("notificationTime", String.valueOf(currtime));
					postParams.add(oauth_token);
					postParams.add(notificationTime);
					String result = HttpUtils.httpPost("https://api.mamaforum.example/lightforum/update_notification_time", postParams, YmtcMainActivity.this);
					YmtcResultData error = CommonUtil.handleYmtcResult(result);
	    			if(error.isError()){
	    				int error_code = error.getError_type();
	    				switch (error_code) {
						case YmtcResultData.ERROR_AUTHORIZED:
							UiConfig.setYmtcWxToken("");
							startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
							finish();
							break;
						default:
							break;
						}
	    			}
				}
			}).start();
		}
		if(topRedPointView != null){
			topRedPointView.setContent(0);
			topRedPointView.hide();
		}
		if(popRedPointView != null){
			popRedPointView.setContent(0);
			popRedPointView.hide();
		}
		
	}
	
	private void getCount() {
		if(NetWorkHelper.isNetworkConnected(this)){
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			        BasicNameValuePair oauth_token = new BasicNameValuePair("oauth_token",UiConfig.getYmtcWxToken());
					postParams.add(oauth_token);
					String result = HttpUtils.httpPost("https://api.mamaforum.example/lightforum/v2/get_message_count", postParams, YmtcMainActivity.this);
					
					YmtcResultData error = CommonUtil.handleYmtcResult(result);
	    			if(error.isError()){
	    				int error_code = error.getError_type();
	    				switch (error_code) {
						case YmtcResultData.ERROR_AUTHORIZED:
							UiConfig.setYmtcWxToken("");
							startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
							finish();
							break;
						default:
							break;
						}
	    			}else{
	    				if(result.contains("count")){
	    					try {
								JSONObject subObj = new JSONObject(result);
								int count = subObj.optInt("count");
								if(count > 0){
									Message message = handler.obtainMessage();
		    						message.what = 0;
		    						message.arg1 = count;
		    						handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
	    				}
	    			}
				}
			}).start();
		}
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setCount(msg.arg1);
				break;
			}
		};

	}; 
	
	private void getListDetail(){
		mProgressDialog.show();
		switch (type) {
		case YMTC_TYPE_ALL:
			if(timelineAllAsyncTask != null){
				if(timelineAllAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					timelineAllAsyncTask.cancel(true);
					timelineAllAsyncTask = null;
				}
			}
			timelineAllAsyncTask = new TimelineAllAsyncTask();
			timelineAllAsyncTask.execute("https://api.mamaforum.example/lightforum/v2/timeline_all");
			break;
		case YMTC_TYPE_HOT:
			if(timelineHotAsyncTask != null){
				if(timelineHotAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
					timelineHotAsyncTask.cancel(true);
					timelineHotAsyncTask = null;
				}
			}
			timelineHotAsyncTask = new TimelineHotAsyncTask();
			timelineHotAsyncTask.execute("https://api.mamaforum.example/lightforum/v2/timeline_hot");
			break;
		}
	}

	private void initViews(){
		findViewById(R.id.ymtc_back_ib).setOnClickListener(listener);
		ymtc_right_ib = (ImageView) findViewById(R.id.ymtc_right_ib);
		ymtc_right_ib.setOnClickListener(listener);
		findViewById(R.id.ymrj_add_bottom_ib).setOnClickListener(listener);
		
		ymtc_main_rl = (RelativeLayout) findViewById(R.id.ymtc_main_rl);
		ymtc_title_tv_ly = (LinearLayout) findViewById(R.id.ymtc_title_tv_ly);
		ymtc_title_left_tv = (TextView) findViewById(R.id.ymtc_title_left_tv);
		ymtc_title_left_tv.setOnClickListener(listener);
		ymtc_title_right_tv = (TextView) findViewById(R.id.ymtc_title_right_tv);
		ymtc_title_right_tv.setOnClickListener(listener);
		ymtc_viewpager = (ViewPager) findViewById(R.id.ymtc_viewpager);
		
		findViewById(R.id.ymtc_top_ly).setOnClickListener(listener);
		
	}
	
	private void initFragment(){
		/** Fragment **/
		fragmentsList = new ArrayList<Fragment>();
		fragmentAll = YmtcAllFragment.newInstance(this);
		fragmentHot = YmtcHotFragment.newInstance(this);
		fragmentsList.add(fragmentAll);
		fragmentsList.add(fragmentHot);
		ymtc_viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));  
		ymtc_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());  
	}
	
	private void initPop(){
		View v = View.inflate(this, R.layout.ymtc_title_pop, null);
		
		v.findViewById(R.id.ymtc_pop_remind_ly).setOnClickListener(listener);
		v.findViewById(R.id.ymtc_pop_mine_ly).setOnClickListener(listener);
		
		ymtc_pop_remind_iv = (ImageView) v.findViewById(R.id.ymtc_pop_remind_iv);
		ymtc_pop_mine_iv = (ImageView) v.findViewById(R.id.ymtc_pop_mine_iv);
		
		popupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		popupWindow.setOutsideTouchable(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == YMTC_REQUEST_CODE && resultCode == YMTC_RESULT_CODE_REFRESH){
			if(type == YMTC_TYPE_ALL){
				refresh = true;
				ymtc_viewpager.setCurrentItem(0);
			}
			getListDetail();
		}
		if(requestCode == YMTC_MAIN_REQUESTCODE && resultCode == YMTC_RESULT_CODE_REFRESH){
			int rating_increment = data.getIntExtra("rating_increment", 0);
			int comment_increment = data.getIntExtra("comment_increment", 0);
			int index = data.getIntExtra("index", 0);
			if(type == YMTC_TYPE_HOT){
				fragmentHot.upDate(index, rating_increment, comment_increment);
			}else if(type == YMTC_TYPE_ALL){
				fragmentAll.upDate(index, rating_increment, comment_increment);
			}
		}
	}


	class MyClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ymtc_top_ly:
				if(type == YMTC_TYPE_HOT){
					fragmentHot.toTop();
				}else if(type == YMTC_TYPE_ALL){
					fragmentAll.toTop();
				}
				break;
			case R.id.ymtc_back_ib:
				YmtcMainActivity.this.onBackPressed();
				break;
			case R.id.ymrj_add_bottom_ib:
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				startActivityForResult(new Intent(YmtcMainActivity.this, YmtcNewActivity.class), YMTC_REQUEST_CODE);
				break;
			case R.id.ymtc_title_left_tv:
				if(ymtc_viewpager.getCurrentItem() != 0){
					ymtc_viewpager.setCurrentItem(0);
				}
				break;
			case R.id.ymtc_title_right_tv:
				if(ymtc_viewpager.getCurrentItem() != 1){
					ymtc_viewpager.setCurrentItem(1);
				}
				break;
			case R.id.ymtc_right_ib:
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					popupWindow.showAtLocation(ymtc_viewpager, Gravity.TOP | Gravity.RIGHT, 15, 140);
				}
				break;
			case R.id.ymtc_pop_remind_ly:
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				clearCount();
				startActivity(new Intent(YmtcMainActivity.this, YmtcMessageActivity.class));
				break;
			case R.id.ymtc_pop_mine_ly:
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				startActivity(new Intent(YmtcMainActivity.this, YmtcMineActivity.class));
				break;
			}
			
		}
		
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener{

		@Override  
	    public void onPageScrollStateChanged(int arg0) {  
	  
	    }  
	  
	    @Override  
	    public void onPageScrolled(int arg0, float arg1, int arg2) {  
	  
	    }  
	    @Override  
	    public void onPageSelected(int arg0) {  
	        switch (arg0) {  
	        case 0:  
	        	type = YMTC_TYPE_ALL;
	        	getListDetail();
	        	ymtc_title_tv_ly.setBackgroundResource(R.drawable.ymtc_title_left_bg);
	        	ymtc_title_left_tv.setTextColor(Color.RED);
	        	ymtc_title_right_tv.setTextColor(Color.WHITE);
	            break;  
	        case 1:  
	        	type = YMTC_TYPE_HOT;
	        	getListDetail();
	        	ymtc_title_tv_ly.setBackgroundResource(R.drawable.ymtc_title_right_bg);
	        	ymtc_title_left_tv.setTextColor(Color.WHITE);
	        	ymtc_title_right_tv.setTextColor(Color.RED);
	            break;  
	        }  
	    } 
		
	}
	
	/**
	 * 获取全部孕妈
	 */
	class TimelineAllAsyncTask extends AsyncTask<String, Void, String>{
		
		@Override
        protected void onPreExecute(){
            super.onPreExecute();
            
            if(!NetWorkHelper.isNetworkConnected(YmtcMainActivity.this)){
            	cancel(true);
            	if(mProgressDialog.isShowing()){
        			mProgressDialog.dismiss();
            	}
            	ToastUtils.showMytoast(YmtcMainActivity.this, getString(R.string.error_code_5));
            }
        }

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            BasicNameValuePair token = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
            postParams.add(token);
            return HttpUtils.httpPost(params[0], postParams, YmtcMainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing()){
    			mProgressDialog.dismiss();
    		}
			YmtcResultData error = CommonUtil.handleYmtcResult(result);
			if(error.isError()){
				switch (error.getError_type()) {
				
				case YmtcResultData.ERROR_EMPTY:
				case YmtcResultData.ERROR_UNKNOW:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_0));
					break;
				case YmtcResultData.ERROR_INPUT:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_1));
					break;
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
					finish();
					break;
				case YmtcResultData.ERROR_SPAM:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_1));
					break;
				default:
					break;
				}
			}else{
				if(result.equals("[]")){
					fragmentAll.setEmpty();
				}else{
					try {
						ArrayList<YmtcData> temp = new ArrayList<YmtcData>();
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int postId = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("postId"))?"0":jsonObject.optString("postId"));
							String content = jsonObject.optString("body");
							int ratings = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("praiseCount"))?"0":jsonObject.optString("praiseCount"));
							int comments = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("commentCount"))?"0":jsonObject.optString("commentCount"));
							String uidS = jsonObject.optString("uid");
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							
							String city = jsonObject.optString("cityName");
							String createTime = jsonObject.optString("createTime");
							String deleteTime = jsonObject.optString("deleteTime");
							boolean deleted;
							int del = Integer.valueOf(jsonObject.optString("deleted"));
							if( del== 0){
								deleted = false;
							}else{
								deleted = true;
							}
							boolean commented;
							if(jsonObject.optInt("isComment") == 0){
								commented = false;
							}else{
								commented = true;
							}
							boolean ratinged;
							if(jsonObject.optInt("isPraise") == 0){
								ratinged = false;
							}else{
								ratinged = true;
							}
							boolean fired;
							if(jsonObject.optInt("isHot") == 0){
								fired = false;
							}else{
								fired = true;
							}
							int type = Integer.valueOf(jsonObject.optString("type"));
							String imageUrl = "";
							if(type == 2){
								imageUrl = jsonObject.optString("image_url");
							}else{
								imageUrl = jsonObject.optString("imageUrl");
							}
							
							boolean recommended = jsonObject.optInt("isRecommend") != 0;
							String button_name = jsonObject.optString("buttonName");
							
							YmtcData data = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl, type, recommended,button_name);
							temp.add(data);
						}
						if(temp != null && !temp.isEmpty()){
							allList = temp;
							fragmentAll.setData(allList);
							if(refresh){
								fragmentAll.setTop();
								refresh = false;
							}
						}
					} catch (JSONException e) {
							e.printStackTrace();
					} catch (NumberFormatException e) {
							e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * 获取最热孕妈
	 */
	class TimelineHotAsyncTask extends AsyncTask<String, Void, String>{
		
		@Override
        protected void onPreExecute(){
            super.onPreExecute();
            
            if(!NetWorkHelper.isNetworkConnected(YmtcMainActivity.this)){
            	cancel(true);
            	if(mProgressDialog.isShowing()){
        			mProgressDialog.dismiss();
            	}
            	ToastUtils.showMytoast(YmtcMainActivity.this, getString(R.string.error_code_5));
            }
        }

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            BasicNameValuePair token = new BasicNameValuePair("oauth_token", UiConfig.getYmtcWxToken());
            postParams.add(token);
            return HttpUtils.httpPost(params[0], postParams, YmtcMainActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(mProgressDialog.isShowing()){
    			mProgressDialog.dismiss();
    		}
			YmtcResultData error = CommonUtil.handleYmtcResult(result);
			if(error.isError()){
				switch (error.getError_type()) {
				
				case YmtcResultData.ERROR_EMPTY:
				case YmtcResultData.ERROR_UNKNOW:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_0));
					break;
				case YmtcResultData.ERROR_INPUT:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_1));
					break;
				case YmtcResultData.ERROR_AUTHORIZED:
					UiConfig.setYmtcWxToken("");
					startActivity(new Intent(YmtcMainActivity.this, YmtcBindActivity.class));
					finish();
					break;
				case YmtcResultData.ERROR_SPAM:
					ToastUtils.showMytoast(getApplicationContext(), YmtcMainActivity.this.getString(R.string.error_code_1));
					break;
				default:
					break;
				}
			}else{
				if(result.equals("[]")){
					fragmentHot.setEmpty();
				}else{
					try {
						ArrayList<YmtcData> temp = new ArrayList<YmtcData>();
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int postId = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("postId"))?"0":jsonObject.optString("postId"));
							String content = jsonObject.optString("body");
							int ratings = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("praiseCount"))?"0":jsonObject.optString("praiseCount"));
							int comments = Integer.valueOf(TextUtils.isEmpty(jsonObject.optString("commentCount"))?"0":jsonObject.optString("commentCount"));
							String uidS = jsonObject.optString("uid");
							int uuid = 0;
							if(!TextUtils.isEmpty(uidS) && !uidS.equalsIgnoreCase("null"))
								uuid = Integer.valueOf(uidS);
							String city = jsonObject.optString("cityName");
							String createTime = jsonObject.optString("createTime");
							String deleteTime = jsonObject.optString("deleteTime");
							boolean deleted;
							int del = Integer.valueOf(jsonObject.optString("deleted"));
							if( del== 0){
								deleted = false;
							}else{
								deleted = true;
							}
							boolean commented;
							if(jsonObject.optInt("isComment") == 0){
								commented = false;
							}else{
								commented = true;
							}
							boolean ratinged;
							if(jsonObject.optInt("isPraise") == 0){
								ratinged = false;
							}else{
								ratinged = true;
							}
							boolean fired;
							if(jsonObject.optInt("isHot") == 0){
								fired = false;
							}else{
								fired = true;
							}
							String imageUrl = jsonObject.optString("imageUrl");
							int type = Integer.valueOf(jsonObject.optString("type"));
							boolean recommended = jsonObject.optInt("isRecommend") != 0;
							String button_name = jsonObject.optString("buttonName");
							YmtcData data = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl, type, recommended,button_name);
							temp.add(data);
						}
						if(temp != null && !temp.isEmpty()){
							hotList = temp;
							fragmentHot.setData(hotList);
						}
					} catch (JSONException e) {
							e.printStackTrace();
					} catch (NumberFormatException e) {
							e.printStackTrace();
					}
				}
			}
		}
		
	}
	
}
