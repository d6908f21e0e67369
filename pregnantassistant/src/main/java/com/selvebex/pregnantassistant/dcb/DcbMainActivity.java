/*
 * Entry screen for the checklist feature. Each category label opens DcbDetailListActivity with
 * that category's action, and the "my list" label opens DcbMyListActivity, all with
 * REQUESTCODE_CODE. A child that returns RESULT_CODE_SYNC makes onActivityResult call the base
 * class's onDataOutOfSync. The cloud sync hooks give this screen the id 10009 and decide whether
 * local data is newer from two stored timestamps. When a sync with that id finishes, the
 * CursorLoader over the current user's records is forced to reload.
 */
package com.selvebex.pregnantassistant.dcb;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.BaseToolsActivity;
import com.selvebex.pregnantassistant.activity.DcbMyListActivity;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 待产包主页
 * 
 */
public class DcbMainActivity extends BaseToolsActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /* 自定义请求参数,跳转到子界面返回后同步数据 */
    public static final int REQUESTCODE_CODE = 14220;
    /* 子界面返回给父界面的标记参数,标记有待产包的数据有更改 */
    public static final int RESULT_CODE_SYNC = 14221;

    private MyClickListener listener;
    private LoaderManager mLoaderManager = null;

    private LinearLayout dcb_mian_ly;
    private CursorLoader mCursorLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view setup runs before the loader starts. The loader is created through the
        // callbacks this class implements.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcb_main);
        /* 友盟统计 */
        MobclickAgent.onEvent(this, "daichanbao");
        initViews();
        /* 初始化数据加载器 */
        mLoaderManager = getLoaderManager();
        /* 从数据库获取已添加的待产包记录 */
        mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        /* 查询条件:当前用户的待产包记录 */
        String where = "uuid = "
                + String.valueOf(UserConfig.getUserData().getAddingId());
        /* 数据表URL */
        mCursorLoader = new CursorLoader(getApplicationContext());
        mCursorLoader.setUri(Provider.DcbColumns.CONTENT_URI);
        /* 查询结果按照 type 升序排列 */
        mCursorLoader.setSortOrder("type asc");
        mCursorLoader.setSelection(where);
        return mCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor's row count is read and discarded. No view in this class is filled from the
        // loaded records.
        data.getCount();
    }

    /**
     * No cursor is held by this class, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void initViews() {
        listener = new MyClickListener();

        dcb_mian_ly = (LinearLayout) findViewById(R.id.dcb_mian_ly);

        TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
        /* 标题前缀 */
        String titlePreFix = getString(R.string.adding_mommy_prefix);
        tools_title_tv.setText(titlePreFix
                + getString(R.string.assistants_daichanbao_tv));
        /* 返回按钮 */
        findViewById(R.id.tools_back_ib).setOnClickListener(listener);
        /* 添加到主页按钮 */
        ImageButton tools_addtomain_ib = (ImageButton) findViewById(R.id.tools_addtomain_ib);
        tools_addtomain_ib.setOnClickListener(listener);
        /* 初始化已添加主页的状态 */
        initTitleButton(100004, tools_addtomain_ib);
            
        /* 以下为各子类目 */
        findViewById(R.id.dcb_mylist_tv).setOnClickListener(listener);// 我的待产包
        findViewById(R.id.dcb_zhuyuanqingdan_tv)
                .setOnClickListener(listener);// 住院清单
        findViewById(R.id.dcb_cfweishengyongpin_tv).setOnClickListener(
                listener);// 产妇卫生用品
        findViewById(R.id.dcb_cfhuli_tv).setOnClickListener(listener);// 产妇护理
        findViewById(R.id.dcb_bbriyong_tv).setOnClickListener(listener);// BB日用
        findViewById(R.id.dcb_bbxihu_tv).setOnClickListener(listener);// BB洗护
        findViewById(R.id.dcb_bbweiyang_tv).setOnClickListener(listener);// BB喂养
        findViewById(R.id.dcb_bbfushi_tv).setOnClickListener(listener);// BB服饰
        findViewById(R.id.dcb_bbhufu_tv).setOnClickListener(listener);// BB护肤
        findViewById(R.id.dcb_bbchuangshangyongpin_tv).setOnClickListener(
                listener);// BB床上用品
        findViewById(R.id.dcb_bbchuxing_tv).setOnClickListener(listener);// BB出行

        // The listener removes itself on its first callback, so isFirst runs once, after the
        // layout has been measured.
        dcb_mian_ly.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        dcb_mian_ly.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        isFirst(100004, dcb_mian_ly);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child result equal to RESULT_CODE_SYNC starts a data
        // sync.
        if (resultCode == RESULT_CODE_SYNC) {
            onDataOutOfSync();
        }
    }

    @Override
    protected int getCloudSyncId() {
        return 10009;
    }

    /**
     * True when no cloud sync has happened yet, or when the last local change is later. A cloud
     * time of 0 gives true, a local time of 5000 against a cloud time of 4000 gives true, and
     * equal times give false.
     */
    @Override
    protected boolean isLocalDataLaterThanCloud() {
        return UserConfig.getUserData().getLastCloudSyncTimeDcb() == 0
                || (UserConfig.getUserData().getLastLocalModifyTimeDcb() > UserConfig
                        .getUserData().getLastCloudSyncTimeDcb());
    }

    @Override
    protected void onCloudSyncFinished(int cloudSyncId) {
        super.onCloudSyncFinished(cloudSyncId);
        // mCursorLoader is set in onCreate from initLoader. After a sync with this id, the
        // records are reloaded.
        if (mCursorLoader != null && cloudSyncId == 10009) {
            mCursorLoader.forceLoad();
        }
    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 跳转到带产包子内容页的公共参数
            Intent dcbIntent = new Intent(DcbMainActivity.this,
                    DcbDetailListActivity.class);
            switch (v.getId()) {
            // Opens the user's own list with a separate intent and no action, under the same
            // request code.
            case R.id.dcb_mylist_tv:// 我的待产包

                startActivityForResult(new Intent(DcbMainActivity.this,
                        DcbMyListActivity.class), REQUESTCODE_CODE);
                break;
            case R.id.dcb_zhuyuanqingdan_tv:// 住院清单
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_ZHUYUANQINGDAN");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_cfweishengyongpin_tv:
                dcbIntent
                        .setAction("com.selvebex.pregnantassistant.DCB_ACTION_CFWEISHENGYONGPIN");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_cfhuli_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_CFHULI");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbriyong_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBRIYONG");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbxihu_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBXIHU");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbweiyang_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBWEIYANG");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbfushi_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBFUSHI");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbhufu_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBHUFU");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbchuangshangyongpin_tv:
                dcbIntent
                        .setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUANGSHANGYONGPIN");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;
            case R.id.dcb_bbchuxing_tv:
                dcbIntent.setAction("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUXING");
                startActivityForResult(dcbIntent, REQUESTCODE_CODE);
                break;

            case R.id.tools_back_ib:
                onBackPressed();
                break;

            case R.id.tools_addtomain_ib:
                addTool(100004);
                break;

            default:
                break;
            }
        }

    }
}
