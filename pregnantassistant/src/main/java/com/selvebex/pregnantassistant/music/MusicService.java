/*
 * Runs a bound service that plays a paged, server-fed list of audio items with one MediaPlayer,
 * and keeps matching comment and slide lists for the screen. Binding registers the media-button
 * and broadcast receivers. Unbinding calls exit, which releases the player and clears all three
 * lists. getPlayList starts a background request whose result is merged into the lists and then
 * decides what to play; finishing the last item fetches again, so new items keep arriving.
 * Playback takes two steps: prepare starts an async prepare, and onPrepared starts the track
 * through replay. A handler loop pushes progress to the listener every 500 ms.
 */
package com.selvebex.pregnantassistant.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the prepared and the completion listener of its one player, so every track start
 * and track end comes back through onPrepared and onCompletion here.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/** 播放音乐对象 */
	private MediaPlayer mMediaPlayer = null;
	/** 音乐列表 */
	private ArrayList<MessageData> mAudioList = new ArrayList<MessageData>();
	/** pictext&comment列表 */
	private ArrayList<MessageData> mCommentsList = new ArrayList<MessageData>();
	/**
	 * Third list from each response, merged the same way as the audio and comment lists and handed
	 * out live by getPptList.
	 */
	private ArrayList<MessageData> mPptList = new ArrayList<MessageData>();

	/**
	 * Holds the latest list request; getPlayList cancels a still-running one before replacing it,
	 * and exit cancels it outright.
	 */
	private MGetPlayListAsyncTask getPlayListAsyncTask;
	/** 是否正在刷新列表标识 */
	private boolean isRefresh = false;
	/** 服务是否已退出 */
	private boolean isExit = false;
	/** 是否开启进度条轮询标识 */
	private boolean startProgress = true;
	/** 列表无新数据时再次请求列表的等待时间 */
	private static final long MESSAGE_SERVICE_NEED_GET_LIST_DELAY = 5 * 1000;
	/** handle msg ::检测列表数据 **/
	private static final int MESSAGE_SERVICE_NEED_GET_LIST = 1;
	/** 页面进度条刷新时间 */
	private static final long MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS_DELAY = 500L;
	/** handle msg ::通知activity刷新进度条 **/
	private static final int MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS = 2;
	/** 分页获取列表时的lastkeymessageid参数 */
	private String mLastKeyMessageId = "";
	/** 直播或回看的id */
	private String mReplayId = "";
	/** 直播或回看的token */
	private String mToken = "";
	/** 首次获取列表后开始播放的索引 */
	private int mLastPlayIndex = 0;
	/** 回调接口 */
	private MusicListener mListener;
	/** 列表播放方式 */
	private int mMode = 0;
	/** 当前音乐索引 */
	private int mCurPlayIndex;
	public static final int MPS_INVALID = 0; // 播放错误
	public static final int MPS_NOFILE = -1; // 没有文件
	public static final int MPS_PLAYING = 2; // 播放中
	public static final int MPS_PAUSE = 3;// 暂停
	public static final int MPS_PREPARE = 1; // 准备就绪
	private int mPlayState;// 播放器状态
	/**
	 * When true, listener callbacks that update the screen are skipped, while playback and list
	 * merging go on.
	 */
	private boolean mIsBackground = false;

	private MyMusicReceiver myMusicReceiver;
	private ComponentName mRemoteControlClientReceiverComponent; // 锁屏广播的组件
	private AudioManager audioManager;// 音频管理器
	private MediaSessionCompat compat;

	/**
	 * Handles two messages: a delayed list refetch, and a progress tick that re-posts itself every
	 * 500 ms until exit removes it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SERVICE_NEED_GET_LIST:
					LogUtil.log("MESSAGE_SERVICE_NEED_GET_LIST", LogUtil.LOGE);
					getPlayList();
					break;
				case MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS:
					// Progress is reported only in the foreground, with a listener set and a track
					// playing, but the tick is re-posted in every case so the loop keeps running.
					if (!mIsBackground) {
						if (mListener != null) {
							if (mPlayState == MPS_PLAYING) {
								mListener.onProgress();
							}
						}
					}
					mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS, MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS_DELAY);
					break;
			}
		}
	};



	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.log("onCreate", LogUtil.LOGE);
		// Drops any earlier player before making a new one, so only one MediaPlayer is held.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isExit = false;
		// 创建播放器
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		// Index -1 means nothing has played yet; onPostExecute reads it to choose the first track
		// to start.
		mPlayState = MPS_NOFILE;
		mCurPlayIndex = -1;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.log("onBind", LogUtil.LOGE);
		// Receivers are registered on each bind and removed by exit on unbind, so bind and unbind
		// have to alternate.
		registerReceiver();
		return new MyIBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.log("onUnbind", LogUtil.LOGE);
		if (mListener != null) {
			mListener.onUnBind();
		}
		// After this, play and prepare refuse to act because isExit is set, and only onCreate
		// clears it and builds a new player.
		exit();
		return super.onUnbind(intent);
	}

	public class MyIBinder extends Binder {
		public Service getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("onDestroy", LogUtil.LOGE);
	}

	public void setListener(MusicListener listener) {
		mListener = listener;
	}

	/** 获取直播或回看列表，如果列表播放结束，会再次获取直播或回看列表，如果列表已经获取，这可以使用play(int index)接口播放音乐 */
	public void getPlayList() {
		// Set before the request and cleared in onPostExecute; onCompletion reads it so it does
		// not start a second fetch while one is pending.
		isRefresh = true;

		// A cancelled AsyncTask does not reach onPostExecute, so only the newest request's result
		// is merged.
		if (getPlayListAsyncTask != null && getPlayListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			getPlayListAsyncTask.cancel(true);
			getPlayListAsyncTask = null;
		}
		getPlayListAsyncTask = new MGetPlayListAsyncTask(getApplicationContext());
		getPlayListAsyncTask.execute();
	}

	/** 开始播放列表 */
	public void startPlay() {
		play(0);
	}

	/**
	 * 播放列表中指定位置的音乐
	 * 
	 * @param pos
	 */
	public void play(int pos) {
		// The same index, when not playing, resumes directly; any other index goes through
		// prepare, whose async completion starts playback in onPrepared. Positions at or past the
		// list size, and calls after exit, do nothing.
		if (!isExit && pos < mAudioList.size()) {
			if (mCurPlayIndex == pos) {
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
					mPlayState = MPS_PLAYING;
					if (!mIsBackground) {
						if (mListener != null) {
							mListener.onUiChange();
						}
					}
				}
			} else {
				prepare(pos);
			}
		}
	}

	/** 继续播放音乐 */
	public boolean replay() {
		// Needs a loaded track; state MPS_PREPARE passes this check, which is how onPrepared
		// starts a fresh track through this method.
		if (mPlayState == MPS_INVALID || mPlayState == MPS_NOFILE || mAudioList == null || mAudioList.isEmpty()) {
			return false;
		}

		LogUtil.log("replay---curr--->" + mCurPlayIndex, LogUtil.LOGE);
		if (!mIsBackground) {
			if (mListener != null) {
				// Reports the original message id of the track before it starts.
				mListener.onPositionChange(mAudioList.get(mCurPlayIndex).getOriginalMessageId());
			}
		}
		mMediaPlayer.start();
		mPlayState = MPS_PLAYING;
		if (!mIsBackground) {
			if (mListener != null) {
				mListener.onUiChange();
			}
		}
		return true;
	}

	/** 暂停播放音乐 */
	public boolean pause() {
		// Only a playing track can be paused; otherwise it returns false and nothing changes.
		if (mPlayState != MPS_PLAYING || (mAudioList == null || mAudioList.isEmpty())) {
			return false;
		}
		mMediaPlayer.pause();
		mPlayState = MPS_PAUSE;
		if (!mIsBackground) {
			if (mListener != null) {
				mListener.onUiChange();
			}
		}
		return true;
	}

	/** 播放列表前一个音乐 */
	public void playPrev() {
		if (isExit) {
			return;
		}
		if (mPlayState == MPS_NOFILE) {
			return;
		}

		// reviseIndex clamps the index, so at index 0 this re-prepares the first track from its
		// start instead of wrapping around.
		mCurPlayIndex--;
		mCurPlayIndex = reviseIndex(mCurPlayIndex);
		prepare(mCurPlayIndex);

	}

	/** 播放列表下一个音乐 */
	public void playNext() {
		if (isExit) {
			return;
		}

		if (mPlayState == MPS_NOFILE) {
			return;
		}

		// At the last index reviseIndex keeps it there, so the last track is prepared again.
		mCurPlayIndex++;
		mCurPlayIndex = reviseIndex(mCurPlayIndex);
		prepare(mCurPlayIndex);

	}

	/**
	 * Clamps into 0..size-1: with 5 items, -1 becomes 0 and 5 becomes 4. With an empty list the
	 * result is -1, because the upper check runs after the lower one.
	 */
	public int reviseIndex(int index) {
		if ((index) < 0) {
			index = 0;
		}
		if (index >= mAudioList.size()) {
			index = mAudioList.size() - 1;
		}
		return index;
	}

	/** 设置回看id和签名,若已经设置了直播或回看的数据，可调此函数让页面正常显示 */
	public void setReplayId(String replayId, String token, int playIndex) {
		// These values feed every later list request; without a replay id, doInBackground returns
		// an empty result and no retry is scheduled. playIndex is used only when the first page
		// arrives in mode 3.
		mReplayId = replayId;
		mToken = token;
		mLastPlayIndex = playIndex;
	}

	/**
	 * 获取当前音乐时间戳
	 */
	public int getPosition() {
		// Returns 0 unless the index points into the list and a track is either playing, or paused
		// while the service is still running.
		if (mAudioList == null || mAudioList.isEmpty() || !(mCurPlayIndex >= 0 && mAudioList.size() > mCurPlayIndex)) {
			return 0;
		}
		if (mPlayState != MPS_PLAYING && !(mPlayState == MPS_PAUSE && mMediaPlayer != null && !isExit)) {
			return 0;
		}
		// Adds the track's own timestamp to the player position, so the value runs across the
		// whole list: a timestamp of 60000 and a player position of 1500 give 61500.
		int positionOfCur = mMediaPlayer.getCurrentPosition();
		int startTimestampOfCur = mAudioList.get(mCurPlayIndex).getTimestamp();
		return positionOfCur + startTimestampOfCur;
	}

	/**
	 * 跳转到当前音乐的指定位置
	 */
	public void setPosition(int progress) {
		// The value goes straight to the player, so it is relative to the current track's start,
		// unlike the list-wide value from getPosition.
		mMediaPlayer.seekTo(progress);
	}

	/**
	 * 获取当前音乐时间长度
	 */
	public int getDuration() {
		if (mPlayState == MPS_INVALID || mPlayState == MPS_NOFILE) {
			return 0;
		}
		return mMediaPlayer.getDuration();
	}

	/**
	 * Clamps to 0..100, so 130 becomes 100 and -5 becomes 0.
	 */
	public int reviseSeekValue(int value) {
		if (value < 0) {
			value = 0;
		} else if (value > 100) {
			value = 100;
		}
		return value;
	}

	/**
	 * 准备好指定位置的音乐
	 * 
	 * @param pos
	 *            音乐列表 索引
	 */
	public boolean prepare(int pos) {
		LogUtil.log("prepare---max--->" + mAudioList.size() + "curr--->" + pos, LogUtil.LOGE);
		if (isExit) {
			return false;
		}
		if (mAudioList == null || mAudioList.isEmpty()) {
			return false;
		}
		mCurPlayIndex = pos;
		// reset returns the player to its idle state, which setDataSource requires once a track
		// has been loaded.
		mMediaPlayer.reset();
		String path = mAudioList.get(pos).getData();
		try {
			mMediaPlayer.setDataSource(path);
			// Preparation finishes later in onPrepared; the state stays MPS_PREPARE until replay
			// sets MPS_PLAYING.
			mMediaPlayer.prepareAsync();
			mPlayState = MPS_PREPARE;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A source that cannot be set marks the state invalid and moves on to the next index;
			// play ignores that index once it is past the end of the list.
			mPlayState = MPS_INVALID;
			if (pos < mAudioList.size()) {
				play(pos + 1);
			}
			return false;
		}
	}

	/**
	 * Starts the progress loop on the first prepared track only, then refreshes the screen and
	 * starts playback through replay.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (startProgress) {
			startProgress = false;
			mHandler.sendEmptyMessageDelayed(MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS, MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS_DELAY);
		}
		if (!mIsBackground) {
			if (mListener != null) {
				mListener.onUiChange();
			}
		}
		replay();
	}

	public MessageData getCurMusic() {
		if (mPlayState == MPS_NOFILE) {
			return null;
		}

		// Returns null while there is no file, or when the index is past the end of the list.
		if (mAudioList.size() >= mCurPlayIndex + 1) {
			return mAudioList.get(mCurPlayIndex);
		}
		return null;
	}

	public void setIsBackground(boolean isBackground) {
		mIsBackground = isBackground;
	}

	/**
	 * Tracks other than the last advance with playNext. On the last track, mode 3 pauses there;
	 * any other mode fetches the next page unless a fetch is already running, and the fetched
	 * result then moves playback on.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCurPlayIndex == mAudioList.size() - 1) {
			if (mMode != 3) {
				if (!isRefresh) {
					// 若最后一个音乐播放完或没有音乐文件时重新请求数据
					getPlayList();
				} else {
					if (mAudioList.size() > mCurPlayIndex + 1) {
						playNext();
					}
				}
			} else {
				mMediaPlayer.pause();
				mPlayState = MPS_PAUSE;
				if (!mIsBackground) {
					if (mListener != null) {
						mListener.onUiChange();
					}
				}
			}
		} else {
			playNext();
		}
	}

	/** 销毁 */
	public void exit() {
		// isExit is set first, so play, prepare and the navigation methods stop acting; pending
		// handler messages and the list request are dropped before the player is released.
		isExit = true;
		unRegisterReceiver();
		mHandler.removeMessages(MESSAGE_SERVICE_NEED_GET_LIST);
		mHandler.removeMessages(MESSAGE_ACTIVITY_NEED_UPDATE_PROGRESS);
		if (getPlayListAsyncTask != null) {
			getPlayListAsyncTask.cancel(true);
			getPlayListAsyncTask = null;
		}
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mCurPlayIndex = -1;
		// The lists are cleared in place, so callers holding them from the getters see them empty.
		mAudioList.clear();
		mCommentsList.clear();
		mPptList.clear();
	}

	public int getPlayState() {
		return mPlayState;
	}

	public int getMusicMode() {
		return mMode;
	}

	public int getCurPlayIndex() {
		return mCurPlayIndex;
	}

	/**
	 * Returns the item before the current one, or null when the current index is 0 or -1.
	 */
	public MessageData getLastData() {
		int index = mCurPlayIndex - 1;
		if (index < 0) {
			return null;
		}
		return mAudioList.get(index);
	}

	/**
	 * Returns the live list, which later merges and exit change.
	 */
	public ArrayList<MessageData> getAudioList() {
		return mAudioList;
	}

	public ArrayList<MessageData> getCommentsList() {
		return mCommentsList;
	}

	public ArrayList<MessageData> getPptList() {
		return mPptList;
	}

	/**
	 * Runs the list request off the main thread and applies it on the main thread in
	 * onPostExecute, where all list and playback fields are changed.
	 */
	public class MGetPlayListAsyncTask extends AsyncTask<Void, Void, String> {
		private Context mContext;

		public MGetPlayListAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds a GET request with the replay id, the paging key from the previous response,
			// the user's token and, when set, mToken; nothing is sent without a replay id and a
			// context.
			String oauth_token = UserConfig.getUserData().getAddingToken();
			String result = "";
			if (!(TextUtils.isEmpty(mReplayId) || mContext == null)) {
				String url = "";
				if (!TextUtils.isEmpty(mToken)) {
					url = "https://www.app-backend.example/replayTimeline?replayId=" + mReplayId + "&lastKeyMessageId=" + mLastKeyMessageId + "&messageAudioOptimal=1&session=&token=" + mToken + "&oauth_token=" + oauth_token;

				} else {
					url = "https://www.app-backend.example/replayTimeline?replayId=" + mReplayId + "&lastKeyMessageId=" + mLastKeyMessageId + "&messageAudioOptimal=1&session=&oauth_token=" + oauth_token;

				}
				result = HttpUtils.httpGetS(url, mContext);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response ends the refresh without scheduling a retry.
			if (TextUtils.isEmpty(result)) {
				isRefresh = false;
			} else {
				try {
					JSONObject root = new JSONObject(result);
					int mode = root.optInt("mode");
					if (mMode != mode) {
						mMode = mode;
						if (!mIsBackground) {
							if (mListener != null) {
								mListener.onPlayModeChange(mMode);
							}
						}
					}
					// Kept for the next request, so the server returns the following page.
					mLastKeyMessageId = root.optString("lastKeyMessageId");
					JSONArray list = root.optJSONArray("messageUnitList");
					// The result is read as three lists: index 0 for audio, 1 for comments and 2
					// for slides.
					ArrayList<ArrayList<MessageData>> tempAll = MessageData.getMessagesFromJSONArray(list);
					if (tempAll == null || tempAll.isEmpty()) {
						isRefresh = false;
						if (mMode != 3) {
							// With no messages, the request is retried after 5 s, except in mode
							// 3.
							mHandler.sendEmptyMessageDelayed(MESSAGE_SERVICE_NEED_GET_LIST, MESSAGE_SERVICE_NEED_GET_LIST_DELAY);
						}
						return;
					}
					ArrayList<MessageData> tempAudioList = tempAll.get(0);
					ArrayList<MessageData> tempCommentsList = tempAll.get(1);
					ArrayList<MessageData> tempPptList = tempAll.get(2);
					if (tempAudioList != null && !tempAudioList.isEmpty()) {
						// Adds only items whose original message id is not already held, so
						// repeated pages do not duplicate entries; a null item ends the loop for
						// that list.
						for (MessageData messageData : tempAudioList) {
							if (messageData != null) {
								boolean alreadyHeld = false;
								for (MessageData existMessageData : mAudioList) {
									if (messageData.getOriginalMessageId() == existMessageData.getOriginalMessageId()) {
										alreadyHeld = true;
										break;
									}
								}
								if (!alreadyHeld) {
									mAudioList.add(messageData);
								}
							} else {
								break;
							}
						}
					}
					// Comments are merged by the same rule.
					if (tempCommentsList != null && !tempCommentsList.isEmpty()) {
						for (MessageData messageData : tempCommentsList) {
							if (messageData != null) {
								boolean alreadyHeld = false;
								for (MessageData existMessageData : mCommentsList) {
									if (messageData.getOriginalMessageId() == existMessageData.getOriginalMessageId()) {
										alreadyHeld = true;
										break;
									}

								}
								if (!alreadyHeld) {
									mCommentsList.add(messageData);
								}
							} else {
								break;
							}
						}
					}
					// Slides are merged by the same rule.
					if (tempPptList != null && !tempPptList.isEmpty()) {
						for (MessageData messageData : tempPptList) {
							if (messageData != null) {
								boolean alreadyHeld = false;
								for (MessageData existMessageData : mPptList) {
									if (messageData.getOriginalMessageId() == existMessageData.getOriginalMessageId()) {
										alreadyHeld = true;
										break;
									}

								}
								if (!alreadyHeld) {
									mPptList.add(messageData);
								}
							} else {
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// This is reached after a parse failure too, so the listener is notified and the
				// play decision runs on whatever was merged so far.
				if (!mIsBackground) {
					if (mListener != null) {
						mListener.onPlayListChange();
					}
				}
				isRefresh = false;
				// Acts only when the list holds an item past the current index. When nothing has
				// played yet, mode 3 starts at mLastPlayIndex if it lies in 1..size-1 and at 0
				// otherwise (7 with 5 items starts at 0); other modes start at the newest item.
				// Otherwise playback moves to the next item.
				if (mAudioList != null && !mAudioList.isEmpty() && mAudioList.size() > mCurPlayIndex + 1) {
					if (mCurPlayIndex == -1) {
						if (mMode != 3) {
							play(mAudioList.size() - 1);
						} else {
							if (mLastPlayIndex <= 0 || mAudioList.size() <= mLastPlayIndex) {
								startPlay();
							} else {
								play(mLastPlayIndex);
							}
						}
					} else {
						playNext();
					}
				} else {
					// With no newer item, it polls again after 5 s unless in mode 3.
					if (mMode != 3) {
						mHandler.sendEmptyMessageDelayed(MESSAGE_SERVICE_NEED_GET_LIST, MESSAGE_SERVICE_NEED_GET_LIST_DELAY);
					}
				}
			}
		}
	}

	/**
	 * Registers the media-button component and a receiver for the five control actions; from API
	 * 33 the receiver is registered as not exported, so broadcasts from other apps do not reach
	 * it.
	 */
	private void registerReceiver() {
		Log.e("sss", "registerReceiver");
		// 注册锁屏广播
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mRemoteControlClientReceiverComponent = new ComponentName(this, MusicReceiver.class);
		audioManager.registerMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
		// 注册播放控制广播
		myMusicReceiver = new MyMusicReceiver();
		IntentFilter mItentFilter = new IntentFilter();
		mItentFilter.addAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY");
		mItentFilter.addAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PAUSE");
		mItentFilter.addAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_PREV");
		mItentFilter.addAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_NEXT");
		mItentFilter.addAction("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_OLD");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(myMusicReceiver, mItentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(myMusicReceiver, mItentFilter);
		}
	}

	private void unRegisterReceiver() {
		Log.e("sss", "unRegisterReceiver");
		// 注销媒体按键接收器
		audioManager.unregisterMediaButtonEventReceiver(mRemoteControlClientReceiverComponent);
		// 注销播放控制广播
		if (myMusicReceiver != null) {
			unregisterReceiver(myMusicReceiver);
		}
	}

	/**
	 * Play, pause and the PLAY_OLD action all toggle through playAndPause; prev and next call
	 * their methods directly.
	 */
	public class MyMusicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY")) {
				Log.e("sss", "Constants.MUSIC_ACTION_PLAY");
				playAndPause();
			} else if (intent.getAction().equals("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PAUSE")) {
				Log.e("sss", "Constants.MUSIC_ACTION_PAUSE");
				playAndPause();
			} else if (intent.getAction().equals("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_PREV")) {
				Log.e("sss", "Constants.MUSIC_ACTION_PLAY_PREV");
				playPrev();
			} else if (intent.getAction().equals("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_NEXT")) {
				Log.e("sss", "Constants.MUSIC_ACTION_PLAY_NEXT");
				playNext();
			} else if (intent.getAction().equals("com.selvebex.pregnantassistant.music.MUSIC_ACTION_PLAY_OLD")) {
				Log.e("sss", "Constants.MUSIC_ACTION_PLAY_OLD");
				playAndPause();
			} else {
				Log.e("sss", "OTHER ACTION");
			}
		}
	}

	/**
	 * Playing pauses and paused resumes; any other state, such as no file or invalid, starts the
	 * list from index 0.
	 */
	public void playAndPause() {
		if (mPlayState == MPS_PLAYING) {
			pause();
		} else if (mPlayState == MPS_PAUSE) {
			replay();
		} else {
			startPlay();
		}
	}

}
