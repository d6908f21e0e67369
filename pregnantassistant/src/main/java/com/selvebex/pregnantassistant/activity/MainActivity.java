/*
 * Main screen that shows pregnancy progress for one chosen day and a seven-slot tool bar that
 * opens feature screens. initViews sets the shown day to today's midnight and calls setValuse.
 * setValuse derives the week, the day and the days left from the saved due date, fills the baby
 * size fields and picture, then builds the tool bar through initTools(int), Array2Tools,
 * addTopUtil and initTools(Tools[]) in that order. The prior and next date buttons move the shared
 * field time by one day and call setValuse again, bounded by firstDateL, dueDateL and todayTime.
 * Two worker threads fetch counts over the network and post them to handler, which updates the
 * badge and the red dot on the main thread.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.dcb.DcbMainActivity;
import com.selvebex.pregnantassistant.date.TopNewUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.Constants;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.util.Tools;
import com.selvebex.pregnantassistant.views.RecommendationView;
import com.selvebex.pregnantassistant.views.RedPointView;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends Activity {
	private String TAG = "MainActivity";

	private TextView main_date_tv;

	private TextView main_week_week_tv;

	private TextView main_week_day_tv;

	private TextView main_day_day_tv;

	/**
	 * Growth picture for the shown week, taken from Constants.FAYUTU by week index.
	 */
	private ImageView main_fayutu_iv;

	private TextView main_height_value_tv;

	private TextView main_weight_value_tv;

	private TextView main_babyshape_tv;

	private TextView main_nuanxin_tv;

	private ImageButton main_date_prior_ib;

	private ImageButton main_date_posterior_ib;

	/**
	 * Seven tool slot images. initTools(Tools[]) stores a tool id on each one, and a click reads
	 * it back to pick the screen in toolsClick.
	 */
	private RecommendationView main_tool_1_iv;

	private RecommendationView main_tool_2_iv;

	private RecommendationView main_tool_3_iv;

	private RecommendationView main_tool_4_iv;

	private RecommendationView main_tool_5_iv;

	private RecommendationView main_tool_6_iv;

	private RecommendationView main_tool_7_iv;

	/**
	 * Captions under the seven tool slots, filled from each tool's detail text.
	 */
	private TextView main_tool_1_tv;

	private TextView main_tool_2_tv;

	private TextView main_tool_3_tv;

	private TextView main_tool_4_tv;

	private TextView main_tool_5_tv;

	private TextView main_tool_6_tv;

	private TextView main_tool_7_tv;

	private MyClickListener listener;

	/**
	 * record time
	 */
	private long time;

	/**
	 * time is the midnight of the shown day and todayTime the midnight of today as computed in
	 * initViews, both in epoch milliseconds. time moves in whole-day steps. todayTime bounds
	 * forward stepping once the due date has passed, and onResume resets time but leaves todayTime
	 * as set in initViews.
	 */
	private long todayTime;

	/**
	 * dueDate
	 */
	private long dueDateL;

	/**
	 * First day of pregnancy, set in setValuse as dueDateL minus the fixed pregnancy length from
	 * CommonUtil; the prior button stops when time reaches it.
	 */
	private long firstDateL;

	/**
	 * 第几周
	 */
	private int week;

	/**
	 * exit
	 */
	long exitTime = 0;

	/**
	 * Red dot currently drawn over the first tool slot, kept so setCount can hide it before
	 * drawing a new one; null until a positive count arrives.
	 */
	private RedPointView ymtcRedPointView;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there.
	 * Worker threads in getWTC and getCount post 30001 (warm-moment count) and 30002 (message
	 * count), with the count in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 30001:
				// Zero or negative counts leave the badge unchanged. Otherwise the background
				// follows the digit count: 7 gets the single-width background, 42 the double-width
				// one, and 150 shows 99+ with the text size lowered to 13.
				int darkMsgsize = msg.arg1;
				if (darkMsgsize > 0) {
					if (darkMsgsize < 10) {
						main_nuanxin_tv
								.setBackgroundResource(R.drawable.nuanxinshike_dan_bg);
						main_nuanxin_tv.setText(String.valueOf(darkMsgsize));
					} else if (9 < darkMsgsize && darkMsgsize < 100) {
						main_nuanxin_tv
								.setBackgroundResource(R.drawable.nuanxinshike_shuang_bg);
						main_nuanxin_tv.setText(String.valueOf(darkMsgsize));
					} else if (darkMsgsize > 99) {
						main_nuanxin_tv.setTextSize(13);
						main_nuanxin_tv
								.setBackgroundResource(R.drawable.nuanxinshike_shuang_bg);
						main_nuanxin_tv.setText("99+");
					}
				}
				break;

			case 30002:
				// Runs for every parsed count, including 0, which only hides any existing dot.
				setCount(msg.arg1);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);

		// Records the main-screen event with Umeng analytics, then registers the device with the
		// Tencent push library and starts its service.
		MobclickAgent.onEvent(this, "main");
		
		XGPushManager.registerPush(this);
		Intent service = new Intent(this, XGPushService.class);
		startService(service);
		
		// Only logs whether the device reports hardware back and home keys; nothing else depends
		// on it.
		boolean canBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean canHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (canBack && canHome) {
			Log.e(TAG, " 没有虚拟按键");
		}else {
			Log.e(TAG, " 有虚拟按键");
		}
		ViewConfiguration vcc = ViewConfiguration.get(getApplicationContext());
		vcc.hasPermanentMenuKey();

		// Views must be bound before the network calls start, because their results reach handler,
		// which writes to main_nuanxin_tv and main_tool_1_iv.
		initViews();
		getWTC();// 获取请求最新暖心时刻
		getCount();// 获取消息数目
	}

	private void getCount() {
		// Skips the request when offline, so the red dot keeps its previous state.
		boolean isNetworkConnected = NetWorkHelper.isNetworkConnected(this);
		if (!isNetworkConnected)
			return;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The POST carries only the stored oauth token. The response must be non-empty and
				// contain the text count before it is parsed, and optInt yields 0 when the key
				// holds no number.
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("oauth_token", UiConfig
						.getYmtcWxToken()));
				String json = HttpUtils.httpPost("https://api.mama-assistant.example/lightforum/v2/get_message_count", param, MainActivity.this);
				if (!TextUtils.isEmpty(json) && json.contains("count")) {
					try {
						JSONObject object = new JSONObject(json);
						int count = object.optInt("count");
						Message message = handler.obtainMessage();
						message.what = 30002;
						message.arg1 = count;
						// Posting instead of calling setCount directly keeps the view changes on
						// the main thread.
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void setTitle() {
		Window window = getWindow();
		try {
			Class<?> clazz = window.getClass();
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
			int darkFlag = field.getInt(layoutParams);
			Field field2 = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field2.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			
			extraFlagField.invoke(window, darkFlag, darkFlag);
			extraFlagField.invoke(window, 0, darkModeFlag);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the red dot on the first tool slot. Any old dot is hidden first, and a new one is
	 * drawn only for a positive count: 3 draws a dot reading 3, while 0 leaves the slot clear. The
	 * dot is tied to the view in slot one, whichever tool that slot holds.
	 */
	private void setCount(int count) {
		// 工具条上面小红点
		if (ymtcRedPointView != null) {
			ymtcRedPointView.hide();
		}
		if (count > 0) {
			ymtcRedPointView = new RedPointView(this, main_tool_1_iv);
			RedPointView view = ymtcRedPointView;
			view.setContent(count);
			view.setSizeContent(10);
			view.setPosition(5, 48);
		}
	}
	
	/**
	 * Asks the server how many warm-moment items were published since UiConfig.getLastWTCTime,
	 * which the badge click stores in seconds. A positive count is posted as message 30001 after
	 * one second. Missing data, an empty count or 0 send nothing.
	 */
	private void getWTC() {
		boolean isNetworkConnected = NetWorkHelper.isNetworkConnected(this);
		if (!isNetworkConnected)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpUtils httpUtils = new HttpUtils();
				JSONObject data = httpUtils
						.httpGet(
								"http://api.mama-assistant.example/pregnantAssistant/content/get_published_count?lastTime="
										+ UiConfig.getLastWTCTime(),
								MainActivity.this.getApplicationContext());
				if (data != null) {
					String countS = data.optString("count");
					if (!TextUtils.isEmpty(countS)) {
						int count = Integer.valueOf(countS);
						if (count > 0) {
							Message message = handler.obtainMessage();
							message.arg1 = count;
							message.what = 30001;
							handler.sendMessageDelayed(message, 1000);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Binds views and click handlers, then shows today. The eighth tool layout gets a listener but
	 * no image or caption field, because its click always opens AssistantsActivity.
	 */
	private void initViews() {
		listener = new MyClickListener();
		this.findViewById(R.id.main_settings_ib).setOnClickListener(listener);

		main_nuanxin_tv = (TextView) this.findViewById(R.id.main_nuanxin_tv);
		main_nuanxin_tv.setOnClickListener(listener);

		main_date_prior_ib = (ImageButton) this
				.findViewById(R.id.main_date_prior_ib);
		main_date_prior_ib.setOnClickListener(listener);

		main_date_posterior_ib = (ImageButton) this
				.findViewById(R.id.main_date_posterior_ib);
		main_date_posterior_ib.setOnClickListener(listener);

		this.findViewById(R.id.main_tool_1_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_2_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_3_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_4_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_5_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_6_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_7_ly).setOnClickListener(listener);
		this.findViewById(R.id.main_tool_8_ly).setOnClickListener(listener);

		main_tool_1_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_1_iv);
		main_tool_2_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_2_iv);
		main_tool_3_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_3_iv);
		main_tool_4_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_4_iv);
		main_tool_5_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_5_iv);
		main_tool_6_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_6_iv);
		main_tool_7_iv = (RecommendationView) this
				.findViewById(R.id.main_tool_7_iv);

		main_tool_1_tv = (TextView) this.findViewById(R.id.main_tool_1_tv);
		main_tool_2_tv = (TextView) this.findViewById(R.id.main_tool_2_tv);
		main_tool_3_tv = (TextView) this.findViewById(R.id.main_tool_3_tv);
		main_tool_4_tv = (TextView) this.findViewById(R.id.main_tool_4_tv);
		main_tool_5_tv = (TextView) this.findViewById(R.id.main_tool_5_tv);
		main_tool_6_tv = (TextView) this.findViewById(R.id.main_tool_6_tv);
		main_tool_7_tv = (TextView) this.findViewById(R.id.main_tool_7_tv);

		main_date_tv = (TextView) this.findViewById(R.id.main_date_tv);

		main_week_week_tv = (TextView) this
				.findViewById(R.id.main_week_week_tv);

		main_week_day_tv = (TextView) this.findViewById(R.id.main_week_day_tv);

		main_day_day_tv = (TextView) this.findViewById(R.id.main_day_day_tv);

		main_fayutu_iv = (ImageView) this.findViewById(R.id.main_fayutu_iv);

		main_height_value_tv = (TextView) this
				.findViewById(R.id.main_height_value_tv);

		main_weight_value_tv = (TextView) this
				.findViewById(R.id.main_weight_value_tv);

		main_babyshape_tv = (TextView) this.findViewById(R.id.main_babyshape_tv);

		// Zeroing the hour, minute, second and millisecond gives local midnight, so one-day steps
		// keep time on midnight for the equality checks against firstDateL and dueDateL.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 获取今天0点的毫秒数
		todayTime = time = calendar.getTimeInMillis();
		setValuse(time);
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	/**
	 * Back closes the screen only on a second press within two seconds. A press at 10000 ms stores
	 * exitTime and shows the toast. Another at 11500 ms (1500 apart) finishes, while one at 12500
	 * ms (2500 apart) shows the toast again and restarts the window. exitTime starts at 0, so the
	 * first press always shows the toast.
	 */
	public void exitApp() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtils.showMytoast(
					MainActivity.this, this.getString(R.string.exit_toast));
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	/**
	 * Fills the whole upper panel for the day at time and rebuilds the tool bar for its week. The
	 * due date is reread from UiConfig on each call, so the call from onResume picks up a due date
	 * changed in settings.
	 */
	private void setValuse(long time) {
		String today = CommonUtil.LongTime2StringTime(
				"yyyy-MM-dd", time);
		// The date is formatted with dashes and shown with slashes in their place.
		main_date_tv.setText(today.replaceAll("-", "/"));

		String dueDateString = UiConfig.getDueDate();
		dueDateL = CommonUtil.StringTime2LongTime(
				"yyyy-MM-dd", dueDateString);

		// 由预产期推算出孕期第一天
		firstDateL = dueDateL - CommonUtil.duedateTimeInMillis;

			// The three strings are used as: index 0 the week, index 1 the day within the week,
			// and index 2 the day count since the first day, which drives the checks below.
			String[] result = CommonUtil.getDueDate(time, dueDateL);
			
			int day = Integer.valueOf(result[2]);
			// Days outside 0..279, before the first day or from the due date on, show a fixed
			// full-term state: week 40, no days left, fixed size values, the last growth picture
			// and the week-40 tool set.
			if (day < 0 || day >= 280) {
				week = 40;
				main_week_week_tv.setText("40");
				main_week_day_tv.setText("0");
				main_day_day_tv.setText("0");

				main_height_value_tv.setText("51.6");
				main_weight_value_tv.setText("3400");
				
				main_babyshape_tv.setText("宝宝跟西瓜一样大了");
				main_fayutu_iv.setImageResource(Constants.FAYUTU[39]);
				initTools(week);
			} else {
				main_week_week_tv.setText(result[0]);
				main_week_day_tv.setText(result[1]);
				// Days left count down from 280, so day 100 shows 180.
				int leftDya = 280 - day;
				main_day_day_tv.setText(String.valueOf(leftDya));

				if (day <= 280 && day >= 0) {
					// BABYINFOS is indexed by day: column 0 fills height, column 1 weight and
					// column 2 the size text.
					main_height_value_tv.setText(Constants.BABYINFOS[day][0]);
					main_weight_value_tv.setText(Constants.BABYINFOS[day][1]);
					main_babyshape_tv.setText(Constants.BABYINFOS[day][2]);
				}
				// Kept in the field as well, so tool 100011 receives the week of the day being
				// shown.
				week = Integer.valueOf(result[0]);
				// 发育图按周取，周数超出范围时不更新
				if (week < 0 || week >= 40) {
				}else {
					// Pictures are indexed by week; for weeks outside 0..39 the previous picture
					// stays.
					main_fayutu_iv.setImageResource(Constants.FAYUTU[week]);
				}
				initTools(week);
			}
	}

	/**
	 * 工具条
	 * 
	 * @param week
	 */
	private void initTools(int week) {
		// Picks the default tool set for the week: under 12, 12 to 19, 20 to 27, or 28 and up. It
		// then merges that set with the user's saved choices from UiConfig.getTools, a JSON object
		// keyed 0, 1, 2 and so on.
		Tools[] tools = null;
		if (week < 12) {
			tools = Constants.FIRST_TOOLS;
		} else if (week < 20 && week >= 12) {
			tools = Constants.SECOND_TOOLS;
		} else if (week < 28 && week >= 20) {
			tools = Constants.THIRD_TOOLS;
		} else if (week >= 28) {
			tools = Constants.FOURTH_TOOLS;
		}
		String toolString = UiConfig.getTools();
		try {
			JSONObject json = new JSONObject(toolString);
			ArrayList<Integer> array = new ArrayList<Integer>();
			int transgress = -1;
			// Reads keys from 0 up to the object's size. A missing or zero id counts as an empty
			// slot (-1), and transgress remembers the last empty index. Real ids are collected in
			// order with the gaps closed, so {0:100003,1:0,2:100005} gives [100003, 100005].
			for (int i = 0; i < json.length(); i++) {
				int id = json.optInt(String.valueOf(i));
				if (id == 0) {
					id = -1;
				}
				if (id == -1) {
					transgress = i;
				}else {
					array.add(id);
				}
			}
			int length = array.size();
			// No empty slot means every slot was chosen, so the ids are used as they are, with all
			// seven treated as user picks. No ids at all means the week defaults are shown
			// unchanged.
			if (transgress == -1) {
				Log.d("sss","完全添加满");
				Tools[] array2Tools = Array2Tools(array,7);
				initTools(array2Tools);
				return;
			}else if (length == 0) {
				Log.d("sss","完全没有添加");
				initTools(tools);
				return;
			}
			Log.d("sss","添加了几个"+length);
			
			// Mixed case: defaults the user already chose are removed so nothing shows twice, and
			// the user ids are topped up to seven from the remaining defaults in order. With picks
			// 100003 and 100005, and 100005 among the defaults, five other defaults fill slots 2
			// to 6.
			ArrayList<Tools> tempArrayList = new ArrayList<Tools>();
			for (int i = 0; i < tools.length; i++) {
				tempArrayList.add(tools[i]);
			}
			Log.d("sss", tempArrayList.size() + "-------tempArrayListsize");
			for (int i = 0; i< array.size(); i++) {
				int id = array.get(i);
				for (int j = 0; j < tools.length; j++) {
					int otherID = tools[j].getId();
					if (id == otherID) {
						tempArrayList.remove(tools[j]);
					}
				}
			}
			int item = 0;
			for (int i = length;i < 7 ; i++) {
				array.add(i,tempArrayList.get(item++).getId());
			}
			// Passing length gives only the first length slots, the user's picks, the user-pick
			// treatment in Array2Tools.
			Tools[] array2Tools = Array2Tools(array,length);
			initTools(array2Tools);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the first seven ids into their Tools constants. Slots before length get a fresh copy
	 * whose tip visibility value is 0, which leaves the shared constant unchanged; later slots
	 * reuse the constant as it is. An id with no case leaves its slot null and is logged.
	 */
	private Tools[] Array2Tools(ArrayList<Integer> array,int length) {
		Tools[] tools = new Tools[7];
		for (int i = 0; i < 7; i++) {
			Tools t = null;
			int id = array.get(i);
			switch (id) {
			case 100001:
				t = Constants.TOOLS_HCG;
				break;
			case 100002:
				t = Constants.TOOLS_YUNTONG;
				break;
			case 100003:
				t = Constants.TOOLS_YUNMARIJI;
				break;
			case 100004:
				t = Constants.TOOLS_DAICHANBAO;
				break;
			case 100005:
				t = Constants.TOOLS_CHANJIAN;
				break;
			case 100006:
				t = Constants.TOOLS_TAIERTIZHONG;
				break;
			case 100007:
				t = Constants.TOOLS_BUNENGCHI;
				break;
			case 100008:
				t = Constants.TOOLS_BCHAODAN;
				break;
			case 100009:
				t = Constants.TOOLS_YUNQITIZHONG;
				break;
			case 100010:
				t = Constants.TOOLS_GONGSUO;
				break;
			case 100011:
				t = Constants.TOOLS_TAIERFAYUTU;
				break;
			case 100012:
				t = Constants.TOOLS_TAIERFAYUPINGCE;
				break;
			case 100013:
				t = Constants.TOOLS_DUXINGJILU;
				break;
			case 100014:
				t = Constants.TOOLS_ZUOYUEZI;
				break;
			case 100015:
				t = Constants.TOOLS_TAIDONG;
				break;
			case 100016:
				t = Constants.TOOLS_YUNQIJISUANQI;
				break;
			case 100017:
				t = Constants.TOOLS_SHENGNANSHENGNV;
				break;
			case 100018:
				t = Constants.TOOLS_TANGSHAICHA;
				break;
			case 100019:
				t = Constants.TOOLS_TAIMENG;
				break;
			case 100020:
				t = Constants.TOOLS_RENGNIAOBU;
				break;
			case 100021:
				t = Constants.TOOLS_CHANJIANDANGAN;
				break;
			case 100022:
				t = Constants.TOOLS_YUNMATUCAO;
				break;
			case 100023:
				t = Constants.TOOLS_YUNMAKANKAN;
				break;
			default:
				break;
			}
			if (t != null) {
				if (i < length) {
					t = new Tools(t.getId(), t.getResourse(), 0, t.getDetail());
				}
				tools[i] = t;
			}else {
				Log.e(TAG, "tools_error---id>"+id);
			}
		}
		return tools;
	}

	/**
	 * Builds the final seven-item list: promoted tools from TopNewUtil go first, then the given
	 * tools in their order. Each promotion is copied, so its drawable can be swapped for the
	 * highlighted one without touching the shared constant.
	 */
	private ArrayList<Tools> addTopUtil(Tools[] tools) {
		ArrayList<TopNewUtil> arrayList = TopNewUtil.getTopUtil();
		ArrayList<Tools> tempArrayList = new ArrayList<Tools>();
		ArrayList<Tools> topArray = new ArrayList<Tools>();
		for (int i = 0; i < tools.length; i++) {
			tempArrayList.add(tools[i]);
		}
		for (int i = 0; i < arrayList.size(); i++) {
			TopNewUtil u = arrayList.get(i);
			Tools t = new Tools(u.getTools().getId(), u.getTools().getResourse(), u.getTools().getVisible(),
					u.getTools().getDetail());
			int id = t.getId();
			if (id == 100013) {
				t.setResourse(R.drawable.new_duxingjilu_btn);
				// A promotion for id 100013, 100021, 100022 or 100023 lasts timeDuration
				// milliseconds from that tool's stored first-shown time. Once that much time has
				// passed it is skipped with continue, and the tool keeps its normal slot.
				long sinceFirstShown = System.currentTimeMillis() - UiConfig.getTopDxjlFirstTime();
				long timeDuration = u.getTimeDuration();
				if (sinceFirstShown >= timeDuration) {
					continue;
				}else {
					topArray.add(t);
				}
			}
			if (id == 100021) {
				t.setResourse(R.drawable.new_chanjiandangan_btn);
				long sinceFirstShown = System.currentTimeMillis() - UiConfig.getTopCjdaFirstTime();
				long timeDuration = u.getTimeDuration();
				if (sinceFirstShown >= timeDuration) {
					continue;
				}else {
					topArray.add(t);
				}
			}
			if (id == 100022) {
				t.setResourse(R.drawable.ymtc_new_btn);
				long sinceFirstShown = System.currentTimeMillis() - UiConfig.getTopYmtcFirstTime();
				long timeDuration = u.getTimeDuration();
				if (sinceFirstShown >= timeDuration) {
					continue;
				}else {
					topArray.add(t);
				}
			}
			if (id == 100023) {
				t.setResourse(R.drawable.ymkk_new_btn);
				long sinceFirstShown = System.currentTimeMillis() - UiConfig.getTopYmkkFirstTime();
				long timeDuration = u.getTimeDuration();
				if (sinceFirstShown >= timeDuration) {
					continue;
				}else {
					topArray.add(t);
				}
			}
			
			// Drops the given tool with the same id from the fill list so it does not appear
			// twice. Removal matches the same Tools objects that were copied into the list.
			for (int j = 0; j < tools.length; j++) {
				int oldId = tools[j].getId();
				if (id == oldId) {
					tempArrayList.remove(tools[j]);
				}
			}
		}
		int item = 0;
		// Tops the list up to seven from the remaining tools. One active promotion already in the
		// bar gives that promotion plus the other six. If it was not in the bar, only the first
		// six of the seven given tools fit.
		for (int i = topArray.size();i < 7 ; i++) {
			topArray.add(tempArrayList.get(item++));
		}
		return topArray;
	}

	/**
	 * Writes the seven entries to the slots. setType stores each tool id on its slot, so clicks
	 * can be routed by toolsClick.
	 */
	private void initTools(Tools[] tools) {
		ArrayList<Tools> arrayList = addTopUtil(tools);
		if (arrayList != null) {
			main_tool_1_iv.setImageResource(arrayList.get(0).getResourse());
			main_tool_1_iv.setTipVisibility(arrayList.get(0).getVisible());
			main_tool_1_iv.setType(arrayList.get(0).getId());
			main_tool_1_tv.setText(arrayList.get(0).getDetail());

			main_tool_2_iv.setImageResource(arrayList.get(1).getResourse());
			main_tool_2_iv.setTipVisibility(arrayList.get(1).getVisible());
			main_tool_2_iv.setType(arrayList.get(1).getId());
			main_tool_2_tv.setText(arrayList.get(1).getDetail());

			main_tool_3_iv.setImageResource(arrayList.get(2).getResourse());
			main_tool_3_iv.setTipVisibility(arrayList.get(2).getVisible());
			main_tool_3_iv.setType(arrayList.get(2).getId());
			main_tool_3_tv.setText(arrayList.get(2).getDetail());

			main_tool_4_iv.setImageResource(arrayList.get(3).getResourse());
			main_tool_4_iv.setTipVisibility(arrayList.get(3).getVisible());
			main_tool_4_iv.setType(arrayList.get(3).getId());
			main_tool_4_tv.setText(arrayList.get(3).getDetail());

			main_tool_5_iv.setImageResource(arrayList.get(4).getResourse());
			main_tool_5_iv.setTipVisibility(arrayList.get(4).getVisible());
			main_tool_5_iv.setType(arrayList.get(4).getId());
			main_tool_5_tv.setText(arrayList.get(4).getDetail());

			main_tool_6_iv.setImageResource(arrayList.get(5).getResourse());
			main_tool_6_iv.setTipVisibility(arrayList.get(5).getVisible());
			main_tool_6_iv.setType(arrayList.get(5).getId());
			main_tool_6_tv.setText(arrayList.get(5).getDetail());

			main_tool_7_iv.setImageResource(arrayList.get(6).getResourse());
			main_tool_7_iv.setTipVisibility(arrayList.get(6).getVisible());
			main_tool_7_iv.setType(arrayList.get(6).getId());
			main_tool_7_tv.setText(arrayList.get(6).getDetail());
		}
	}

	/**
	 * 工具条
	 * 
	 * @param type
	 */
	private void toolsClick(int type) {
		// Opens the screen for a tool id: some ids open their own activity, others open
		// WebViewActivity with an action naming the tool. Ids without a case do nothing.
		Intent it = new Intent();
		switch (type) {
		case 100001:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOLS_TOOL_HCG");
			startActivity(it);
			break;
		case 100002:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNTONG");
			startActivity(it);
			break;
		case 100003:
			it.setClass(this, YmrjMainActivity.class);
			startActivity(it);
			break;
		case 100004:
			it.setClass(this, DcbMainActivity.class);
			startActivity(it);
			break;
		case 100005:
			it.setClass(this, CjrlMainActivity.class);
			startActivity(it);
			break;
		case 100007:
			it.setClass(this, BncMainActivity.class);
			startActivity(it);
			break;
		case 100010:
			it.setClass(this, GsMainActivity.class);
			startActivity(it);
			break;
		case 100013:
			it.setClass(this, DxjlMainActivity.class);
			startActivity(it);
			break;
		case 100014:
			it.setClass(this, ZyzMainActivity.class);
			startActivity(it);
			break;
		case 100015:
			it.setClass(this, TdMainActivity.class);
			startActivity(it);
			break;
		case 100019:
			it.setClass(this, TmjmMainActivity.class);
			startActivity(it);
			break;
		case 100006:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERTIZHONG");
			startActivity(it);
			break;
		case 100009:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQITIZHONG");
			startActivity(it);
			break;
		case 100011:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUTU");
			// Only the growth-picture page gets the week of the day being shown.
			it.putExtra("week", week);
			startActivity(it);
			break;
		case 100017:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_MEASURE_SHENGNANSHENGNV");
			startActivity(it);
			break;
		case 100018:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_MEASURE_TANGSHAICHA");
			startActivity(it);
			break;
		case 100008:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_BCHAODAN");
			startActivity(it);
			break;
		case 100021:
			it.setClass(this, CjdaMainActivity.class);
			startActivity(it);
			break;
		case 100022:
			it.setClass(this, YmtcBindActivity.class);
			startActivity(it);
			break;
		case 100012:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUPINGCE");
			startActivity(it);
			break;
		case 100016:
			it.setClass(this, WebViewActivity.class);
			it.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQIJISUANQI");
			startActivity(it);
			break;
		case 100023:
			it.setClass(this, YmkkMainActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes clicks from the settings button, the badge, the two date buttons and the eight tool
	 * layouts.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_settings_ib:
				startActivity(new Intent(MainActivity.this,
						SettingsActivity.class));
				break;

			case R.id.main_nuanxin_tv:
				// Stores the open time in seconds so the next getWTC counts only items published
				// after it, and clears the badge at once.
				UiConfig.setLastWTCTime(System.currentTimeMillis() / 1000);
				main_nuanxin_tv
						.setBackgroundResource(R.drawable.nuanxinshike_icon);
				main_nuanxin_tv.setText("");
				startActivity(new Intent(MainActivity.this,
						WarmTimeActivity.class));
				break;

			case R.id.main_date_prior_ib:
				// Stepping back stops on the first day. The check uses equality, so it relies on
				// time and firstDateL being whole days apart. Moving earlier than today re-enables
				// the forward button, which may have been disabled.
				if (time == firstDateL) {
					v.setEnabled(false);
				} else {
					// 天数减1
					time -= CommonUtil.dayTimeInMillis;
					setValuse(time);

					if (time < todayTime) {
						main_date_posterior_ib.setEnabled(true);
					}
					if (time == firstDateL) {
						v.setEnabled(false);
					}
				}
				break;

			case R.id.main_date_posterior_ib:
				// today < dueDate
				if (todayTime < dueDateL) {
					if (time == dueDateL) {
						v.setEnabled(false);
					} else {
						// 天数加1
						time += CommonUtil.dayTimeInMillis;
						setValuse(time);
						if (time > firstDateL) {
							main_date_prior_ib.setEnabled(true);
						}
						if (time == dueDateL) {
							v.setEnabled(false);
						}
					}
					// today >= dueDate
				} else if (todayTime >= dueDateL) {
					if (time < todayTime) {
						// 天数加1
						time += CommonUtil.dayTimeInMillis;
						setValuse(time);
						if (time > firstDateL) {
							main_date_prior_ib.setEnabled(true);
						}
						if (time == todayTime) {
							v.setEnabled(false);
						}
					} else {
						v.setEnabled(false);
					}
				}
				break;

			case R.id.main_tool_1_ly:
				MainActivity.this.toolsClick(main_tool_1_iv.getType());
				break;

			case R.id.main_tool_2_ly:
				MainActivity.this.toolsClick(main_tool_2_iv.getType());
				break;

			case R.id.main_tool_3_ly:
				MainActivity.this.toolsClick(main_tool_3_iv.getType());
				break;

			case R.id.main_tool_4_ly:
				MainActivity.this.toolsClick(main_tool_4_iv.getType());
				break;

			case R.id.main_tool_5_ly:
				MainActivity.this.toolsClick(main_tool_5_iv.getType());
				break;

			case R.id.main_tool_6_ly:
				MainActivity.this.toolsClick(main_tool_6_iv.getType());
				break;

			case R.id.main_tool_7_ly:
				MainActivity.this.toolsClick(main_tool_7_iv.getType());
				break;

			case R.id.main_tool_8_ly:
				startActivity(new Intent(MainActivity.this,
						AssistantsActivity.class));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * umeng: on pause
	 */
	@Override
	public void onPause() {
		// Paired with MobclickAgent.onResume so Umeng can measure time spent on this screen.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * umeng: 统计时长
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Each return to the screen refetches the message count and jumps back to today, rereading
		// the due date through setValuse. Both date buttons are re-enabled, because their limits
		// are checked again on the next press.
		getCount();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		time = calendar.getTimeInMillis();
		setValuse(time);
		main_date_prior_ib.setEnabled(true);
		main_date_posterior_ib.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
