/*
 * Shows a list of channel categories fetched from a server in one request, each row with a name,
 * an icon and a check mark for the selected row. onCreate sets up image options and views, then
 * starts GetTypeInfoAsyncTask. That task posts the user's status, a date in seconds, paging,
 * location and push-token fields. It returns the response body unless the result is an error or
 * "[]". onPostExecute parses the body into typeDatas, which the adapter reads directly, and a tap
 * stores the row's channel id in a static field so the check mark moves to that row.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.views.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class YmkkChannelTypeActivity extends Activity {
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TitleView mTitleView;
	private ListView listView;
	private YmkkChannelTypeAdapter mAdapter;
	private ArrayList<YmkkChannelTypeData> typeDatas = new ArrayList<YmkkChannelTypeData>();
	private GetTypeInfoAsyncTask getTypeInfoAsyncTask;
	/**
	 * Static, so it is shared by every instance and kept for the life of the process. It starts at
	 * 0, so until a tap only a row whose channel id is 0 would show the check mark.
	 */
	private static int lastSelectedId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymkk_channel_type_activity);				
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_empty)
		.showImageOnLoading(R.drawable.image_loading)
		.showImageOnFail(R.drawable.image_error)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new SimpleBitmapDisplayer()).build();
		initView();
		
		getTypeInfo();
	}
	
	private void initView() {
		mTitleView = (TitleView) findViewById(R.id.title_view);
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTitleView.setTitle(getString(R.string.ymkk_channel_type_title));
		mTitleView.setDeviderVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.ymkk_type_listview);
		mAdapter = new YmkkChannelTypeAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void getTypeInfo() {
		// A new request starts only when there is none or the last one has finished. Calls made
		// while a request is running do nothing.
		if (getTypeInfoAsyncTask == null || getTypeInfoAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
			getTypeInfoAsyncTask = null;
			// The task holds the application context rather than the activity.
			getTypeInfoAsyncTask = new GetTypeInfoAsyncTask(getApplicationContext());
			getTypeInfoAsyncTask.execute();
		}
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the tapped row's channel id, which getView compares with each item's channel id.
			lastSelectedId = typeDatas.get(position).getChannelId();
			mAdapter.notifyDataSetChanged();
		}
	};

	class GetTypeInfoAsyncTask extends AsyncTask<Void, Void, String> {
		private Context taskContext;

		public GetTypeInfoAsyncTask(Context applicationContext) {
			taskContext = applicationContext;
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = null;
			if (taskContext != null) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The oauth_token parameter is sent only when the user has a non-empty token.
				if (!TextUtils.isEmpty(UserConfig.getUserData()
						.getAddingToken())) {
					list.add(new BasicNameValuePair(
							"oauth_token", UserConfig.getUserData()
									.getAddingToken()));
				}
				// The request asks for channelId 1, starting at 0, with a size of 999, all in one
				// page.
				NameValuePair channelIdParam = new BasicNameValuePair("channelId", String.valueOf(1));
				NameValuePair startParam = new BasicNameValuePair("start", String.valueOf(0));
				NameValuePair sizeParam = new BasicNameValuePair("size", String.valueOf(999));
				int type = UserConfig.getUserData().getMode();
				NameValuePair userStatusParam = new BasicNameValuePair("userStatus", String.valueOf(type));
				NameValuePair dateParam;
				// Mode 1 sends "duedate"; any other mode sends "birthdate". Both are parsed as
				// yyyy-MM-dd and divided by 1000, so a value of 86400000 ms becomes "86400".
				if (type == 1) {
					String dueDateString = UserConfig.getUserData().getDuedateString();
					long dueDateL = CommonUtil.StringTime2LongTime("yyyy-MM-dd",
							dueDateString);
					dateParam = new BasicNameValuePair(
							"duedate", String.valueOf(dueDateL / 1000));
				} else {
					String birthdayString = UserConfig.getUserData()
							.getBirthDayBabyString();
					long birthdayL = CommonUtil.StringTime2LongTime("yyyy-MM-dd",
							birthdayString);
					dateParam = new BasicNameValuePair("birthdate", String.valueOf(birthdayL / 1000));
				}
				list.add(userStatusParam);
				list.add(dateParam);
				list.add(channelIdParam);
				list.add(startParam);
				list.add(sizeParam);
				String province = UiConfig.getLastProvince();
				if (TextUtils.isEmpty(province))
					province = "";
				list.add(new BasicNameValuePair("pr", province));
				// An unavailable push token is sent as an empty string rather than left out.
				String pushToken = XGPushConfig.getToken(taskContext);
				if (TextUtils.isEmpty(pushToken))
					pushToken = "";
				list.add(new BasicNameValuePair("deviceToken", pushToken));
				String city = UiConfig.getLastProvince();
				if (TextUtils.isEmpty(city))
					city = "";
				list.add(new BasicNameValuePair("ci", city));
				res = HttpUtils
						.httpPost("https://api.app.example/adco/v3/getCategoryList", list, 
								taskContext);
				// The result becomes null when handleYmtcResult reports an error or the body is
				// exactly "[]", and onPostExecute then leaves the list as it was.
				if (!CommonUtil.handleYmtcResult(res, taskContext).isError()) {
					if (res.equals("[]")) {
						res = null;
					}
				} else {
					res = null;
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// a failed or empty request yields no result
			if (result == null) {
				return;
			}
			try {
				JSONArray jsonArray = new JSONArray(result);
				// The adapter reads the typeDatas field on each call, so replacing the field and
				// notifying is enough to redraw the list. A JSONException leaves the old list in
				// place.
				typeDatas = YmkkChannelTypeData.getDatasFromJSONArray(jsonArray);
				if (typeDatas != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets the exit animation and then closes the activity.
			overridePendingTransition(R.anim.anim_top_in, R.anim.anim_bottom_out);
			finish();
		}
	};
	
	private class YmkkChannelTypeAdapter extends BaseAdapter {

		/**
		 * One listener per adapter, but the set of already-shown URLs it checks is static and
		 * shared.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return typeDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return typeDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the data object's hashCode, not its channel id.
			return typeDatas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelTypeHolder holder;
			// A new row is inflated and its views are looked up once, then kept in a tag. Recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.ymkk_channel_type_listitem, null);
				holder = new ChannelTypeHolder();
				holder.type_icon = (ImageView) convertView
						.findViewById(R.id.type_icon);
				holder.type_name = (TextView) convertView
						.findViewById(R.id.type_name);
				holder.type_selected_iv = (ImageView) convertView
						.findViewById(R.id.type_selected_iv);
				convertView.setTag(holder);
			} else {
				holder = (ChannelTypeHolder) convertView.getTag();
			}
			// A row is bound only when its position is inside the current list; otherwise a
			// recycled view keeps its old contents.
			if (typeDatas != null && !typeDatas.isEmpty() && typeDatas.size() > position) {
				YmkkChannelTypeData data = typeDatas.get(position);
				holder.type_name.setText(data.getChannelName());
				imageLoader.displayImage(data.getChannelIconUrl(),
						holder.type_icon, options, animateFirstListener);
				// Visibility is set both ways because recycled rows may still show a check mark
				// from an earlier position.
				if (YmkkChannelTypeActivity.lastSelectedId == data.getChannelId()) {
					holder.type_selected_iv.setVisibility(View.VISIBLE);
				} else {
					holder.type_selected_iv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ChannelTypeHolder {
			ImageView type_icon;
			TextView type_name;
			ImageView type_selected_iv;
		}
	}
	
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * A synchronized list shared across all listeners. It gains each newly displayed URL and
		 * is never cleared here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URL fades in over 500 ms and records the URL. Later
				// loads of the same URL, such as after scrolling back, appear without the
				// animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
