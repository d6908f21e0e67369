/*
 * Entry splash screen: initializes the 360 ad agent with push disabled, sends users for whom
 * UiConfig.isFirstShowSplash is false to FirstEntryActivity, and stamps first-use times in
 * UiConfig. It then fills a ViewPager with four SplashFragment pages. The last page is of type
 * SPLASH_TYPE_LAST and takes a drawable background instead of a color. Back presses go through
 * exitApp, which needs two presses within two seconds to close.
 */
package com.selvebex.pregnantassistant.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.MyFragmentPagerAdapter;
import com.selvebex.pregnantassistant.views.SplashFragment;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends FragmentActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means none yet, so
     * the first press shows it.
     */
    long exitTime=0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QihooAdAgent.init(SplashActivity.this);
        QihooAdAgent.disablePush(SplashActivity.this);
        
        setContentView(R.layout.splash_activity);
        
        if(!UiConfig.isFirstShowSplash()){
            Intent intent = new Intent(SplashActivity.this,FirstEntryActivity.class);
            startActivity(intent);
            finish();
        }else{
            // Stored in seconds, unlike the first-time values below, which are in milliseconds.
            UiConfig.setLastWTCTime(System.currentTimeMillis()/1000);
        }
        // Each first-time value is written only while it is still 0, so later launches keep the
        // original timestamp.
        if(UiConfig.getTopCjdaFirstTime() == 0){
            UiConfig.setTopCjdaFirstTime(System.currentTimeMillis());
        }
        if(UiConfig.getTopYmtcFirstTime() == 0){
            UiConfig.setTopYmtcFirstTime(System.currentTimeMillis());
        }
        if(UiConfig.getTopYmkkFirstTime() ==0){
            UiConfig.setTopYmkkFirstTime(System.currentTimeMillis());
        }

        ViewPager viewPager = (ViewPager)findViewById(R.id.splash_viewpager);
        
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // Each normal page gets a top image, a solid background color and a bottom image.
        fragments.add(SplashFragment.newInstance(R.drawable.splash_1_top, Color.parseColor("#FF5777"), R.drawable.splash_1_bottom, SplashFragment.SPLASH_TYPE_NORMAL));
        fragments.add(SplashFragment.newInstance(R.drawable.splash_2_top, Color.parseColor("#8CC7F4"), R.drawable.splash_2_bottom, SplashFragment.SPLASH_TYPE_NORMAL));
        fragments.add(SplashFragment.newInstance(R.drawable.splash_3_top, Color.parseColor("#0EC6A2"), R.drawable.splash_3_bottom, SplashFragment.SPLASH_TYPE_NORMAL));
        fragments.add(SplashFragment.newInstance(R.drawable.splash_4_top, R.drawable.splash_4_bg, R.drawable.splash_4_bottom, SplashFragment.SPLASH_TYPE_LAST));
        
        MyFragmentPagerAdapter scheduleAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        
        viewPager.setAdapter(scheduleAdapter);
        viewPager.setCurrentItem(0);
    }
    
    @Override
    public void onBackPressed() {
        exitApp();
    }
    
    public void exitApp(){
        // Example: a press at 10,000 ms shows the toast and records 10,000. A second press at
        // 11,500 is 1,500 ms later and finishes. A press at 12,500 would be 2,500 ms later and
        // would show the toast again.
        if (System.currentTimeMillis() - exitTime > 2000){
            ToastUtils.showMytoast(this, getString(R.string.exit_toast));
            exitTime= System.currentTimeMillis();
        } else {
            finish();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
