/*
 * Shows the settings screen as six rows (account, due date, about, update check, feedback and an
 * ad wall) plus a back button, all sharing one click listener that dispatches on the clicked
 * view's id. onCreate registers the WeChat API and then builds the rows in initViews. onResume
 * re-reads the due date and the login state from UiConfig, so the detail texts stay current after
 * returning from the screens the rows open. The login state counts as present only when both the
 * stored WeChat token and the user name are non-empty, and the same test decides, on click,
 * between the bind screen and the account screen.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CheckUpdateAsyncTask;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.qihoo.gamead.QihooAdAgent;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class SettingsActivity extends Activity {
    /**
     * One listener instance serves every row and the back button; onClick tells them apart by view
     * id.
     */
    private MyClickListener listener;
    private View mAccountSetting;
    private View mDueDateSetting;
    private View mAboutSetting;
    private View mCheckUpdateSetting;
    private View mFeedBackSetting;
    private View mAdSetting;
    
    /**
     * Created and registered in onCreate; nothing else in this class reads it afterwards.
     */
    private IWXAPI mWeiXinAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        // Creates the WeChat handle bound to this activity and registers the app id with it before
        // any rows are built.
        mWeiXinAPI = WXAPIFactory.createWXAPI(SettingsActivity.this, "YOUR_WECHAT_APP_ID", false);
        mWeiXinAPI.registerApp("YOUR_WECHAT_APP_ID");

        initViews();
    }

    /**
     * Reads the versionName of this app's own package from the PackageManager. Any exception
     * during the lookup is printed, and a fixed fallback text is returned instead. The
     * check-update row prefixes the result with V, so versionName 2.1 shows as V2.1.
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "无版本信息";
        }
        return version;
    }

    private void initViews() {
        listener = new MyClickListener();
        
        findViewById(R.id.settings_back_ib).setOnClickListener(listener);

        // The account row's icon sits under account_badget rather than settings_icon as in the
        // other rows; its detail text is filled in onResume, not here.
        mAccountSetting = findViewById(R.id.settings_item_account);
        ((ImageView)mAccountSetting.findViewById(R.id.account_badget)).setImageResource(R.drawable.settings_account);
        ((TextView) mAccountSetting.findViewById(R.id.settings_name)).setText(R.string.settings_account_tv);
        mAccountSetting.setOnClickListener(listener);
        
        mDueDateSetting = findViewById(R.id.settings_item_duedate);
        ((ImageView)mDueDateSetting.findViewById(R.id.settings_icon)).setImageResource(R.drawable.duedate_iv);
        ((TextView) mDueDateSetting.findViewById(R.id.settings_name)).setText(R.string.settings_duedate_tv);
        TextView detailInfo = ((TextView) mDueDateSetting.findViewById(R.id.settings_detail));
        String dueDate = UiConfig.getDueDate();
        // An empty due date from UiConfig is shown as the duedate_error text instead; onResume
        // repeats this, so a date set in the due-date screen appears on return.
        if(dueDate.equals("")) {
            dueDate = getString(R.string.duedate_error);
        }
        detailInfo.setText(dueDate);
        mDueDateSetting.setOnClickListener(listener);
        
        mAboutSetting = findViewById(R.id.settings_item_about);
        ((ImageView)mAboutSetting.findViewById(R.id.settings_icon)).setImageResource(R.drawable.about_iv);
        ((TextView) mAboutSetting.findViewById(R.id.settings_name)).setText(R.string.settings_about_us_tv);
        mAboutSetting.setOnClickListener(listener);
        
        mCheckUpdateSetting = findViewById(R.id.settings_item_checkupdate);
        ((ImageView)mCheckUpdateSetting.findViewById(R.id.settings_icon)).setImageResource(R.drawable.check_update_iv);
        ((TextView) mCheckUpdateSetting.findViewById(R.id.settings_name)).setText(R.string.settings_checkupdate_tv);
        // Shown in the update row's detail, so the user sees the installed version before starting
        // a check.
        String verson = getVersion();
        TextView detailInfo1 = (TextView) mCheckUpdateSetting.findViewById(R.id.settings_detail);
        detailInfo1.setText("V"+verson);
        mCheckUpdateSetting.setOnClickListener(listener);

        mFeedBackSetting = findViewById(R.id.settings_item_feedback);
        ((ImageView)mFeedBackSetting.findViewById(R.id.settings_icon)).setImageResource(R.drawable.feedback_iv);
        ((TextView) mFeedBackSetting.findViewById(R.id.settings_name)).setText(R.string.settings_feedback_tv);
        mFeedBackSetting.setOnClickListener(listener);
        
        mAdSetting = findViewById(R.id.settings_item_360ad);
        ((ImageView)mAdSetting.findViewById(R.id.settings_icon)).setImageResource(R.drawable.rating_iv);
        ((TextView) mAdSetting.findViewById(R.id.settings_name)).setText(R.string.settings_360ad);
        mAdSetting.setOnClickListener(listener);
    }

    /**
     * Dispatches every click on this screen by view id; ids not listed fall through to default and
     * do nothing.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.settings_back_ib: {
                onBackPressed();
                break;
            }
            case R.id.settings_item_duedate: {
                Intent intent = new Intent(); 
                // The channel check picks which due-date editor opens; both variants receive the
                // same action string.
                if(CommonUtil.isXiaoMiChannel(SettingsActivity.this)){
                    intent.setClass(SettingsActivity.this, SettingDuedateETActivity.class);
                }else{
                    intent.setClass(SettingsActivity.this, SettingDuedateActivity.class);
                }
                intent.setAction("com.selvebex.pregnantassistant.ACTION_NORMAL_SETTINGDUEDATE");
                startActivity(intent);
                break;
             }
            case R.id.settings_item_account:{
                // An empty token or an empty user name counts as logged out, and the bind screen
                // opens with UserAccountActivity's class name under login_jump; otherwise the
                // account screen opens directly.
                if(TextUtils.isEmpty(UiConfig.getYmtcWxToken()) || TextUtils.isEmpty(UiConfig.getWechartLoginUserName())) {
                    Intent intent = new Intent(SettingsActivity.this,YmtcBindActivity.class);
                    intent.putExtra("login_jump", UserAccountActivity.class.getName());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(); 
                    intent.setClass(SettingsActivity.this, UserAccountActivity.class);
                    startActivity(intent);
                }
                
                break;
             }
            case R.id.settings_item_about:{
               Intent intent = new Intent(SettingsActivity.this,SettingAboutActivity.class);
                startActivity(intent);
                break;
             }
            case R.id.settings_item_checkupdate: {
                // Runs the update check with the application context; the two overrides report the
                // result, opening the new-version dialog when a version is found and otherwise
                // showing a toast.
                CheckUpdateAsyncTask checkTask = new CheckUpdateAsyncTask(SettingsActivity.this.getApplicationContext(), false) {

                    @Override
                    protected void onNewVersionDetected() {
                        Intent intent = new Intent(SettingsActivity.this, NewVersionDialogActivity.class);
                        // mVersion and mDownloadUrl are fields inherited from
                        // CheckUpdateAsyncTask, passed on as extras to the dialog activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("version", mVersion);
                        intent.putExtra("download_url", mDownloadUrl);
                        SettingsActivity.this.startActivity(intent);
                    }

                    @Override
                    protected void onNoNewVersionDetected() {
                        ToastUtils.showMytoast(SettingsActivity.this.getApplicationContext(), "当前版本已为最新版本");
                    }

                };
                checkTask.execute();

                break;
            }
            case R.id.settings_item_feedback: {
                // Hands over to the Umeng feedback screen; nothing comes back to this activity.
                FeedbackAgent agent = new FeedbackAgent(SettingsActivity.this);
                agent.startFeedbackActivity();
                
                break;
            }
            case R.id.settings_item_360ad:
                // The wall mode is set before loadAd so that the load uses it.
                QihooAdAgent.setADWallMode(1);
                QihooAdAgent.loadAd(SettingsActivity.this);
                
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-in/left-out slide as this screen closes.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);

        // Same empty-date fallback as in initViews, refreshed on every resume.
        TextView detailInfo = ((TextView) mDueDateSetting.findViewById(R.id.settings_detail));
        String dueDate = UiConfig.getDueDate();
        if(dueDate.equals("")) {
            dueDate = getString(R.string.duedate_error);
        }
        detailInfo.setText(dueDate);
        
        // The account detail shows the stored WeChat user name only when both it and the token are
        // non-empty; after UserAccountActivity's logout clears both, it falls back to the
        // not-logged-in text.
        TextView detailInfo1 = ((TextView) mAccountSetting.findViewById(R.id.settings_detail));
        String name = "";
        if(TextUtils.isEmpty(UiConfig.getYmtcWxToken())||TextUtils.isEmpty(UiConfig.getWechartLoginUserName())){
            name = getResources().getString(R.string.settings_account_not_login_tv);
        }else{
            name = UiConfig.getWechartLoginUserName();
        }
        detailInfo1.setText(name);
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
