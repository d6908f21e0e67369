/*
 * Shows one category of a pregnancy checklist as a list with an add button per item. The launching
 * intent's action picks a built-in string table, a title and a numeric type, and each table row
 * becomes an item whose added flag starts cleared. A single-thread executor then reads which
 * titles the current user already stored for that type, marks the matching items on the UI thread
 * and refreshes the list through the handler. Tapping an item's button, or the title-bar button
 * for all items, flips the flag and icon at once and queues the provider insert or delete on the
 * same executor, so writes run in tap order after the initial read. Any queued change sets
 * hasChange, which makes the back press return RESULT_CODE_SYNC.
 */
package com.selvebex.pregnantassistant.dcb;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.DcbData;
import com.selvebex.pregnantassistant.data.DcbMainData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.Constants;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 待产包子内容页
 * 
 */
public class DcbDetailListActivity extends Activity {
    /* 子内容标题 */
    private String title = null;
    /* 类型 */
    private int type = -1;
    /* 子内容列表 */
    private ArrayList<DcbMainData> dcbMainDatas;
    private ListView dcb_detaillist_list;
    private DcbDetailAdapter adapter;
    /* 点击监听 */
    private MyClickListener listener;
    /* 标题栏 */
    private TextView tools_title_tv;
    /* 是否有添加或删除记录 */
    private volatile boolean hasChange = false;
    /* Runs provider reads and writes one at a time, in the order they are submitted */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    /* 最近一次绘制的列表位置 */
    private int tempPosition = -1;

    /**
     * 刷新列表Handler
     */
    Handler handler = new Handler() {
        // The handler is created during field setup on the main thread, so messages and posted
        // Runnables run there. Only what 0 is used, sent by getAlreadyAddInfo to redraw rows after
        // the stored items are marked.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            /* 从数据表获取已添加的记录后刷新列表界面 */
            case 0:
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initIntent, because initIntent writes the title into
        // tools_title_tv and sets the adapter on the ListView that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcb_detaillist);
        initViews();
        initIntent();
    }

    /**
     * 初始化数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String[][] res = null;
        // With an empty action nothing below runs: no list is built, no adapter is set, the title
        // stays unset and type stays -1.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_ZHUYUANQINGDAN")) {// 住院清单
                res = Constants.DCB_ZHUYUANQINGDAN;
                title = getString(R.string.daichanbao_zhuyuanqingdan_tv);//标题
                // Each category gets its own type, from 110001 to 110010. The same value is used
                // to query stored records and to tag every add or delete, so each category reads
                // and writes only its own rows.
                type = 110001;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_CFWEISHENGYONGPIN")) {// 产妇卫生用品
                res = Constants.DCB_CFWEISHENGYONGPIN;
                title = getString(R.string.daichanbao_cfweishengyongpin_tv);
                type = 110002;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_CFHULI")) {// 产妇护理
                res = Constants.DCB_CFHULI;
                title = getString(R.string.daichanbao_cfhuli_tv);
                type = 110003;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBRIYONG")) {// BB日用
                res = Constants.DCB_BBRIYONG;
                title = getString(R.string.daichanbao_bbriyong_tv);
                type = 110004;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBXIHU")) {// BB洗护
                res = Constants.DCB_BBXIHU;
                title = getString(R.string.daichanbao_bbxihu_tv);
                type = 110005;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBWEIYANG")) {// BB喂养
                res = Constants.DCB_BBWEIYANG;
                title = getString(R.string.daichanbao_bbweiyang_tv);
                type = 110006;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBFUSHI")) {// BB服饰
                res = Constants.DCB_BBFUSHI;
                title = getString(R.string.daichanbao_bbfushi_tv);
                type = 110007;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBHUFU")) {// BB护肤
                res = Constants.DCB_BBHUFU;
                title = getString(R.string.daichanbao_bbhufu_tv);
                type = 110008;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUANGSHANGYONGPIN")) {// BB床上用品
                res = Constants.DCB_BBCHUANGSHANGYONGPIN;
                title = getString(R.string.daichanbao_bbchuangshangyongpin_tv);
                type = 110009;
            } else if (action.equals("com.selvebex.pregnantassistant.DCB_ACTION_BBCHUXING")) {// BB出行
                res = Constants.DCB_BBCHUXING;
                title = getString(R.string.daichanbao_bbchuxing_tv);
                type = 110010;
            }
            // Each table row must have at least four columns. Columns 0 to 3 are passed to
            // DcbMainData in order, and every item starts as not added until the provider read
            // finishes.
            dcbMainDatas = new ArrayList<DcbMainData>();
            for (int i = 0; i < res.length; i++) {
                DcbMainData data = new DcbMainData(res[i][0], res[i][1],
                        res[i][2], res[i][3], false);
                dcbMainDatas.add(data);
            }
            if (!TextUtils.isEmpty(title)) {
                tools_title_tv.setText(title);
            }
            // The adapter is attached before the read is queued, so the list shows at once with
            // every item unmarked.
            adapter = new DcbDetailAdapter();
            dcb_detaillist_list.setAdapter(adapter);
            getAlreadyAddInfo();
        }
    }

    /**
     * 从数据获取已添加的记录
     */
    private void getAlreadyAddInfo() {
        dbExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread. It queries by the type as a string and the current
                // user's adding id, and returns the stored titles.
                final ArrayList<String> alreadyAddInfo = ProviderUtil.getDcbByType(
                        getContentResolver(), String.valueOf(type),
                        String.valueOf(UserConfig.getUserData().getAddingId()));
                // A null or empty result means nothing is stored yet. Nothing is posted, because
                // the items already show as unmarked.
                if (alreadyAddInfo == null || alreadyAddInfo.size() <= 0) {
                    return;
                }
                // Marking is posted to the UI thread because the adapter reads dcbMainDatas there.
                // Matching is by exact title, and the inner loop stops at the first hit. For
                // example, stored titles "A" and "C" against items A, B and C mark A and C only.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                for (int i = 0; i < dcbMainDatas.size(); i++) {
                    DcbMainData data = dcbMainDatas.get(i);
                    for (int j = 0; j < alreadyAddInfo.size(); j++) {
                        if (alreadyAddInfo.get(j).equals(data.getTitle())) {
                            data.setIsAlreadyAdd(true);
                            break;
                        }
                    }
                }
                    }
                });
                // Sent after the post from the same thread, so it is queued behind the marking
                // Runnable and the refresh sees the updated flags.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * The back button and the right-hand text share one listener. The right-hand text is
     * relabelled as the add-all action.
     */
    private void initViews() {
        listener = new MyClickListener();
        findViewById(R.id.tools_back_ib).setOnClickListener(listener);
        TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
        tools_right_tv.setText(getString(R.string.daichanbao_quanbutianjia_tv));
        tools_right_tv.setOnClickListener(listener);
        tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
        dcb_detaillist_list = (ListView) findViewById(R.id.dcb_detaillist_list);
    }

    @Override
    public void onBackPressed() {
        // hasChange is set on the UI thread when a provider write is queued, and RESULT_CODE_SYNC
        // tells DcbMainActivity to sync.
        if (hasChange) {
            setResult(DcbMainActivity.RESULT_CODE_SYNC);
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both analytics agents get paired resume and pause calls, so each visit to this screen is
        // counted as a session.
        MobclickAgent.onResume(this);
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown accepts no new tasks but lets provider writes already in the queue run to the
        // end after the screen closes.
        dbExecutor.shutdown();
    }

    /**
     * Reads dcbMainDatas directly. The list stays null until initIntent builds it, so every method
     * guards against null.
     */
    class DcbDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dcbMainDatas != null ? dcbMainDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dcbMainDatas != null ? dcbMainDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The item id comes from the data object's hashCode, or 0 when there is no list.
            return dcbMainDatas != null ? dcbMainDatas.get(position).hashCode()
                    : 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            tempPosition = position;
            DcbDetailViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view. Recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {


                convertView = View.inflate(DcbDetailListActivity.this,
                        R.layout.dcb_detaillist_item, null);

                viewHolder = new DcbDetailViewHolder();
                viewHolder.name_tv = (TextView) convertView
                        .findViewById(R.id.dcb_detaillist_item_name_tv);
                viewHolder.detail_tv = (TextView) convertView
                        .findViewById(R.id.dcb_detaillist_item_detail_tv);
                viewHolder.number_tv = (TextView) convertView
                        .findViewById(R.id.dcb_detaillist_item_numbers_tv);
                viewHolder.rating_rb = (RatingBar) convertView
                        .findViewById(R.id.dcb_detaillist_item_ratingbar);
                viewHolder.add_ib = (ImageButton) convertView
                        .findViewById(R.id.dcb_detaillist_item_addone_ib);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DcbDetailViewHolder) convertView.getTag();
            }

            if (dcbMainDatas != null) {
                viewHolder.name_tv.setText(dcbMainDatas.get(position)
                        .getTitle());
                viewHolder.detail_tv.setText(dcbMainDatas.get(position)
                        .getContent());
                viewHolder.number_tv.setText(dcbMainDatas.get(position)
                        .getNumbers());
                viewHolder.rating_rb.setRating(Float
                        .valueOf(dcbMainDatas.get(position).getRatings()));
                // The icon is set on every bind, because a recycled row may still show the other
                // item's state.
                if (dcbMainDatas.get(position).getIsAlreadyAdd()) {
                    viewHolder.add_ib
                            .setImageResource(R.drawable.dcb_aleradyadd_iv);
                } else {
                    viewHolder.add_ib.setImageResource(R.drawable.dcb_add_btn);
                }

                final DcbDetailViewHolder holder = viewHolder;
                // The listener is replaced on each bind, so a recycled button acts on the position
                // it currently shows, captured as final.
                viewHolder.add_ib.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flag decides whether to delete or add. The flag and icon change on
                        // the UI thread right away, while the provider write runs later on the
                        // executor.
                        if (dcbMainDatas.get(position).getIsAlreadyAdd()) {
                            hasChange = true;
                            dbExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    ContentResolver contentResolver = getContentResolver();
                                    // Built from the same fields as the record in the add branch:
                                    // adding id, type, title and numbers, with false as the last
                                    // argument.
                                    DcbData dcbData = new DcbData(UserConfig
                                            .getUserData().getAddingId(), type,
                                            dcbMainDatas.get(position)
                                                    .getTitle(), dcbMainDatas
                                                    .get(position).getNumbers(),
                                            false);
                                    ProviderUtil.deleteDcb(contentResolver,
                                            dcbData);
                                    // Each write stamps the local modify time. DcbMainActivity
                                    // compares this stamp with the last cloud sync time to decide
                                    // whether local data is newer.
                                    UserConfig
                                            .getUserData()
                                            .setLastLocalModifyTimeDcb(
                                                    System.currentTimeMillis());
                                    // Also set from the worker thread. The field is volatile, so
                                    // the UI thread's back press reads the latest value.
                                    hasChange = true;
                                }
                            });
                            dcbMainDatas.get(position).setIsAlreadyAdd(false);
                            holder.add_ib
                                    .setImageResource(R.drawable.dcb_add_btn);

                        } else {
                            hasChange = true;
                            dbExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    ContentResolver contentResolver = getContentResolver();
                                    DcbData dcbData = new DcbData(UserConfig
                                            .getUserData().getAddingId(), type,
                                            dcbMainDatas.get(position)
                                                    .getTitle(), dcbMainDatas
                                                    .get(position).getNumbers(),
                                            false);
                                    ProviderUtil.addDcb(contentResolver,
                                            dcbData);
                                    UserConfig
                                            .getUserData()
                                            .setLastLocalModifyTimeDcb(
                                                    System.currentTimeMillis());
                                    hasChange = true;
                                }
                            });
                            dcbMainDatas.get(position).setIsAlreadyAdd(true);
                            holder.add_ib
                                    .setImageResource(R.drawable.dcb_aleradyadd_iv);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
     */
    private class DcbDetailViewHolder {

        private TextView name_tv;
        private TextView detail_tv;
        private TextView number_tv;
        private RatingBar rating_rb;
        private ImageButton add_ib;

    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tools_back_ib:
                onBackPressed();
                break;
            case R.id.tools_right_tv:// 全部添加
                // Guards the case where initIntent built no list or adapter because the action was
                // empty.
                if (dcbMainDatas == null || adapter == null) {
                    break;
                }
                final ContentResolver contentResolver = getContentResolver();
                hasChange = true;
                dbExecutor.execute(new Runnable() {

                    @Override
                    public void run() {

                        // Calls addDcb once per item whatever its current flag, and stamps the
                        // modify time after each call.
                        for (int i = 0; i < dcbMainDatas.size(); i++) {
                            ProviderUtil
                                    .addDcb(contentResolver,
                                            new DcbData(UserConfig
                                                    .getUserData().getAddingId(),
                                                    type, dcbMainDatas.get(i)
                                                            .getTitle(),
                                                    dcbMainDatas.get(i)
                                                            .getNumbers(),
                                                    false));
                            UserConfig
                                    .getUserData()
                                    .setLastLocalModifyTimeDcb(
                                            System.currentTimeMillis());
                            hasChange = true;
                        }
                    }
                });
                // Every flag is set on the UI thread at once, and a single notifyDataSetChanged
                // redraws all the icons without waiting for the writes.
                for (int i = 0; i < dcbMainDatas.size(); i++) {
                    dcbMainDatas.get(i).setIsAlreadyAdd(true);
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
            }

        }

    }
}
