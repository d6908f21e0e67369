/*
 * Plays the audio of one published class replay and shows, beside it, the slides, comments and
 * class details that belong to it. The intent supplies the replay id and an optional token. A
 * saved play index is restored for the same replay, and the activity then binds to MusicService,
 * which loads the play list. At the same time a background task fetches the topic, speaker, date,
 * colour, logo and slide cover over HTTP. The service reports back through MusicListener:
 * onPlayListChange copies its lists in dealData, and the progress and UI callbacks redraw
 * whichever of the three tabs is shown. On destroy the current play index is saved and the service
 * is unbound.
 */
package com.selvebex.pregnantassistant.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.LogUtil;
import com.selvebex.pregnantassistant.views.TitleView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the three tab buttons and the prev, play and next
 * buttons all go through onClick and are told apart by view id.
 */
public class MusicActivity extends Activity implements View.OnClickListener {
	/**
	 * Values for mContentType, one for each tab; updateUi refreshes only the tab that matches the
	 * current value.
	 */
	private static final int CONTENT_TYPE_AUDIO = 1;
	private static final int CONTENT_TYPE_COMMENTS = 2;
	private static final int CONTENT_TYPE_PPT = 3;

	/**
	 * Only one class-info task is kept; getClassInfo cancels a running one before it starts a new
	 * one.
	 */
	private MyGetClassInfoAsyncTask getClassInfoAsyncTask;
	/**
	 * Set only in onServiceConnected. The mHasBind checks, and the playback buttons staying
	 * disabled until dealData finds audio, keep most calls from reaching it before that.
	 */
	private MusicService mService;
	private TitleView mTitleView;
	private CcLinearLayout ccly;
	private ImageView mLogoIv;
	private CcSeekBar mMusicProgressBar;
	private CImageView mPlayButton;
	private CImageView mNextButton;
	private CImageView mPrevButton;

	private TextView mPlayStateTv;
	private TextView mTopicTv;
	private TextView mSpeakerNameTv;
	private TextView mCurrTimeTv;
	private TextView mTotleTimeTv;

	private LinearLayout mAudioContentLy;
	private RelativeLayout mAudioPptLy;
	private ImageView mAudioPptIv;
	private TextView mAudioPptTv;

	private LinearLayout mCommentsContentLy;
	private RecyclerView mCommentsListView;
	private CommentsAdapter mCommentsAdapter;
	private SnappingLinearLayoutManager mCommentsLayoutManager;

	private LinearLayout mPptContentLy;
	private TextView mPptNumberTv;
	private RecyclerView mPptListView;
	private PptAdapter mPptAdapter;

	private DisplayImageOptions options;

	/**
	 * A process-wide singleton; initImageLoader in onCreate configures it before any displayImage
	 * call here.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Makes each image URI fade in on its first display only, because the URIs it has shown are
	 * kept in a static list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private final int MAX_PPT_COLUMNS = 3;
	/**
	 * Colour string from the class info; while it is empty, setColor does nothing and the layout's
	 * own colours stay.
	 */
	private String mColor = "";
	/**
	 * Both ids come from the intent extras; the replay id also decides whether a saved play index
	 * applies and whether the service is given the listener.
	 */
	private String mReplayId = "";
	private String mToken = "";
	/**
	 * All four lists are cleared and refilled from the service in dealData. mPptList keeps only
	 * type 4 entries for the slide grid, while mAudioPptList keeps every slide entry, type 2 text
	 * included, for the audio tab.
	 */
	private ArrayList<MessageData> mAudioList = new ArrayList<MessageData>();
	private ArrayList<MessageData> mCommentsList = new ArrayList<MessageData>();
	private ArrayList<MessageData> mPptList = new ArrayList<MessageData>();
	private ArrayList<MessageData> mAudioPptList = new ArrayList<MessageData>();
	/**
	 * True between onServiceConnected and a disconnect or unbind callback; UI refreshes and
	 * onDestroy check it before touching mService.
	 */
	private boolean mHasBind = false;
	/**
	 * Starts at -1, which matches no play state, so the first updateProgress always sets the play
	 * or pause icon.
	 */
	private int mLastState = -1;
	/**
	 * The last slide URL and the last HTML text shown on the audio tab, so that updateAudioUi does
	 * not reload the same slide on every progress tick.
	 */
	private String mLastAudioPptUrl = "";
	private String mLastAudioContent = "";
	/**
	 * Set in onPause and cleared in onResume; while it is true, the listener skips UI, progress
	 * and mode callbacks.
	 */
	private boolean mIsBackground = false;
	/**
	 * Sum of every audio entry's duration, in milliseconds as intTime2StringTime reads it; zero
	 * turns off the seek bar maths.
	 */
	private int mTotleTime = 0;
	private int mContentType = CONTENT_TYPE_AUDIO;
	/**
	 * Indexes into mCommentsList; -1 means no comment has been tracked yet.
	 */
	private int mLastCommensPosition = -1;
	private int mCurrCommensPosition = -1;
	/**
	 * Restored from saved JSON in initIntent and handed to the service through setReplayId; it
	 * stays 0 when nothing matches.
	 */
	private int mLastPlayIndex = 0;

	public enum LAYOUT_MANAGER_TYPE {
		LINEAR, GRID, STAGGERED_GRID
	};

	/**
	 * Callbacks from MusicService. The play-list change is handled even in the background, so the
	 * lists stay current, while the drawing callbacks wait for onResume.
	 */
	private MusicListener mListener = new MusicListener() {

		@Override
		public void onUiChange() {
			if (!mIsBackground) {
				updateUi();
			}
		}

		@Override
		public void onProgress() {
			if (!mIsBackground) {
				updateProgress();
			}
		}

		@Override
		public void onPlayModeChange(int mode) {
			if (!mIsBackground) {
				updateModeUi();
			}
		}

		@Override
		public void onPlayListChange() {
			dealData();
		}

		@Override
		public void onUnBind() {
			mHasBind = false;
		}

		@Override
		public void onPositionChange(long id) {
			// Passes the service's current position id to the comments adapter so that it can mark
			// the matching row.
			mCommentsAdapter.setCurrPosition(id);
		}
	};

	/**
	 * Clicking a comment of type 6 plays the audio entry with the same original message id; clicks
	 * on other types, or before any audio has loaded, do nothing. indexOf returns the first equal
	 * entry, so two equal entries would both resolve to the first.
	 */
	MyItemClickListener commentsItemClickListener = new MyItemClickListener() {

		@Override
		public void onItemClick(View v) {
			if (v.getTag() instanceof MessageData) {
				MessageData data = (MessageData) v.getTag();
				if (data != null && mAudioList != null && !mAudioList.isEmpty()) {
					if (data != null && data.getType() == 6) {
						long msgId = data.getOriginalMessageId();
						for (MessageData messageData : mAudioList) {
							if (messageData.getOriginalMessageId() == msgId) {
								int currId = mAudioList.indexOf(messageData);
								mService.play(currId);
								break;
							}
						}
					}
				}
			}
		}
	};

	/**
	 * The order matters: initIntent must run before bindService and getClassInfo, because both
	 * read mReplayId, and the views must exist before service callbacks or the task's
	 * onPostExecute write to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main);

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty) // 设置图片Uri为空的时候显示的图片
				.showImageOnFail(R.drawable.image_error) // 设置图片加载/解码过程中错误时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		initImageLoader(this);

		initIntent();
		initViews();

		bindService();
		getClassInfo();
	}

	/**
	 * The saved value is JSON written in onDestroy. For example, {"replayId":"abc","playIndex":7}
	 * with the same replay id, in any letter case, gives mLastPlayIndex 7; a different id or a
	 * missing playIndex leaves 0.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		mReplayId = intent.getStringExtra("replayId");
		mToken = intent.getStringExtra("token");
		Log.e("sss", mReplayId + "---" + mToken);

		String lastClass = UiConfig.getPowerNoteLastClass();
		if (!TextUtils.isEmpty(lastClass)) {
			try {
				JSONObject jsonObject = new JSONObject(lastClass);
				String replayId = jsonObject.optString("replayId");
				// optString returns an empty string for a missing key, and equalsIgnoreCase(null)
				// is false, so a missing intent id never matches.
				if (replayId.equalsIgnoreCase(mReplayId)) {
					String mLastPlayIndexS = jsonObject.optString("playIndex");
					if (!mLastPlayIndexS.isEmpty()) {
						mLastPlayIndex = Integer.valueOf(mLastPlayIndexS);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops a task that is still running before it starts a new one, so two responses cannot both
	 * write the header views.
	 */
	private void getClassInfo() {
		if (getClassInfoAsyncTask != null
				&& getClassInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			getClassInfoAsyncTask.cancel(true);
			getClassInfoAsyncTask = null;
		}
		getClassInfoAsyncTask = new MyGetClassInfoAsyncTask(
				this.getApplicationContext());
		getClassInfoAsyncTask.execute();
	}

	// GET CLASS INFO
	private class MyGetClassInfoAsyncTask extends GetClassInfoAsyncTask {
		/**
		 * Holds the application context passed in, so the task does not keep a reference to the
		 * activity through this field.
		 */
		private Context mContext;

		public MyGetClassInfoAsyncTask(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected ClassInfoData doInBackground(Void... params) {
			ClassInfoData data = null;
			ClassInfoData info = new ClassInfoData();
			if (mContext != null) {
				if (!TextUtils.isEmpty(mReplayId)) {
					String oauth_token = UserConfig.getUserData()
							.getAddingToken();
					String url;
					if (!TextUtils.isEmpty(mReplayId)) {
						// The token parameter is sent only when a token was given. Every value is
						// passed through Uri.encode so that reserved characters in ids cannot
						// break the query string.
						if (!TextUtils.isEmpty(mToken)) {
							url = "https://api.sample-host.example/robot/replay/getPublishedReplay?"
									+ "replayId=" + Uri.encode(mReplayId) + "&token="
									+ Uri.encode(mToken) + "&oauth_token=" + Uri.encode(oauth_token);
						} else {
							url = "https://api.sample-host.example/robot/replay/getPublishedReplay?"
									+ "replayId=" + Uri.encode(mReplayId)
									+ "&oauth_token=" + Uri.encode(oauth_token);
						}
						Log.e("sss", "replayId--->" + mReplayId);
						String res = HttpUtils.httpGetS(url, mContext);
						if (!TextUtils.isEmpty(res)) {
							try {
								JSONObject object = new JSONObject(res);
								info = ClassInfoData
										.getClassInfoDataFromJSON(object);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						data = info;
					}
				}
			}
			return data;

		}

		@Override
		protected void onPostExecute(ClassInfoData result) {
			super.onPostExecute(result);
			if (result != null) {
				String topic = result.getTopic();
				if (TextUtils.isEmpty(topic)) {
					topic = "";
				}
				mTopicTv.setText(topic);

				String speakerName = result.getSpeakerName();
				if (TextUtils.isEmpty(speakerName)) {
					speakerName = "";
				}
				String date = result.getCreateTime();
				if (TextUtils.isEmpty(date)) {
					date = "";
				} else {
					// createTime is read as seconds since the epoch and multiplied by 1000 to get
					// the milliseconds the date formatter takes, then shown as year-month-day
					// after the speaker's name.
					long time = Long.valueOf(date) * 1000;
					date = CommonUtil.LongTime2StringTime("yyyy-MM-dd", time);
				}

				mSpeakerNameTv.setText(speakerName + " " + date);

				String color = result.getColor();
				if (!TextUtils.isEmpty(color)) {
					mColor = color;
					// Tints every coloured view again, because the colour arrives only after
					// initViews has run.
					setColor();
				}

				String logo = result.getLogo();
				if (!TextUtils.isEmpty(logo)) {
					mImageLoader.displayImage(logo, mLogoIv, options,
							animateFirstListener);
				}
				String pptCover = result.getPptCover();
				if (!TextUtils.isEmpty(pptCover)) {
					mImageLoader.displayImage(pptCover, mAudioPptIv, options,
							animateFirstListener);
				}
			}

		}

	}

	/**
	 * Finds and wires every view; it has to run before setColor or any update method, because
	 * those use the fields set here.
	 */
	private void initViews() {
		mTitleView = (TitleView) findViewById(R.id.info_title);
		mTitleView.updateUI(getResources().getColor(R.color.title_light_text_color), getResources().getColor(R.color.activity_bg_color));
		mTitleView.setDeviderVisibility(View.GONE);
		mTitleView.setTitle("PowerNote");
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back,
				mOnTitleBackButtonClick);

		ccly = (CcLinearLayout) findViewById(R.id.ccly);
		ccly.setSelectedId(0);

		mLogoIv = (ImageView) findViewById(R.id.logo_iv);

		findViewById(R.id.audioBt).setOnClickListener(this);
		findViewById(R.id.commentsBt).setOnClickListener(this);
		findViewById(R.id.pptBt).setOnClickListener(this);

		mPlayButton = (CImageView) findViewById(R.id.play);
		mNextButton = (CImageView) findViewById(R.id.next);
		mPrevButton = (CImageView) findViewById(R.id.prev);
		mPlayButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mPrevButton.setOnClickListener(this);
		// The playback buttons stay disabled until dealData receives a non-empty audio list, so
		// they cannot reach the service before there is anything to play.
		mPlayButton.setEnabled(false);
		mNextButton.setEnabled(false);
		mPrevButton.setEnabled(false);

		mMusicProgressBar = (CcSeekBar) findViewById(R.id.seekbar);
		mMusicProgressBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		mPlayStateTv = (TextView) findViewById(R.id.play_state_tv);
		mPlayStateTv.setText("直播");

		mTopicTv = (TextView) findViewById(R.id.topic_tv);
		mSpeakerNameTv = (TextView) findViewById(R.id.speakerName_tv);

		mCurrTimeTv = (TextView) findViewById(R.id.currTime);
		mTotleTimeTv = (TextView) findViewById(R.id.totleTime);

		mAudioContentLy = (LinearLayout) findViewById(R.id.audioContentLy);
		mAudioPptLy = (RelativeLayout) findViewById(R.id.audio_ppt_ly);
		// Makes the audio-tab slide area as wide as the screen and three quarters as tall; for
		// example, a width of 1080 px gives a height of 810 px.
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		ViewGroup.LayoutParams params = mAudioPptLy.getLayoutParams();
		params.width = displaysMetrics.widthPixels;
		params.height = (int) (displaysMetrics.widthPixels * 0.75);
		mAudioPptLy.setLayoutParams(params);
		mAudioPptIv = (ImageView) findViewById(R.id.audio_ppt_iv);
		mAudioPptTv = (TextView) findViewById(R.id.audio_ppt_tv);
		// Lets long slide text scroll inside its own view.
		mAudioPptTv.setMovementMethod(ScrollingMovementMethod.getInstance());

		mCommentsContentLy = (LinearLayout) findViewById(R.id.commentsContentLy);
		mCommentsListView = (RecyclerView) findViewById(R.id.comments_list);
		mCommentsLayoutManager = new SnappingLinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);

		mCommentsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mCommentsListView.setLayoutManager(mCommentsLayoutManager);
		mCommentsAdapter = new CommentsAdapter();
		mCommentsAdapter.setOnItemClickListener(commentsItemClickListener);
		mCommentsListView.setAdapter(mCommentsAdapter);

		mPptContentLy = (LinearLayout) findViewById(R.id.pptContentLy);
		mPptNumberTv = (TextView) findViewById(R.id.ppt_number_tv);
		mPptListView = (RecyclerView) findViewById(R.id.ppt_list);
		// The slide thumbnails are laid out in MAX_PPT_COLUMNS columns.
		GridLayoutManager mPptLayoutManager = new GridLayoutManager(this,
				MAX_PPT_COLUMNS);

		mPptListView.setLayoutManager(mPptLayoutManager);
		mPptAdapter = new PptAdapter();
		mPptListView.setAdapter(mPptAdapter);

		setColor();
	}

	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as one
	 * without a leading '#'. The play-state label's background is cast to GradientDrawable and
	 * recoloured in place, so the layout must give it a shape drawable.
	 */
	private void setColor() {
		if (!TextUtils.isEmpty(mColor)) {
			ccly.setColor(mColor);
			mAudioPptLy.setBackgroundColor(Color.parseColor(mColor));
			mMusicProgressBar.setColor(mColor);
			GradientDrawable gradientDrawable = (GradientDrawable) mPlayStateTv
					.getBackground();
			gradientDrawable.setColor(Color.parseColor(mColor));
			mPlayStateTv.setBackgroundDrawable(gradientDrawable);
			mAudioPptTv.setBackgroundColor(Color.parseColor(mColor));
			mPlayButton.setColor(Color.parseColor(mColor));
			mNextButton.setColor(Color.parseColor(mColor));
			mPrevButton.setColor(Color.parseColor(mColor));
			mCommentsAdapter.setColor(mColor);
		}
	}

	/**
	 * Mode 1 and mode 2 show the state label with different texts and hide both time labels, mode
	 * 3 shows the times instead, and any other value leaves the views as they are.
	 */
	private void updateModeUi() {
		if (mHasBind) {
			int mode = mService.getMusicMode();
			switch (mode) {
			case 1:
				mPlayStateTv.setVisibility(View.VISIBLE);
				mPlayStateTv.setText("等待");
				mCurrTimeTv.setVisibility(View.GONE);
				mTotleTimeTv.setVisibility(View.GONE);
				break;
			case 2:
				mPlayStateTv.setVisibility(View.VISIBLE);
				mPlayStateTv.setText("直播");
				mCurrTimeTv.setVisibility(View.GONE);
				mTotleTimeTv.setVisibility(View.GONE);
				break;
			case 3:
				mPlayStateTv.setVisibility(View.GONE);
				mCurrTimeTv.setVisibility(View.VISIBLE);
				mTotleTimeTv.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Progress and the play icon are always refreshed; after that only the visible tab's content
	 * is redrawn.
	 */
	protected void updateUi() {
		if (mHasBind) {
			updateProgress();
			switch (mContentType) {
			case CONTENT_TYPE_AUDIO:
				updateAudioUi();
				break;
			case CONTENT_TYPE_COMMENTS:
				updateCommentsUi();
				break;
			case CONTENT_TYPE_PPT:
				updatePptUi();
				break;
			}
		}
	}

	/**
	 * Picks the last slide in list order whose timestamp is not after the current position. For
	 * example, with timestamps 0, 30000 and 90000 and a position of 45000, the second slide is
	 * chosen. If no slide qualifies, the first slide is used when the play index is 5 or less, and
	 * the last one otherwise.
	 */
	private MessageData findLastPpt() {
		MessageData data = null;
		if (mAudioPptList != null && !mAudioPptList.isEmpty()) {
			int currP = mService.getPosition();
			for (MessageData messageData : mAudioPptList) {
				if (currP >= messageData.getTimestamp()) {
					data = messageData;
				}
			}
			if (data == null) {
				if (mService.getCurPlayIndex() <= 5) {
					LogUtil.log("get first ppt", LogUtil.LOGD);
					data = mAudioPptList.get(0);
				} else {
					LogUtil.log("get last ppt", LogUtil.LOGD);
					data = mAudioPptList.get(mAudioPptList.size() - 1);
				}
			}
		}
		return data;
	}

	/**
	 * Type 4 entries show their data as an image URL and type 2 entries as HTML text; other types
	 * change nothing. Each branch skips work when its data matches what it last showed.
	 */
	private void updateAudioUi() {
		MessageData data = findLastPpt();
		if (data != null) {
			switch (data.getType()) {
			case 4:
				String url = data.getData();
				if (!TextUtils.isEmpty(url)
						&& !mLastAudioPptUrl.equalsIgnoreCase(url)) {
					mAudioPptIv.setVisibility(View.VISIBLE);
					mAudioPptTv.setVisibility(View.GONE);
					mImageLoader.displayImage(url, mAudioPptIv, options,
							animateFirstListener);
					mLastAudioPptUrl = url;
				}
				break;
			case 2:
				String content = data.getData();
				if (!TextUtils.isEmpty(content)
						&& !mLastAudioContent.equalsIgnoreCase(content)) {
					mAudioPptIv.setVisibility(View.GONE);
					mAudioPptTv.setVisibility(View.VISIBLE);
					mAudioPptTv.setText(Html.fromHtml(content));
					mLastAudioContent = content;
				}
				break;
			}
		}
	}

	/**
	 * The adapter already shares mCommentsList, so a redraw is enough to show the current
	 * highlight.
	 */
	private void updateCommentsUi() {
		mCommentsAdapter.notifyDataSetChanged();

	}

	private void updatePptUi() {
		if (mPptList != null && !mPptList.isEmpty()) {
			// The count label changes only when slides exist; an empty list leaves its earlier
			// text.
			mPptNumberTv.setText("(共" + mPptList.size() + "张图片)");
		}
		mPptAdapter.notifyDataSetChanged();
	}

	/**
	 * The play icon changes only when the service's state differs from mLastState. Time and
	 * progress are skipped while the position is 0.
	 */
	private void updateProgress() {
		if (mHasBind) {
			if (mAudioList != null && !mAudioList.isEmpty()) {
				if (mLastState != mService.getPlayState()) {
					mLastState = mService.getPlayState();
					if (mService.getPlayState() == MusicService.MPS_PLAYING) {
						mPlayButton.setIcon(R.drawable.music_pause);
					} else {
						mPlayButton.setIcon(R.drawable.music_play);
					}
				}
				int position = mService.getPosition();
				if (position != 0) {
					mCurrTimeTv.setText(intTime2StringTime(position));
					int duration = mTotleTime;
					int max = mMusicProgressBar.getMax();
					if (duration != 0) {
						// Scales the position onto the seek bar. For example, a position of 60000
						// with a max of 100 and a total of 240000 gives progress 25.
						int progress = position * max / duration;
						mMusicProgressBar.setProgress(progress);
					}

					if (mContentType == CONTENT_TYPE_COMMENTS) {
						// On the comments tab the list scrolls to the newly current comment only
						// while the previously tracked one is still among the visible rows, so a
						// user who has scrolled away is not pulled back.
						mCurrCommensPosition = findCurrCommentsId(position);
						if (mLastCommensPosition != mCurrCommensPosition) {
							int first = mCommentsLayoutManager
									.findFirstVisibleItemPosition();
							int last = mCommentsLayoutManager
									.findLastVisibleItemPosition();

							// only follow the current comment while the previous one is still on screen
							if (mLastCommensPosition < first
									|| mLastCommensPosition > last) {
								mLastCommensPosition = mCurrCommensPosition;
							} else {
								mLastCommensPosition = mCurrCommensPosition;
								mCommentsListView
										.scrollToPosition(mLastCommensPosition);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Turns milliseconds into HH:MM:SS, and zero or negative input into all zeros. For example,
	 * 3725000 ms is 3725 s, which is 62 minutes and 5 seconds, and prints as 01:02:05.
	 */
	private String intTime2StringTime(int position) {
		String ts = "00:00:00";
		if (position > 0) {
			int totalSeconds = position / 1000;
			int second = totalSeconds % 60;
			int minute = totalSeconds / 60;
			int hour = 0;
			if (minute >= 60) {
				hour = minute / 60;
				minute = minute % 60;
			}
			ts = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":"
					+ String.format("%02d", second);
		}
		return ts;
	}

	/**
	 * Returns the index of the last audio entry, in list order, whose timestamp is not after the
	 * given time, or 0 when the list is empty or no entry qualifies.
	 */
	private int findCurrMusicId(int position) {
		int currId = 0;
		if (mAudioList != null && !mAudioList.isEmpty()) {
			for (MessageData messageData : mAudioList) {
				if (position >= messageData.getTimestamp()) {
					currId = mAudioList.indexOf(messageData);
				}
			}
		}

		return currId;
	}

	/**
	 * The same search over comments, except that type 4 entries are never chosen, so the scroll
	 * target is always a non-image message or index 0.
	 */
	private int findCurrCommentsId(int position) {
		int currId = 0;
		if (mCommentsList != null && !mCommentsList.isEmpty()) {
			for (MessageData messageData : mCommentsList) {
				if (position >= messageData.getTimestamp()
						&& messageData.getType() != 4) {
					currId = mCommentsList.indexOf(messageData);
				}
			}
		}

		return currId;
	}

	/**
	 * Copies the service's lists instead of keeping its references, then recomputes the total time
	 * and refreshes everything. Earlier items are cleared first, so a second play-list change does
	 * not add entries twice.
	 */
	private void dealData() {
		mAudioList.clear();
		mCommentsList.clear();
		mPptList.clear();
		mAudioPptList.clear();
		mAudioList.addAll(mService.getAudioList());
		mCommentsList.addAll(mService.getCommentsList());
		mCommentsAdapter.setData(mCommentsList);
		mPptList.addAll(mService.getPptList());
		mAudioPptList.addAll(mService.getPptList());
		// Entries to drop are gathered first and removed afterwards, because removing from
		// mPptList while the for-each loop walks it would throw ConcurrentModificationException.
		ArrayList<MessageData> temp = new ArrayList<MessageData>();
		for (MessageData data : mPptList) {
			if (data.getType() != 4) {
				temp.add(data);
			}
		}
		for (MessageData data : temp) {
			mPptList.remove(data);
		}
		mPptAdapter.setData(mPptList);
		// The total is reset before it is summed, so it reflects only the new list; null audio
		// entries are skipped.
		mTotleTime = 0;
		if (!mAudioList.isEmpty()) {
			for (MessageData data : mAudioList) {
				if (data != null) {
					mTotleTime += data.getDuration();
				}
			}
			mPlayButton.setEnabled(true);
			mNextButton.setEnabled(true);
			mPrevButton.setEnabled(true);
		}
		mTotleTimeTv.setText(intTime2StringTime(mTotleTime));

		updateUi();
		updateModeUi();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not running; the result arrives asynchronously
	 * in the connection callbacks.
	 */
	private void bindService() {
		Intent intent = new Intent(this, MusicService.class);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * The tab cases pass 0, 1 and 2 to ccly in the same order as the tab constants and switch
	 * which content layout is visible.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audioBt:
			ccly.setSelectedId(0);
			mContentType = CONTENT_TYPE_AUDIO;
			mAudioContentLy.setVisibility(View.VISIBLE);
			mCommentsContentLy.setVisibility(View.GONE);
			mPptContentLy.setVisibility(View.GONE);
			updateUi();
			break;
		case R.id.commentsBt:
			ccly.setSelectedId(1);
			mContentType = CONTENT_TYPE_COMMENTS;
			mAudioContentLy.setVisibility(View.GONE);
			mCommentsContentLy.setVisibility(View.VISIBLE);
			mPptContentLy.setVisibility(View.GONE);
			// When opening the comments tab, the list jumps straight to the comment for the
			// current position and starts tracking it, so later ticks follow from there.
			if (mHasBind) {
				int position = mService.getPosition();
				if (position != 0) {
					mCurrCommensPosition = findCurrCommentsId(position);
					mLastCommensPosition = mCurrCommensPosition;
					mCommentsListView.scrollToPosition(mLastCommensPosition);
				}
			}
			updateUi();
			break;
		case R.id.pptBt:
			ccly.setSelectedId(2);
			mContentType = CONTENT_TYPE_PPT;
			mAudioContentLy.setVisibility(View.GONE);
			mCommentsContentLy.setVisibility(View.GONE);
			mPptContentLy.setVisibility(View.VISIBLE);
			updateUi();
			break;
		case R.id.prev:
			mService.playPrev();
			break;
		case R.id.play:
			// Paused resumes with replay, playing pauses, and any other state starts playback from
			// the beginning of the list. The icon is set at once, and mLastState is synced so
			// updateProgress does not set it again.
			if (mService.getPlayState() == MusicService.MPS_PAUSE) {
				mService.replay();
				mPlayButton.setIcon(R.drawable.music_pause);
			} else if (mService.getPlayState() == MusicService.MPS_PLAYING) {
				mService.pause();
				mPlayButton.setIcon(R.drawable.music_play);
			} else {
				mService.startPlay();
				mPlayButton.setIcon(R.drawable.music_pause);
			}
			mLastState = mService.getPlayState();
			break;
		case R.id.next:
			mService.playNext();
			break;
		default:
			break;
		}
	}

	/**
	 * The listener and replay id are given to the service only when a replay id exists, and the
	 * service is then asked for its play list; without an id, the service is bound but loads
	 * nothing for this screen.
	 */
	ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.log("onServiceDisconnected", LogUtil.LOGE);
			mHasBind = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.log("onServiceConnected", LogUtil.LOGE);
			mHasBind = true;
			MusicService.MyIBinder binder = (MusicService.MyIBinder) service;
			mService = (MusicService) binder.getService();
			if (!TextUtils.isEmpty(mReplayId)) {
				mService.setListener(mListener);
				mService.setReplayId(mReplayId, mToken, mLastPlayIndex);
				mService.getPlayList();
			}

			updateUi();
		}
	};

	private void getMusicInfo() {
		String path = "/sdcard/1.mp3";

		new File(path);

		final String song = MediaStore.Audio.Media.TITLE;

		final String duration = MediaStore.Audio.Media.DURATION;
		final String singer = MediaStore.Audio.Media.ARTIST;// 歌手
		final String url = MediaStore.Audio.Media.DATA;
		final String size = MediaStore.Audio.Media.SIZE;

		Cursor cursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			cursor.moveToFirst();
			String _url = cursor.getString(cursor.getColumnIndexOrThrow(url));
			String _song = cursor.getString(cursor.getColumnIndexOrThrow(song));
			String _singer = cursor.getString(cursor
					.getColumnIndexOrThrow(singer));
			int used = cursor.getInt(cursor.getColumnIndexOrThrow(duration));
			long sizeid = cursor.getLong(cursor.getColumnIndexOrThrow(size));
			Log.e("sss", _url + "---" + _song + "--" + _singer + "--" + used
					+ "--" + sizeid);
		} else {
			Log.e("sss", "empty----music");
		}
	}

	/**
	 * While the user drags, only the time label follows the thumb; the service is asked to play
	 * only when the drag ends.
	 */
	private class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				int duration = mTotleTime;
				int max = mMusicProgressBar.getMax();
				if (duration != 0) {
					// Turns thumb progress back into a time; for example, progress 50 with a max
					// of 100 and a total of 240000 gives 120000 ms, shown as 00:02:00.
					int time = progress * duration / max;
					mCurrTimeTv.setText(intTime2StringTime(time));
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int progress = seekBar.getProgress();
			int duration = mTotleTime;
			int max = mMusicProgressBar.getMax();
			if (duration != 0) {
				// The chosen time is mapped to the audio entry that covers it, and that entry is
				// played from its start, so playback begins at an entry boundary and not at the
				// exact dragged time.
				int currId = findCurrMusicId(progress * duration / max);
				mService.play(currId);
				LogUtil.log(
						currId
								+ "---"
								+ mAudioList.get(currId).getTime()
								+ "----"
								+ (progress * duration / max)
								+ "---"
								+ mAudioList.get(currId).getTimestamp(),
						LogUtil.LOGE);
			}
		}
	}

	/**
	 * Configures the shared loader with a 100 MB disk cache, MD5-named cache files and threads
	 * below normal priority. LIFO order loads the most recently requested images first.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				// 缓存到硬盘的图片名字用MD5生成
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(100 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Since UI callbacks were skipped while paused, the screen is refreshed here in one step, and
	 * the service is told the activity is in the foreground again.
	 */
	protected void onResume() {
		super.onResume();
		mIsBackground = false;
		if (mHasBind && mService != null) {
			mService.setIsBackground(mIsBackground);
		}
		updateUi();
	}

	/**
	 * From here on, the listener skips drawing callbacks, and the service is informed of the
	 * background state.
	 */
	protected void onPause() {
		super.onPause();
		mIsBackground = true;
		if (mHasBind && mService != null) {
			mService.setIsBackground(mIsBackground);
		}
	}

	/**
	 * The list is static and synchronized, so it is shared by every listener instance and survives
	 * across image loads; onDestroy clears it so that images fade in again next time.
	 */
	protected static class AnimateFirstDisplayListener extends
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
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * The play index is saved only while bound, because reading it needs the service. The JSON
	 * written here is what initIntent reads the next time the same replay opens.
	 */
	@Override
	protected void onDestroy() {
		if (mHasBind) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("replayId", mReplayId);
				jsonObject.put("playIndex", mService.getCurPlayIndex());
				String lastClass = jsonObject.toString();
				UiConfig.setPowerNoteLastClass(lastClass);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unbinds before super.onDestroy so the service connection does not outlive the
			// activity.
			unbindService(connection);
		}
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onDestroy();
		this.finish();
	}

}
