/*
 * Shows a menu of pregnancy tools and opens the screen behind whichever entry is tapped. onCreate
 * loads the layout, logs an analytics event and gives the back button and every entry view one
 * shared click listener. The listener switches on the tapped view's id. Most entries either start
 * their own activity or start WebViewActivity with an action string naming the tool. The
 * growth-chart entry first works out the current pregnancy week and passes it along. Resume and
 * pause are reported to the analytics agent so that session time is counted.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.dcb.DcbMainActivity;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AssistantsActivity extends Activity {

    /**
     * One listener instance serves the back button and every entry; it tells them apart only by
     * view id.
     */
    private MyClickListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistants);
        // The "assistants" event is logged once per creation, not on every return to the screen.
        MobclickAgent.onEvent(this, "assistants");
        initViews();
    }

    /**
     * Each id registered here needs a matching case in MyClickListener.onClick; an id with no case
     * is still clickable but a tap on it does nothing.
     */
    private void initViews() {
        listener = new MyClickListener();
        findViewById(R.id.assistants_back_ib).setOnClickListener(listener);

        findViewById(R.id.assistants_hcgcankao_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_yuntong_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_yunmariji_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_daichanbao_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_chanjianrili_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_taiertizhong_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_bunengchi_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_bichaodan_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_yunqitizhong_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_gongsuo_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_sishizhoufayu_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_taierfayupingce_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_duxingjilu_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_zuoyuezi_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_taidong_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_yunqijisuanqi_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_cjda_ly).setOnClickListener(listener);
		findViewById(R.id.assistants_ymtc_ly).setOnClickListener(listener);
		findViewById(R.id.assistants_ymkk_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_shengnanshengnv_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_tangshaicha_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_taimengjiemeng_ly).setOnClickListener(listener);
        findViewById(R.id.assistants_rengniaobu_ly).setOnClickListener(listener);
    }

    /**
     * super.onBackPressed finishes the activity, and overridePendingTransition is called after it
     * so the exit uses the left-in, right-out slide instead of the default animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back button in the layout calls this method too, so both ways out get the same
        // animation.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        AssistantsActivity.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume is paired with an onPause so the analytics agent can measure how long the
        // screen was shown.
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

    /**
     * Every tap goes through this one method, which branches on the id of the view that was
     * clicked.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The intent is built on every tap, even for the back button and for entries that
            // start another class. Only the action-based entries and the contraction entry
            // actually use it.
            Intent intent = new Intent(AssistantsActivity.this,
                    WebViewActivity.class);
            switch (v.getId()) {
                case R.id.assistants_back_ib:
                    AssistantsActivity.this.onBackPressed();
                    break;
                case R.id.assistants_tangshaicha_ly://唐氏筛查
                    // The intent already names WebViewActivity as its component, so the action is
                    // not used to pick a target; it reaches WebViewActivity as data for it to
                    // read.
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_MEASURE_TANGSHAICHA");
                    startActivity(intent);
                    break;
                case R.id.assistants_taimengjiemeng_ly://胎梦解梦
                    startActivity(new Intent(AssistantsActivity.this,
                            TmjmMainActivity.class));
                    break;
                case R.id.assistants_shengnanshengnv_ly://生男生女
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_MEASURE_SHENGNANSHENGNV");
                    startActivity(intent);
                    break;
				case R.id.assistants_ymtc_ly://孕妈天城
                    startActivity(new Intent(AssistantsActivity.this,
                            YmtcBindActivity.class));
                    break;					
				case R.id.assistants_cjda_ly://产检档案
                    startActivity(new Intent(AssistantsActivity.this,
                            CjdaMainActivity.class));
                    break;
				case R.id.assistants_ymkk_ly://孕妈课课
                    startActivity(new Intent(AssistantsActivity.this,
                            YmkkMainActivity.class));
                    break;
                case R.id.assistants_chanjianrili_ly:// 产检日历
                    startActivity(new Intent(AssistantsActivity.this,
                            CjrlMainActivity.class));
                    break;
                case R.id.assistants_yunmariji_ly:// 孕妈日记
                    startActivity(new Intent(AssistantsActivity.this,
                            YmrjMainActivity.class));
                    break;
                case R.id.assistants_duxingjilu_ly:// 督导记录
                    startActivity(new Intent(AssistantsActivity.this,
                            DxjlMainActivity.class));
                    break;
                case R.id.assistants_bunengchi_ly:// 不能吃
                    startActivity(new Intent(AssistantsActivity.this,
                            BncMainActivity.class));
                    break;
                case R.id.assistants_daichanbao_ly:// 待 产包
                    startActivity(new Intent(AssistantsActivity.this,
                            DcbMainActivity.class));
                    break;
                case R.id.assistants_zuoyuezi_ly:// 坐月子
                    startActivity(new Intent(AssistantsActivity.this,
                            ZyzMainActivity.class));
                    break;
                case R.id.assistants_taidong_ly:// 胎动
                    startActivity(new Intent(AssistantsActivity.this,
                            TdMainActivity.class));
                    break;
                case R.id.assistants_gongsuo_ly:// 宫缩
                    // setClass replaces the WebViewActivity target that was set when the intent
                    // was built, so this entry opens GsMainActivity with that intent instead.
                    intent.setClass(AssistantsActivity.this,
                            GsMainActivity.class);
                    startActivity(intent);
                    break;
                case R.id.assistants_taiertizhong_ly:// 胎儿体重
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERTIZHONG");
                    startActivity(intent);
                    break;
                case R.id.assistants_taierfayupingce_ly:// 胎儿发育评测
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUPINGCE");
                    startActivity(intent);
                    break;
                case R.id.assistants_bichaodan_ly:// B超单解读
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_BCHAODAN");
                    startActivity(intent);
                    break;
                case R.id.assistants_sishizhoufayu_ly:// 40周发育图
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_TAIERFAYUTU");
                    // Hours, minutes, seconds and milliseconds are cleared so that today's value
                    // has no time of day left in it, just like a date parsed from a yyyy-MM-dd
                    // string.
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);
                    long dueDateLongTime = mCalendar.getTimeInMillis();// 当前的时间
                    // The stored due date is a text date, parsed below with the "yyyy-MM-dd"
                    // pattern before it is compared with today.
                    String dueDateString = UiConfig.getDueDate();// 预产期
                    long dueDate = CommonUtil.StringTime2LongTime(
                            "yyyy-MM-dd", dueDateString);// 预产期
                    // Only two of the returned fields are used: index 2 is range-checked and index
                    // 0 is parsed as the week.
                    String[] datas = CommonUtil.getDueDate(dueDateLongTime,
                            dueDate);
                    int dueDay = Integer.valueOf(datas[2]);
                    int week = 40;
                    // Week 40 is the fallback. For example, if datas[2] is "300" or "-3", the week
                    // stays 40; if it is "120", week becomes the value parsed from datas[0].
                    if (dueDay >= 0 && dueDay < 280) {
                        week = Integer.valueOf(datas[0]);
                    } else {
                        week = 40;
                    }
                    // WebViewActivity receives the computed week under the "week" extra key.
                    intent.putExtra("week", week);
                    startActivity(intent);
                    break;
                case R.id.assistants_hcgcankao_ly:// HCG参考
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOLS_TOOL_HCG");
                    startActivity(intent);
                    break;
                case R.id.assistants_yuntong_ly:// 孕通
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNTONG");
                    startActivity(intent);
                    break;
                case R.id.assistants_yunqitizhong_ly:// 孕期体重
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQITIZHONG");
                    startActivity(intent);
                    break;
                case R.id.assistants_yunqijisuanqi_ly:// 孕期计算器
                    intent.setAction("com.selvebex.pregnantassistant.ACTION_TOOL_YUNQIJISUANQI");
                    startActivity(intent);
                    break;

            }
        }
    }

}
