/*
 * Shows one video in detail: it plays the video, shows its title, subclass and collected state,
 * and lists linked videos that can be tapped to switch to. The record comes from the launching
 * Intent. In collection mode only its wid is used, and getNewDate fetches the full record. In link
 * mode the passed record is shown at once and setPlayCount reports the play. Worker threads do the
 * network and provider work and post their results to mHandler, which updates the views on the
 * main thread. The shared field data is read by the adapter and the header and is replaced
 * whenever a fetched record arrives.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmkkData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.player.lib.ParamBuilder;
import com.belvilor.android.framework.player.lib.WaquVideoLib;
import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.utils.LogUtil;
import com.belvilor.android.framework.player.widget.PlayView;
import com.belvilor.android.iplayer.controller.PlayController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmkkDetailActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * Values of the "type" extra that pick the startup path in initIntent; any other value matches
	 * neither case, so only the views are set up.
	 */
	public static final int YMKK_DETAIL_TYPE_COLLECTION = 5121991;
	public static final int YMKK_DETAIL_TYPE_HAS_LINK = 5121992;

    private RelativeLayout ymkk_top_ly;

	private TextView ymkk_title_tv, ymkk_subclass_tv;
	private ImageView ymkk_collect_iv, ymkk_subclass_iv;
	private ListViewForScrollView ymkk_detail_link_listview;

	/**
	 * Read by the adapter on every call and by the worker threads when they run, so both see
	 * whatever record this holds at that moment, not the record from when they were started.
	 */
	private YmkkData data = new YmkkData();
	/**
	 * Used when the launching Intent carries no "type" extra.
	 */
	private int mType = YMKK_DETAIL_TYPE_HAS_LINK;
	private MyClickListener listener;

	YmkkDetailLinkAdapter adapter;

	private PlayView mPlayview;
	private PlayController mPlayController;
	private ImageButton mPreBtn, mNextBtn;

	private ProgressDialog mProgressDialog;

	// 加载网络图片
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Its displayed-URI list is static, so fade-in state is shared by every instance of this
	 * screen until onDestroy clears it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymkk_detail);
		// Builds the options that every link thumbnail in the list uses: placeholders for the
		// loading, empty-URI and failed states, memory and disk caching, and corners rounded with
		// radius 10.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ymkk_loading_video)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ymkk_empty_video)
				.showImageOnFail(R.drawable.ymkk_error_video)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		// initDialog runs first because initViews shows the dialog, and initViews runs before
		// initIntent because refreshData writes to those views and the adapter. The Video from
		// requestData is played only when message 0 is handled on the main thread, after onCreate
		// returns, so the prepared listener set by requestListener is in place before playback
		// starts.
		initDialog();
		initViews();
		initIntent();
		requestListener();
	}

	/**
	 * Not cancelable, so it stays up until onPrepared dismisses it once the player is ready, or a
	 * failed fetch closes it.
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(this.getString(R.string.ymtc_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the header bar so the player gets the screen, and portrait brings it
		// back. Android calls this only when the activity declares that it handles orientation
		// changes itself.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 处理横屏切换
			ymkk_top_ly.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 处理竖屏切换
            ymkk_top_ly.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		listener = new MyClickListener();

		// The back button goes through MyClickListener to onBackPressed.
		findViewById(R.id.ymkk_back_ib).setOnClickListener(listener);
        ymkk_top_ly=(RelativeLayout)findViewById(R.id.ymkk_top_ly);

          ((ImageView)findViewById(R.id.ymkk_right_ib)).setVisibility(View.GONE);

		ymkk_title_tv = (TextView) findViewById(R.id.ymkk_title_tv);
		ymkk_subclass_iv = (ImageView) findViewById(R.id.ymkk_subclass_iv);
		ymkk_subclass_tv = (TextView) findViewById(R.id.ymkk_subclass_tv);
		ymkk_collect_iv = (ImageView) findViewById(R.id.ymkk_collect_iv);
		ymkk_subclass_iv.setOnClickListener(listener);
		ymkk_subclass_tv.setOnClickListener(listener);
		ymkk_collect_iv.setOnClickListener(listener);

		adapter = new YmkkDetailLinkAdapter();
		ymkk_detail_link_listview = (ListViewForScrollView) findViewById(R.id.ymkk_detail_link_listview);
		ymkk_detail_link_listview.setAdapter(adapter);
		ymkk_detail_link_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes the same link list the adapter draws from. On
						// success, message 1 replaces data and refreshData reloads the player, the
						// header and this list.
						getNewDate(data.getLinkDatas().get(position).getWid());
					}
				});

		mPlayController = (PlayController) findViewById(R.id.play_controller);
		// The PlayView is owned by the PlayController, and the prepared and completion listeners
		// are attached to it in requestListener.
		mPlayview = mPlayController.getPlayView();
		// Shown before initIntent starts any request. It normally closes in onPrepared, or through
		// message 3 or the JSON catch when a fetch result can't be used.
		mProgressDialog.show();
		mPreBtn = (ImageButton) findViewById(R.id.mediacontroller_play_pre);
		mNextBtn = (ImageButton) findViewById(R.id.mediacontroller_play_next);
	}

	private void requestListener() {
		mPlayview.setOnPreparedListener(this);
		mPlayview.setOnCompletionListener(this);
		mPreBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
	}

	private void initIntent() {
		Intent intent = getIntent();
		// Reads two extras: "type", which picks the path below, and "ymkkdata", the parcelled
		// record.
		mType = intent.getIntExtra("type", YMKK_DETAIL_TYPE_HAS_LINK);
		data = intent.getParcelableExtra("ymkkdata");

		switch (mType) {
		case YMKK_DETAIL_TYPE_COLLECTION:
			// Collection mode trusts only the wid and fetches a full record. The fetch posts to
			// the play endpoint, so it also counts the play.
			getNewDate(data.getWid());
			break;
		case YMKK_DETAIL_TYPE_HAS_LINK:
			// Link mode draws the passed record as it is and reports the play separately.
			refreshData();
			setPlayCount();
			break;
		}
	}

	/**
	 * Every call starts a video-info request. It also redraws the header and the link list from
	 * whatever data currently holds. The play is counted by the caller: setPlayCount for passed
	 * data, the play request of getNewDate for fetched data.
	 */
	private void refreshData() {
		requestData();
		ymkk_title_tv.setText(data.getTitle());
		ymkk_subclass_iv.setImageResource(CommonUtil.getYmkkSubclassIv(data
				.getSubType()));
		ymkk_subclass_tv.setText(data.getSubName());
		if (data.isCollected()) {
			ymkk_collect_iv.setImageResource(R.drawable.ymkk_collected);
		} else {
			ymkk_collect_iv.setImageResource(R.drawable.ymkk_collect);
		}
		adapter.notifyDataSetChanged();
	}

	private void requestData() {
		// The lookup runs on a worker thread, and its Video is handed to the main thread as
		// message 0 because views must be touched there. The wid is read from data when the thread
		// runs.
		new Thread(new Runnable() {
			public void run() {
				ParamBuilder pb = new ParamBuilder();
				pb.append("wid", data.getWid());

				Video video = WaquVideoLib.getInstance().getVideoInfo(pb);
				mHandler.sendMessage(mHandler.obtainMessage(0, video));
			}
		}).start();
	}

	/**
	 * Formats a duration in milliseconds. The GMT time zone makes the formatter treat the value as
	 * elapsed time, so no local offset is added. For example, 75000 gives "01:15" through the
	 * mm:ss pattern, and 3725000 is at least one hour, so it gives "01:02:05". Negative input
	 * returns the placeholder text.
	 */
	private String getYmkkPlayTime(long startTime) {
		SimpleDateFormat formatter;
		String time = "未知";
		if (startTime >= 0) {
			if (startTime >= 60 * 60 * 1000) {
				formatter = new SimpleDateFormat("HH:mm:ss");
			} else {
				formatter = new SimpleDateFormat("mm:ss");
			}

			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			time = formatter.format(startTime);
		}

		return time;
	}

	private void setPlayCount() {
		// Posts the wid to the play endpoint on a worker thread. The response is not read.
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("wid", data.getWid()));
				HttpUtils
						.httpPost(
								"http://api.vendor.example/pregnantAssistant/read/play",
								list, YmkkDetailActivity.this);
			}
		}).start();
	}

	private void getNewDate(final String wid) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("wid", wid));

				String res = HttpUtils
						.httpPost(
								"http://api.vendor.example/pregnantAssistant/read/play",
								list, YmkkDetailActivity.this);

				// Parses the raw response into an error flag and an error type. Only a result
				// without error goes on to the main thread.
				YmtcResultData ymtcResultData = CommonUtil
						.handleYmtcResult(res);
				// Only a successful result posts message 1. On error only message 3 is posted to
				// close the loading dialog, so the screen keeps its current data.
				if (!ymtcResultData.isError()) {
					// The raw response text is passed on, and the main thread parses it in case 1.
					mHandler.sendMessage(mHandler.obtainMessage(1, res));
				} else {
					mHandler.sendEmptyMessage(3);
					int error_code = ymtcResultData.getError_type();
					switch (error_code) {
					default:
						break;
					}
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		YmkkDetailActivity.this.finish();
	}

	private void share() {

	}

	/**
	 * Runs on the main thread and takes the results of the worker threads. what 0 carries a Video
	 * to play. what 1 carries the JSON array text from getNewDate, and its first element replaces
	 * data. what 2 means the collected flag was toggled. what 3 closes the loading dialog.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Video mVideo = (Video) msg.obj;
				YmkkDetailActivity.this.mPlayview.play(mVideo);
				// The same Video is passed with each new play call, so switching links replaces
				// the current playback.
				YmkkDetailActivity.this.mPlayview.setPlayMode(1, true);
				break;
			case 1:
				try {
					JSONArray jsonArray = new JSONArray((String) msg.obj);
					// Only the first element of the array is used. A missing element or a
					// non-object element throws JSONException and lands in the catch.
					data = CommonUtil.getYmkkData((JSONObject) jsonArray.get(0));
					// The list wraps the same data object, so any collected flag this call sets on
					// its element is what refreshData reads when it draws the star.
					ProviderUtil.getYmkkCollectionsState(getContentResolver(), new ArrayList<YmkkData>(Collections.singletonList(data)));
					refreshData();
				} catch (JSONException e) {
					e.printStackTrace();
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				mProgressDialog.dismiss();
				break;
			case 2:
				// Re-enables the star that MyClickListener disabled, so a new toggle can begin
				// only after the previous write has finished.
				ymkk_collect_iv.setEnabled(true);
				if (data.isCollected()) {
					ymkk_collect_iv.setImageResource(R.drawable.ymkk_collected);
					ToastUtils.showMytoast(YmkkDetailActivity.this,
							getString(R.string.ymkk_collected_true));
				} else {
					ymkk_collect_iv.setImageResource(R.drawable.ymkk_collect);
					ToastUtils.showMytoast(YmkkDetailActivity.this,
							getString(R.string.ymkk_collected_false));
				}
				break;
			}
		}
	};

	private class YmkkDetailLinkAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Every method reads data at call time, so after message 1 swaps the record,
			// notifyDataSetChanged in refreshData makes the list show the new links.
			return data.getLinkDatas().size();
		}

		@Override
		public Object getItem(int position) {
			return data.getLinkDatas().get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.getLinkDatas().get(position).hashCode();
		}

		YmkkViewHolder viewHolder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a row and its holder only when there is no view to recycle. A recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = View.inflate(YmkkDetailActivity.this,
						R.layout.ymkk_detail_link_item, null);
				viewHolder = new YmkkViewHolder();

				viewHolder.ymkk_viedo_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_viedo_iv);
				viewHolder.ymkk_viedo_title_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_title_tv);
				viewHolder.ymkk_viedo_count_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_count_tv);
				viewHolder.ymkk_viedo_vtime_tv = (TextView) convertView
						.findViewById(R.id.ymkk_viedo_vtime_tv);
				viewHolder.ymkk_subclass_tv = (TextView) convertView
						.findViewById(R.id.ymkk_subclass_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmkkViewHolder) convertView.getTag();
			}
			viewHolder.ymkk_viedo_title_tv.setText(data.getLinkDatas()
					.get(position).getTitle());
			viewHolder.ymkk_viedo_count_tv
					.setText(CommonUtil.getYmkkPlayCount(data.getLinkDatas()
							.get(position).getPlayCount()));
			viewHolder.ymkk_viedo_vtime_tv.setText(getYmkkPlayTime(data
					.getLinkDatas().get(position).getDuration()));

			imageLoader.displayImage(
					data.getLinkDatas().get(position).getPicUrl(),
					viewHolder.ymkk_viedo_iv, options, animateFirstListener);

			// A subclass name longer than 5 characters gets two lines at most 4 ems wide, so
			// "ABCDEF" wraps. A name of 5 or fewer characters gets one line. An empty or null name
			// leaves the line settings the recycled row already had.
			String subType = data.getLinkDatas().get(position).getSubName();
			if (!TextUtils.isEmpty(subType)) {
				if (subType.length() > 5) {
					viewHolder.ymkk_subclass_tv.setLines(2);
					viewHolder.ymkk_subclass_tv.setMaxEms(4);
				} else {
					viewHolder.ymkk_subclass_tv.setLines(1);
				}
			}
			viewHolder.ymkk_subclass_tv.setText(subType);
			return convertView;
		}

		private class YmkkViewHolder {
			ImageView ymkk_viedo_iv;
			TextView ymkk_viedo_title_tv, ymkk_viedo_count_tv,
					ymkk_viedo_vtime_tv, ymkk_subclass_tv;
		}
	}

	/**
	 * Handles the back button, the subclass icon and text, and the collect star.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ymkk_back_ib:
				onBackPressed();
				break;

			case R.id.ymkk_subclass_iv:
			case R.id.ymkk_subclass_tv:
				Intent intent = new Intent();
				intent.putExtra("groupType", data.getGroupType());
				intent.putExtra("subType", data.getSubType());
				intent.putExtra("name", data.getSubName());
				// Hands the subclass's groupType, subType and name back to the starting activity
				// with result code 10219 and closes this screen.
				YmkkDetailActivity.this.setResult(10219, intent);
				YmkkDetailActivity.this.finish();
				break;

			case R.id.ymkk_collect_iv:
				// Disabled until message 2 arrives, so repeated taps can't start overlapping
				// provider writes.
				ymkk_collect_iv.setEnabled(false);
				if (data.isCollected()) {
					new Thread(new Runnable() {
						public void run() {
							// The collection row is removed by the record's id as a string. The
							// flag is flipped only after the provider call returns, and message 2
							// then redraws the star and shows a toast on the main thread.
							ProviderUtil.deleteYmkkCollection(
									getContentResolver(),
									String.valueOf(data.getId()));
							data.setCollected(false);
							mHandler.sendEmptyMessage(2);
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							// The whole record is stored, then marked collected, before message 2
							// updates the view.
							ProviderUtil.addYmkkCollection(getContentResolver(),
									data);
							data.setCollected(true);
							mHandler.sendEmptyMessage(2);
						}
					}).start();
				}
				break;
			}
		}
	}

    /**
     * 获取消息传递过来的数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        // A non-null result means a push-click result is available. Its custom content is parsed
        // as JSON, and only a "type" of "protocol" with a non-empty "protocol" value gets past the
        // checks.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        Log.e("YmkkDetailActivity","onResumeXGPushClickedResult:"+click);
        if (click != null) {
            String customC = click.getCustomContent();//推送的自定义内容
            Log.e("YmkkDetailActivity_PUSH", customC);
            try {
                JSONObject jsonObject = new JSONObject(customC);
                String typeS = jsonObject.optString("type");
                if (!TextUtils.isEmpty(typeS) && typeS.equals("protocol")) {
                    String valueS = jsonObject.optString("protocol");
                    if (!TextUtils.isEmpty(valueS)) {
                        valueS.startsWith("lfm", 9);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
        // Paired with XGPushManager.onActivityStarted in onResume.
        XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// displayedImages is static and outlives this activity, so clearing it here makes
		// thumbnails fade in again the next time the screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Fades a thumbnail in over 500 ms only the first time its URI loads successfully. After that
	 * the URI is kept in the synchronized static list, so later displays of the same image, such
	 * as rows rebuilt while scrolling, appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);// 图片加载成功后渐显的动画时间
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPreBtn) {
		} else if (v == mNextBtn) {
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only logs the finished player.
		LogUtil.d("----------------onCompletion: " + mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.d("----------------onPrepared: " + mp);
		// The dialog may already be closed by message 3, by the JSON catch or by an earlier
		// prepare, since each new video prepares again, so it is dismissed only while it is still
		// showing.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
