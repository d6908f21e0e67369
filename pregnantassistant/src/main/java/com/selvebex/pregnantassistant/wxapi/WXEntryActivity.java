package com.selvebex.pregnantassistant.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat's answers to the app (sign-in, share) arrive here. A sign-in for the forum (state of
 * YmtcBindActivity's request) has its code turned into the forum token and the user name by the server;
 * the app's own sign-in (state LoginSetupActivity.STATE_APP_LOGIN) goes on in LoginSetupActivity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** state of the forum bind's SendAuth request (YmtcBindActivity). */
	public static final String STATE_YMTC_BIND = "wechat_sdk_demo_test";

	private IWXAPI api;

	public static String getWxAppId(Context context) {
		return "YOUR_WECHAT_APP_ID";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getWxAppId(this), false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && LoginSetupActivity.STATE_APP_LOGIN.equals(((SendAuth.Resp) resp).state)) {
			// the app's own sign-in (LoginSetupActivity): a refused one goes on without a code
			LoginSetupActivity.loginWithWxCode(this,
					resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null);
			finish();
		} else if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
				&& STATE_YMTC_BIND.equals(((SendAuth.Resp) resp).state)) {
			new YmtcLoginAsyncTask().execute(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	/** Exchanges the code for the forum token and the WeChat user name. */
	class YmtcLoginAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("code", params[0]));
			return HttpUtils.httpPost("https://api.mamaforum.example/lightforum/wx_login", values, WXEntryActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!CommonUtil.handleYmtcResult(result).isError()) {
				try {
					JSONObject obj = new JSONObject(result);
					UiConfig.setWechartLoginUserName(obj.optString("nickname"));
					UiConfig.setYmtcWxToken(obj.optString("oauth_token"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}
}
