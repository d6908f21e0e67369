/*
 * Provides a WeChat sign-in screen for the forum feature. If a WeChat token is already stored, it
 * goes straight to the main forum activity. Otherwise it registers a WeChat API handle and shows a
 * bind button, which sends an authorization request with the userinfo scope only if WeChat is
 * installed. On each resume it re-reads the stored token, and once the token is non-empty it
 * forwards to the main forum activity or the account activity, chosen by the login_jump extra,
 * then closes itself.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.TitleView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class YmtcBindActivity extends Activity {
    /**
     * Intent extra holding a fully qualified activity class name: a missing value or the main
     * forum class name selects forum styling and destination, and any other value selects settings
     * styling and the account activity.
     */
    public static final String YMTC_BIND_EXTRA_LOGIN_JUMP = "login_jump";
    private static final int YMTC_BIND_WECHART_REQUEST = 1;
    /**
     * Only created in the no-token branch of onCreate, which is also the only path that attaches
     * the bind listener calling sendReq on it.
     */
    private IWXAPI api;
    private TitleView mTitleView;
    private ImageView mDiscriptionView;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ymtc_login);
        initDialog();
        // A non-empty token means the account is already bound, so the views are never built and
        // this activity finishes at once.
        if (!TextUtils.isEmpty(UiConfig.getYmtcWxToken())) {
            startActivity(new Intent(this, YmtcMainActivity.class));
            finish();
        } else {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            api.registerApp("YOUR_WECHAT_APP_ID");
            initViews();
        }
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在发布秘密中，请稍后！");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }


    private void initViews() {
        mTitleView = (TitleView) findViewById(R.id.login_title);
        mDiscriptionView = (ImageView) findViewById(R.id.login_description);
        // The comparison ignores case; for example, null or the main forum class name gives white
        // title text, the back button and the secret description image.
        String jumpClass = getIntent().getStringExtra(YMTC_BIND_EXTRA_LOGIN_JUMP);
        if (jumpClass == null || jumpClass.equalsIgnoreCase(YmtcMainActivity.class.getName())) {
            mTitleView.updateUI(getResources().getColor(R.color.white),
                    getResources().getColor(R.color.title_bg_color));
            mTitleView.setDeviderVisibility(View.GONE);
            mTitleView.setTitle(getResources().getString(R.string.assistants_ymtc_tv));
            mTitleView.updateLeftButton(R.drawable.back_btn, mOnBackClick);
            mDiscriptionView
                    .setImageResource(R.drawable.account_login_description_secret);
        } else {
            mTitleView.updateUI(getResources().getColor(R.color.title_light_text_color),
                    getResources().getColor(R.color.activity_bg_color));
            mTitleView.setDeviderVisibility(View.GONE);
            mTitleView.setTitle(getResources().getString(R.string.settings_account_tv));
            mTitleView.updateLeftButton(R.drawable.setting_back_btn, mOnBackClick);
            mDiscriptionView
                    .setImageResource(R.drawable.account_login_description_settings);
        }
        findViewById(R.id.ymtc_bind_btn).setOnClickListener(mOnBindClick);
    }

    private View.OnClickListener mOnBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    private View.OnClickListener mOnBindClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The request goes out only when the WeChat package is found among installed packages;
            // otherwise a toast asks the user to install it.
            boolean is = isAvilible(getApplicationContext(), "com.tencent.mm");//方法在下面
            if (is) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            } else {
                ToastUtils.showMytoast(getApplicationContext(),
                        "请安装微信后再使用微信登陆！");
            }
        }
    };

    /*

         * 判断app是否安装

         */

    private boolean isAvilible(Context context, String packageName) {

        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager

        // Flag 0 asks for basic package info only; every package name is copied out so the final
        // check is a plain string match, false when the list is null or lacks the name.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

        // 从pinfo中将包名字逐一取出，压入pName list中

        if (pinfo != null) {

            for (int i = 0; i < pinfo.size(); i++) {

                String pn = pinfo.get(i).packageName;

                pName.add(pn);

            }

        }

        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE

    }

    public void onBackPressed() {

        setResult(10823);
        super.onBackPressed();
        finish();

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Checked on every resume, so a token that became non-empty while this screen was hidden
        // triggers an immediate forward, using the same login_jump rule as initViews.
        if (!TextUtils.isEmpty(UiConfig.getYmtcWxToken())) {
            String jumpClass = getIntent().getStringExtra(YMTC_BIND_EXTRA_LOGIN_JUMP);
            if (jumpClass == null || jumpClass.equalsIgnoreCase(YmtcMainActivity.class.getName())) {
                startActivity(new Intent(this, YmtcMainActivity.class));
            } else {
                startActivity(new Intent(this, UserAccountActivity.class));
            }
            finish();
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created in onCreate before either branch, so it is never null here.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
