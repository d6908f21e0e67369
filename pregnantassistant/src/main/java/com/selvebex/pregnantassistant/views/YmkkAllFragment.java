/*
 * Loads the video subcategories from a server, grouped by parent type, and shows them as an
 * expandable list whose child taps are passed to the host activity through OnTypeSelectedListener.
 * onAttach stores the host as both context and listener. onCreateView builds the list and dialog,
 * then init starts GetListAsyncTask. The task checks the network, posts the request off the main
 * thread and parses the JSON reply into the shared ymkkGroupDatas list. Every method of the inner
 * adapter reads that list directly, so swapping the field and calling notifyDataSetChanged is what
 * refreshes the rows.
 */
package com.selvebex.pregnantassistant.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcBindActivity;
import com.selvebex.pregnantassistant.date.YmkkGroupData;
import com.selvebex.pregnantassistant.date.YmkkSubClassData;
import com.selvebex.pregnantassistant.date.YmtcResultData;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmkkAllFragment extends Fragment {

	private ExpandableListView mListView;
	ProgressDialog mProgressDialog;
	private YmkkAllAdapter adapter;
	/**
	 * Shared by the adapter, the click listener and the task. It starts empty, so the adapter
	 * reports zero groups before the first reply arrives.
	 */
	private ArrayList<YmkkGroupData> ymkkGroupDatas = new ArrayList<YmkkGroupData>();
	/**
	 * Static, and set both by newInstance and by onAttach. The dialog, row inflation and the task
	 * all read it.
	 */
	private static Context mContext;
	/**
	 * The pending load. It is kept so init can replace a running one and onDestroy can cancel it.
	 */
	GetListAsyncTask getListAsyncTask;
	private ImageView fragment_norecord_iv;
	/**
	 * Scratch holders reused by getGroupView and getChildView. Each call reassigns them from the
	 * row being bound before using them.
	 */
	YmkkGroupHolder groupHolder;
	YmkkChildHolder childHolder;

	/**
	 * Stores the given context in the static field before the fragment is attached; onAttach later
	 * overwrites it with the host activity.
	 */
	public static YmkkAllFragment newInstance(Context context) {
		mContext = context;
		return new YmkkAllFragment();
	}

	/**
	 * onResume and onPause report page start and end to the analytics library under this one name,
	 * so the two calls pair up.
	 */
	private final String mPageName = "ymkk_all";
	private OnTypeSelectedListener mListener;

	public interface OnTypeSelectedListener {
		public void onTypeSelected(int grouptype, int subtype, String typeName);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// The cast requires the host activity to implement OnTypeSelectedListener; otherwise
		// attaching throws ClassCastException.
		mListener = (OnTypeSelectedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(mPageName);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	public void onDestroy() {
		super.onDestroy();
		// The dialog is created in onCreateView, which may never have run (null then); dismissing
		// it here keeps it from outliving the fragment while a load is still pending.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A cancelled AsyncTask never reaches onPostExecute, so a late reply won't touch this
		// fragment's views.
		if (getListAsyncTask != null) {
			getListAsyncTask.cancel(true);
		}
		// Clears the static context only if it still points at this fragment's activity and was
		// not replaced by another instance.
		if (mContext == getActivity()) {
			mContext = null;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ymkk_fragment_expandablelistview,
				container, false);
		fragment_norecord_iv = (ImageView) view
				.findViewById(R.id.fragment_norecord_iv);
		mListView = (ExpandableListView) view
				.findViewById(R.id.fragment_expandablelist);
		adapter = new YmkkAllAdapter();
		mListView.setAdapter(adapter);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Looks up the tapped subcategory by group and child position in the current list
				// and passes its parent type, type and name to the host. Returning true marks the
				// click as consumed.
				mListener.onTypeSelected(ymkkGroupDatas.get(groupPosition)
						.getDatas().get(childPosition).getGroupType(),
						ymkkGroupDatas.get(groupPosition).getDatas()
								.get(childPosition).getSubType(), ymkkGroupDatas
								.get(groupPosition).getDatas()
								.get(childPosition).getSubName());
				return true;
			}
		});
		// initDialog must run before init, because the task's onPreExecute shows mProgressDialog.
		initDialog();
		init();
		return view;
	}

	/**
	 * Not cancelable by back or by an outside touch, so only the task or onDestroy closes it.
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.ymtc_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts a fresh load. A task that is still running is cancelled first, so two replies can't
	 * both rewrite ymkkGroupDatas.
	 */
	public void init() {
		if (getListAsyncTask != null
				&& getListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			getListAsyncTask.cancel(true);
			getListAsyncTask = null;
		}
		getListAsyncTask = new GetListAsyncTask();
		getListAsyncTask.execute();
	}

	/**
	 * The adapter reads this field directly, so it draws the new list the next time the list
	 * refreshes.
	 */
	public void setData(ArrayList<YmkkGroupData> infos) {
		fragment_norecord_iv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		this.ymkkGroupDatas = infos;
	}

	public void setTop() {
		mListView.setSelection(0);
	}

	/**
	 * Reverses setData's visibility change: hides the list and shows the empty-state image.
	 */
	public void setEmpty() {
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Views of one row, kept in the row's tag so a recycled row skips findViewById.
	 */
	private class YmkkGroupHolder {
		TextView ymkk_group_tv;
		ImageView ymkk_group_iv;
	}

	private class YmkkChildHolder {
		TextView ymkk_subclass_tv, ymkk_subclass_count_tv;
		ImageView ymkk_subclass_iv;
		LinearLayout ymkk_lines_ly;
		View ymkk_bottom_lines_v;
	}

	private class YmkkAllAdapter extends BaseExpandableListAdapter {

		public YmkkAllAdapter() {
			super();
		}

		@Override
		public int getGroupCount() {
			return ymkkGroupDatas.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ymkkGroupDatas.get(groupPosition).getDatas().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ymkkGroupDatas.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ymkkGroupDatas.get(groupPosition).getDatas().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return ymkkGroupDatas.get(groupPosition).hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child of a group gets the same id here; hasStableIds returns false, so the
			// list does not rely on these ids.
			return ymkkGroupDatas.get(groupPosition).getDatas().hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A null convertView means no recycled row, so one is inflated and its views are
			// cached in a new holder. Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.ymkk_all_group_list_listitem, null);
				groupHolder = new YmkkGroupHolder();

				groupHolder.ymkk_group_tv = (TextView) convertView
						.findViewById(R.id.ymkk_group_tv);
				groupHolder.ymkk_group_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_group_iv);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (YmkkGroupHolder) convertView.getTag();
			}
			// The arrow shows the expansion state: it points down when the group is open and left
			// when it is closed.
			if (isExpanded) {
				groupHolder.ymkk_group_iv
						.setImageResource(R.drawable.ymkk_arrow_down);
			} else {
				groupHolder.ymkk_group_iv
						.setImageResource(R.drawable.ymkk_arrow_left);
			}
			groupHolder.ymkk_group_tv.setText(ymkkGroupDatas.get(groupPosition)
					.getGroupName());

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.ymkk_all_child_list_listitem, null);
				childHolder = new YmkkChildHolder();

				childHolder.ymkk_subclass_tv = (TextView) convertView
						.findViewById(R.id.ymkk_subclass_tv);
				childHolder.ymkk_subclass_iv = (ImageView) convertView
						.findViewById(R.id.ymkk_subclass_iv);
				childHolder.ymkk_subclass_count_tv = (TextView) convertView
						.findViewById(R.id.ymkk_subclass_count_tv);
				childHolder.ymkk_lines_ly = (LinearLayout) convertView
						.findViewById(R.id.ymkk_lines_ly);
				childHolder.ymkk_bottom_lines_v = (View) convertView
						.findViewById(R.id.ymkk_bottom_lines_v);
				convertView.setTag(childHolder);
			} else {
				childHolder = (YmkkChildHolder) convertView.getTag();
			}
			childHolder.ymkk_subclass_tv
					.setText(ymkkGroupDatas.get(groupPosition).getDatas()
							.get(childPosition).getSubName());
			// CommonUtil maps the subcategory type to a drawable resource.
			childHolder.ymkk_subclass_iv.setImageResource(CommonUtil
					.getYmkkSubclassIv(ymkkGroupDatas.get(groupPosition)
							.getDatas().get(childPosition).getSubType()));
			// Shows the subcategory's count followed by a fixed suffix.
			childHolder.ymkk_subclass_count_tv.setText(ymkkGroupDatas
					.get(groupPosition).getDatas().get(childPosition)
					.getPlayCount() + "个视频");

			// divider lines only under the last child; the bottom line only under the last group
			if (childPosition == ymkkGroupDatas.get(groupPosition).getDatas()
					.size() - 1) {
				childHolder.ymkk_lines_ly.setVisibility(View.VISIBLE);
				// For example, with two groups of three children each, child 2 of group 0 shows
				// the lines without the bottom line, and child 2 of group 1 shows both.
				if (groupPosition == ymkkGroupDatas.size() - 1) {
					childHolder.ymkk_bottom_lines_v.setVisibility(View.VISIBLE);
				} else {
					childHolder.ymkk_bottom_lines_v.setVisibility(View.GONE);
				}
			} else {
				// Rows are recycled between positions, so a non-last child must hide lines that a
				// reused last-child row may still be showing.
				childHolder.ymkk_lines_ly.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class GetListAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Without a network the task cancels itself and shows an error toast. The dialog is
			// then never shown, and onPostExecute never runs.
			if (!NetWorkHelper.isNetworkConnected(mContext)) {
				cancel(true);
				ToastUtils.showMytoast(mContext,
						getString(R.string.error_code_5));
				return;
			}
			// Dismissing first leaves only the one dialog visible, even if it was already showing.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The request carries no parameters, and the raw reply string goes to onPostExecute
			// unchanged.
			return HttpUtils.httpPost(
					"http://api.pregnancy-app.example/pregnantAssistant/read/get_types",
					pairs, mContext);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// CommonUtil classifies the raw reply. Only a reply without an error is parsed as the
			// array of groups.
			YmtcResultData resultData = CommonUtil.handleYmtcResult(s);
			if (!resultData.isError()) {
				// An empty array is matched as literal text. It shows the empty-state image and
				// leaves ymkkGroupDatas as it was.
				if (s.equals("[]")) {
					mListView.setVisibility(View.GONE);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
				} else {
					try {
						// The groups are parsed into a new list that replaces ymkkGroupDatas only
						// once the whole reply parsed, so an invalid reply keeps the earlier list.
						ArrayList<YmkkGroupData> newGroupDatas = new ArrayList<YmkkGroupData>();
						JSONArray jArray = new JSONArray(s);
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							// A missing or non-numeric field gives NumberFormatException here,
							// which is handled below like a JSONException.
							int parentType = Integer.valueOf(jsonObject
									.optString("parentType"));
							String parentTypeName = jsonObject
									.optString("parentTypeName");
							// getJSONArray throws JSONException when a group lacks its type array,
							// which aborts the whole parse.
							JSONArray array = jsonObject.getJSONArray("type");
							YmkkGroupData groupData = new YmkkGroupData(
									parentTypeName, parentType);
							ArrayList<YmkkSubClassData> datas = new ArrayList<YmkkSubClassData>();
							for (int j = 0; j < array.length(); j++) {
								JSONObject jsonObject2 = (JSONObject) array
										.get(j);
								int playcount = Integer.valueOf(jsonObject2
										.optString("count"));
								long issueTime = Long.valueOf(jsonObject2
										.optString("issueTime"));
								int type = Integer.valueOf(jsonObject2
										.optString("type"));
								// Each subcategory carries its own parentType, and this value is
								// what the click listener later sends to the host as its group
								// type.
								int grouptype = Integer.valueOf(jsonObject2
										.optString("parentType"));
								String typeName = jsonObject2
										.optString("typeName");
								YmkkSubClassData subClassData = new YmkkSubClassData(
										grouptype, typeName, type, playcount,
										issueTime);
								datas.add(subClassData);
							}
							groupData.setDatas(datas);
							newGroupDatas.add(groupData);
						}
						ymkkGroupDatas = newGroupDatas;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			} else {
				// Only an authorization error is acted on; every other error type leaves the
				// screen and the list as they are.
				switch (resultData.getError_type()) {
				case YmtcResultData.ERROR_AUTHORIZED:
					// the stored WeChat token is no longer valid: clear it and rebind
					UiConfig.setYmtcWxToken("");
					// Opens the bind screen and finishes the host activity, so this screen is
					// closed rather than left showing old data.
					startActivity(new Intent(getActivity(),
							YmtcBindActivity.class));
					getActivity().finish();
					break;
				default:
					break;
				}
			}

			// Runs after every completed reply, including errors and empty arrays. If any groups
			// are held, from this load or an earlier one, the first is expanded and the rows are
			// redrawn. For example, with groups A and B, A opens and B stays collapsed.
			if (ymkkGroupDatas.size() > 0) {
				mListView.expandGroup(0);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same as setTop: scrolls the list back to its first row.
	 */
	public void toTop() {
		mListView.setSelection(0);
	}
}
