/*
 * List screen that loads videos in an AsyncTask, shows their titles and opens VideoInfoActivity
 * for a tapped row. Each row's map carries a ready-built Intent with the Video as the "video"
 * extra, so the click handler only reads it back and starts it.
 */
package com.belvilor.android.iplayer.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belvilor.android.framework.player.lib.ParamBuilder;
import com.belvilor.android.framework.player.lib.WaquVideoLib;
import com.belvilor.android.framework.player.model.Video;
import com.belvilor.android.framework.player.utils.CommonUtil;
import com.belvilor.android.iplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListInfoActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestData();
	}

	private void requestData() {
		new RequestDataTask().execute();
	}

	private SimpleAdapter getBaseAdapter(List<Video> Videos) {
		// Only the "title" key is bound to a view; the "intent" entry stays in the row map without
		// being displayed.
		return new SimpleAdapter(this, getData(Videos), android.R.layout.simple_list_item_1,
				new String[] { "title" }, new int[] { android.R.id.text1 });
	}

	protected List<Map<String, Object>> getData(List<Video> Videos) {
		List<Map<String, Object>> myData = new ArrayList<Map<String, Object>>();
		for (Video video : Videos) {
			// Capacity 2 matches the two keys stored per row.
			Map<String, Object> temp = new HashMap<String, Object>(2);
			Intent intent = new Intent(this, VideoInfoActivity.class);
			intent.putExtra("video", video);
			temp.put("title", video.title);
			temp.put("intent", intent);
			myData.add(temp);
		}
		return myData;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItemAtPosition returns the row map built in getData, since the adapter is a
		// SimpleAdapter over that list.
		Intent intent = (Intent) ((Map<String, Object>) l.getItemAtPosition(position))
				.get("intent");
		startActivity(intent);
	}
	
	private class RequestDataTask extends AsyncTask<Void, Void, List<Video>>{
		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(VideoListInfoActivity.this, "",getString(R.string.loading), true, false);
		}
		@Override
		protected List<Video> doInBackground(Void... params) {
			// Runs off the main thread; the list request's parameters are start 0 and size 10,
			// plus a tag and a sort value.
			ParamBuilder pb = new ParamBuilder();
			pb.append("start", 0);
			pb.append("size", 10);
			pb.append("tag", "tag1");
			pb.append("sort", "1");
			pb.append("sort", "1");
			return WaquVideoLib.getInstance().getVideoList(pb);
		}
		@Override
		protected void onPostExecute(List<Video> result) {
			// Dismissed before the result check, so the dialog also closes when nothing came back;
			// an empty result leaves the list without an adapter.
			if(dialog != null)
				dialog.dismiss();
			if(!CommonUtil.isEmpty(result)) {
				setListAdapter(getBaseAdapter(result));
			}
		}
	}
}
