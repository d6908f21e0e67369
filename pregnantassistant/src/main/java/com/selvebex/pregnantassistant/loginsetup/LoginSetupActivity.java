/*
 * Drives one screen through a sign-in panel and a setup panel, and the launch action decides the
 * flow. ACTION_SETUP_ONLY_WITH_UPGRADE opens straight on setup. Any other action, or none, starts
 * at sign-in. After sign-in or skip, ACTION_LOGIN_ONLY closes the screen and every other flow
 * moves on to setup. The activity never calls the server itself. It sends the WeChat request and
 * waits for the broadcast that the static loginWithWxCode sends, through a receiver it registers
 * in onCreate and unregisters in onDestroy. The sign-in result and a skip in login-only mode both
 * carry the extras built by pageResult.
 */
package com.selvebex.pregnantassistant.loginsetup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.SettingDuedateActivity;
import com.selvebex.pregnantassistant.mainmenu.MainMenuActivity;
import com.selvebex.pregnantassistant.owaction.OWConstants;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup and sign-in. Setup picks the mode: pregnant (mode 1, the due date is then set on
 * SettingDuedateActivity, which goes on to the home) or baby born (mode 2, birthday and gender, then the
 * main menu). Sign-in goes through WeChat: the answer comes to WXEntryActivity, which hands the code to
 * {@link #loginWithWxCode(Context, String)}; the app's server turns it into the app account and the
 * result is broadcast as OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS or ..._FAILED.
 */
public class LoginSetupActivity extends Activity implements View.OnClickListener {

	/**
	 * Launch actions matched against the intent's action. ACTION_SETUP_WITH_LOGIN is not tested
	 * anywhere here, so it takes the same default path as any unmatched action: sign-in first,
	 * then setup.
	 */
	public static final String ACTION_SETUP_WITH_LOGIN = "com.selvebex.pregnantassistant.loginsetup.ACTION_SETUP_WITH_LOGIN";
	public static final String ACTION_SETUP_ONLY_WITH_UPGRADE = "com.selvebex.pregnantassistant.loginsetup.ACTION_SETUP_ONLY_WITH_UPGRADE";
	public static final String ACTION_LOGIN_ONLY = "com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY";

	/** state of the app sign-in's SendAuth request; WXEntryActivity routes its answer here. */
	public static final String STATE_APP_LOGIN = "app_login";

	/** Turns a WeChat code into the app account: {"addingId", "addingToken"}. */
	private static final String URL_WX_LOGIN = "https://api.app.example/adco/v3/wxLogin";

	/**
	 * The launch intent's action, which may be null. It is only ever the argument of a constant's
	 * equals, so null simply matches no flow.
	 */
	private String action;

	/**
	 * Only one of the login and mode panels is visible at a time, switched by onCreate and
	 * showSetup. The born panel is only ever made visible, by the born button.
	 */
	private View mLoginLayout, mModeLayout, mBornLayout;

	private DatePicker mBirthdayPicker;

	private RadioGroup mGenderGroup;

	/**
	 * Runs on the main thread for both login broadcasts. A failure only shows a toast and keeps
	 * the current panel, so the user can try WeChat again or skip.
	 */
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS.equals(intent.getAction())) {
				if (ACTION_LOGIN_ONLY.equals(action)) {
					finish();
				} else {
					showSetup();
				}
			} else {
				ToastUtils.showMytoast(LoginSetupActivity.this, getString(R.string.login_setup_failed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_setup);
		// Read before the receiver is registered, because onReceive and onClick both branch on it.
		action = getIntent().getAction();

		mLoginLayout = findViewById(R.id.login_setup_login_ly);
		mModeLayout = findViewById(R.id.login_setup_mode_ly);
		mBornLayout = findViewById(R.id.login_setup_born_ly);
		mBirthdayPicker = (DatePicker) findViewById(R.id.login_setup_birthday_dp);
		// Keeps the baby's birthday from being set in the future.
		mBirthdayPicker.setMaxDate(System.currentTimeMillis());
		mGenderGroup = (RadioGroup) findViewById(R.id.login_setup_gender_rg);
		findViewById(R.id.login_setup_wx_btn).setOnClickListener(this);
		findViewById(R.id.login_setup_skip_btn).setOnClickListener(this);
		findViewById(R.id.login_setup_pregnant_btn).setOnClickListener(this);
		findViewById(R.id.login_setup_born_btn).setOnClickListener(this);
		findViewById(R.id.login_setup_born_confirm_btn).setOnClickListener(this);

		// The optional "login_description" extra replaces the panel's text. If it is missing or
		// empty, the layout's own text stays.
		String description = getIntent().getStringExtra("login_description");
		if (!TextUtils.isEmpty(description)) {
			((TextView) findViewById(R.id.login_setup_description_tv)).setText(description);
		}

		IntentFilter filter = new IntentFilter(OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS);
		filter.addAction(OWConstants.BROADCAST_ACTION_LOGIN_FAILED);
		// Not exported, so only broadcasts from inside the app arrive. loginWithWxCode also
		// restricts its broadcast to this package.
		registerReceiver(mLoginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

		if (ACTION_SETUP_ONLY_WITH_UPGRADE.equals(action)) {
			showSetup();
		} else {
			mLoginLayout.setVisibility(View.VISIBLE);
			mModeLayout.setVisibility(View.GONE);
		}
	}

	private void showSetup() {
		mLoginLayout.setVisibility(View.GONE);
		mModeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_setup_wx_btn:
			// The app is registered with WeChat before the request is sent. The answer does not
			// come back to this method; it returns later through mLoginReceiver.
			IWXAPI api = WXAPIFactory.createWXAPI(this, WXEntryActivity.getWxAppId(this), true);
			api.registerApp(WXEntryActivity.getWxAppId(this));
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = STATE_APP_LOGIN;
			api.sendReq(req);
			break;
		case R.id.login_setup_skip_btn:
			if (ACTION_LOGIN_ONLY.equals(action)) {
				// Skipping a login-only request still answers the page that asked for it, with
				// loginResult false, before the screen closes.
				sendBroadcast(pageResult(new Intent(OWConstants.BROADCAST_ACTION_LOGIN_FAILED), false).setPackage(getPackageName()));
				finish();
			} else {
				showSetup();
			}
			break;
		case R.id.login_setup_pregnant_btn:
			// Pregnant mode stores mode 1 and the install time, then hands the first due-date
			// setting to SettingDuedateActivity. This screen finishes so back does not return to
			// it.
			UserConfig.getUserData().setMode(1);
			UiConfig.setInstallTime(System.currentTimeMillis());
			Intent duedate = new Intent(this, SettingDuedateActivity.class);
			duedate.setAction("com.selvebex.pregnantassistant.ACTION_FIRST_SETTINGDUEDATE");
			startActivity(duedate);
			finish();
			break;
		case R.id.login_setup_born_btn:
			mBornLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.login_setup_born_confirm_btn:
			// -1 means no radio button is checked. Confirming stops there with a toast and saves
			// nothing.
			int checked = mGenderGroup.getCheckedRadioButtonId();
			if (checked == -1) {
				ToastUtils.showMytoast(this, getString(R.string.login_setup_gender_empty));
				return;
			}
			UserConfig.UserData user = UserConfig.getUserData();
			user.setMode(2);
			// The boy button stores 1, and any other checked button stores 2.
			user.setGenderBaby(checked == R.id.login_setup_boy_rb ? 1 : 2);
			// DatePicker months count from 0, so January (index 0) is written as 01. The format
			// gives a four-digit year and two-digit month and day, separated by hyphens.
			user.setBirthDayBabyString(String.format("%04d-%02d-%02d", mBirthdayPicker.getYear(),
					mBirthdayPicker.getMonth() + 1, mBirthdayPicker.getDayOfMonth()));
			UiConfig.setInstallTime(System.currentTimeMillis());
			startActivity(new Intent(this, MainMenuActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in onCreate. Without it the destroyed activity's receiver
		// would stay registered.
		unregisterReceiver(mLoginReceiver);
	}

	/**
	 * Signs in to the app with the code of a WeChat sign-in (null when WeChat refused it): stores the app
	 * account the server gives for it and broadcasts the result.
	 */
	public static void loginWithWxCode(Context context, final String code) {
		// The application context outlives this activity, so the request and the broadcast still
		// work if the screen closes before the server answers.
		final Context appContext = context.getApplicationContext();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// A null or empty code (WeChat refused) reports failure without any request.
				if (TextUtils.isEmpty(code)) {
					return false;
				}
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("code", code));
				// If the reply is null or not JSON, the JSONObject constructor throws and the
				// catch reports failure.
				String reply = HttpUtils.httpPost(URL_WX_LOGIN, values, appContext);
				try {
					JSONObject account = new JSONObject(reply);
					// optString gives "" for a missing token, which counts as failure. A missing
					// or non-numeric addingId makes getLong throw, so nothing is stored unless
					// both values are present.
					String token = account.optString("addingToken");
					if (TextUtils.isEmpty(token)) {
						return false;
					}
					UserConfig.getUserData().setAddingAccount(account.getLong("addingId"), token);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// Runs on the main thread after the request. The action is chosen by ok, and
				// setPackage keeps the broadcast inside the app.
				appContext.sendBroadcast(pageResult(new Intent(ok ? OWConstants.BROADCAST_ACTION_LOGIN_SUCCESS
						: OWConstants.BROADCAST_ACTION_LOGIN_FAILED), ok).setPackage(appContext.getPackageName()));
			}
		}.execute();
	}

	/** The result as the page that asked for the sign-in (OWLoginAction) takes it: its loginResult, then that action. */
	private static Intent pageResult(Intent intent, boolean ok) {
		// ok is spliced into the percent-encoded putPage value as the text true or false.
		// performActivity names OW_ACTION_LOGIN_RESULT, and both are OW_SCHEME URIs.
		return intent.putExtra("putPage", OWConstants.OW_SCHEME + "://putPage?value=%7B%22loginResult%22%3A%22" + ok + "%22%7D&callback=null")
				.putExtra("performActivity", OWConstants.OW_SCHEME + "://performActivity?name=" + OWConstants.OW_ACTION_LOGIN_RESULT);
	}
}
