/*
 * Lists the user's photo records from a content provider and lets the user add new ones from the
 * camera or album, or combine all of them. A CursorLoader on the provider's Dxjl URI feeds
 * onLoadFinished, which rebuilds dxjlDatas and switches between the list and an empty-state
 * layout; onStart forces a reload so changes made on other screens show on return. Adding a photo
 * is a chain of activity results: camera or album yields a path, getPicInfo works out its capture
 * time into picTimeLong and starts cropping, and the crop result is inserted with that time.
 * Tapping a row opens DxjlDetailActivity with the row's id and uri.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.DxjlData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DxjlMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private MyClickListener listener;
	private ListView dxjl_main_list;
	private PopupWindow mPopupWindow;
	private ImageButton dxjl_output_ib;
	private RelativeLayout dxjl_main_rl;
	private int degree;
	/**
	 * Capture time in milliseconds, set by getPicInfo and read only when the crop result arrives,
	 * so the two steps must run in that order on the same instance.
	 */
	private long picTimeLong;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout dxjl_empty_rl;
	private LinearLayout dxjl_lines_ly;
	DisplayImageOptions options;
	private LoaderManager mLoaderManager = null;
	private CursorLoader mCursorLoader;
	private DxjlMylistAdapter adapter;
	/**
	 * Replaced by a new list on each non-empty load; the adapter and click handlers read this
	 * field, not a copy.
	 */
	ArrayList<DxjlData> dxjlDatas =new ArrayList<DxjlData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dxjl_main);
		MobclickAgent.onEvent(this, "duxingjilu");
		initViews();
		initPops();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.image_empty)
		.showImageOnLoading(R.drawable.image_loading)
		.showImageOnFail(R.drawable.image_error) 
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))  //圆角
		.build();
		
		mLoaderManager = this.getLoaderManager();
		// initLoader with id 0 calls onCreateLoader, whose return value is a CursorLoader, so the
		// cast holds.
		mCursorLoader = (CursorLoader) mLoaderManager.initLoader(0, null, this);
	}

	private void initPops() {
		View v=View.inflate(this.getApplicationContext(), R.layout.dxjl_shili_pop, null);
		mPopupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the sample popup if it is showing, and only otherwise leaves the
		// screen.
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}else {
			super.onBackPressed();
		}
	}
	
	private void initViews() {
		listener = new MyClickListener();
		dxjl_main_rl=(RelativeLayout) this.findViewById(R.id.dxjl_main_rl);
		dxjl_lines_ly=(LinearLayout) this.findViewById(R.id.dxjl_lines_ly);
		TextView tools_title_tv= (TextView) this.findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(this.getString(R.string.assistants_duxingjilu_tv));
		this.findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		ImageButton tools_addtomain_ib=(ImageButton) this.findViewById(R.id.tools_addtomain_ib);
		tools_addtomain_ib.setOnClickListener(listener);
		// The same number is passed to isFirst and addTool below.
		initAddToMainButton(100013, tools_addtomain_ib);
		dxjl_empty_rl=(LinearLayout) this.findViewById(R.id.dxjl_empty_rl);
		dxjl_main_list=(ListView) this.findViewById(R.id.dxjl_main_list);
		dxjl_output_ib=(ImageButton) this.findViewById(R.id.dxjl_output_ib);
		dxjl_output_ib.setOnClickListener(listener);
		this.findViewById(R.id.dxjl_camera_ib).setOnClickListener(listener);
		this.findViewById(R.id.dxjl_album_ib).setOnClickListener(listener);
		this.findViewById(R.id.dxjl_simple_tv).setOnClickListener(listener);
		adapter=new DxjlMylistAdapter();
		dxjl_main_list.setAdapter(adapter);
		dxjl_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions match dxjlDatas indexes because the adapter reads the same list. The
				// id is sent as a string because the detail screen reads it with getStringExtra.
				DxjlData data=dxjlDatas.get(position);
				Intent intent=new Intent(DxjlMainActivity.this,DxjlDetailActivity.class);
				intent.putExtra("id", String.valueOf(data.getId()));
				intent.putExtra("uri", data.getUri().toString());
				startActivity(intent);
			}
		});
		// Waits for the first layout pass so dxjl_main_rl is measured before isFirst gets it; the
		// listener removes itself first, so it runs only once.
		dxjl_main_rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				dxjl_main_rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				isFirst(100013, dxjl_main_rl);	
			}
		});
		
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dxjl_simple_tv:
				mPopupWindow.showAtLocation(dxjl_main_rl, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.dxjl_camera_ib:
				//打开本地相机
				ImageUtil.openCameraImage(DxjlMainActivity.this);
				break;
			case R.id.dxjl_album_ib:
				//打开本地相册 GET_IMAGE_FROM_PHONE
				ImageUtil.openLocalImage(DxjlMainActivity.this);
				break;
			case R.id.dxjl_output_ib:
				if(dxjlDatas == null || dxjlDatas.isEmpty()){
					Log.e("DxjlMainActivity", "合成照片---无照片");
					return;
				}else{
					Intent intent=null;
					// Above 40 records the list goes to DxjlImagescanDetailActivity as plain file
					// paths under "path"; 40 or fewer go to DxjlOutputActivity as raw uri strings
					// under "uri". For example, 40 records open DxjlOutputActivity and 41 open
					// DxjlImagescanDetailActivity.
					if( dxjlDatas.size()>40 ){//图片数量过大
						intent=new Intent(DxjlMainActivity.this,DxjlImagescanDetailActivity.class);
						ArrayList<String> arrayList=new ArrayList<String>();
						for (int i = 0; i < dxjlDatas.size(); i++) {
							arrayList.add(Uri.parse(dxjlDatas.get(i).getUri()).getPath());
						}
						intent.putStringArrayListExtra("path", arrayList);
					}else{
						intent=new Intent(DxjlMainActivity.this,DxjlOutputActivity.class);
						ArrayList<String> arrayList=new ArrayList<String>();
						for (int i = 0; i < dxjlDatas.size(); i++) {
							arrayList.add(dxjlDatas.get(i).getUri());
						}
						intent.putStringArrayListExtra("uri", arrayList);
					}
					startActivity(intent);
				}
				break;
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			case R.id.tools_addtomain_ib:
				addTool(100013, dxjl_main_rl);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code except cancel is handled, not only RESULT_OK.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case ImageUtil.REQUEST_CAMERA:
				// The camera target URI is held statically in ImageUtil, so a null here means no
				// capture target exists and nothing is added.
				if(ImageUtil.imageUriFromCamera != null){
					getPicInfo(ImageUtil.getImagePathFromUri(
							DxjlMainActivity.this.getApplicationContext(), ImageUtil.imageUriFromCamera));
				}
				break;
			case ImageUtil.REQUEST_PICK:
				if (data == null) {
					return;
				}
				// The album result carries the chosen file path in its "path" extra.
				String path = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)){
					getPicInfo(path);
				}else{
					Log.e("DxjlMainActivity", "GET_IMAGE_FROM_PHONE------null");
					return;
				}
				break;
			case ImageUtil.REQUEST_CROP:
				if(data!=null){
					String uri=data.getStringExtra("uri");
					if(!TextUtils.isEmpty(uri)){
						// The record's time is picTimeLong as a decimal string, which the adapter
						// later parses with Long.valueOf.
						ProviderUtil.addDxjl(
								this.getContentResolver(),
								new DxjlData(1,String.valueOf(picTimeLong), uri, ""));
					}else{
						Log.e("DxjlMainActivity", "CROP_IMAGE------null");
						return;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Chooses the capture time in three steps: the EXIF DateTime tag parsed as "yyyy:MM:dd
	 * HH:mm:ss"; if that tag is empty, the file's last-modified time; if the file does not exist,
	 * the current time. It then starts cropping. Any exception, such as an unreadable file, is
	 * logged and skips the crop, so no record is added.
	 */
	private void getPicInfo(String imageUri){
		try {
			ExifInterface ei = new ExifInterface(imageUri);
			String picTime= ei.getAttribute(ExifInterface.TAG_DATETIME);
			if(TextUtils.isEmpty(picTime)){
				File file=new File(imageUri);
				if(file.exists()){
					// The java.sql.Date only wraps the milliseconds; getTime returns the same
					// value as lastModified.
					Date date=new Date(file.lastModified());
					picTimeLong = date.getTime();
					CommonUtil.LongTime2StringTime("yyyy-MM-dd HH:mm:ss", picTimeLong);
				}else{
					picTimeLong=System.currentTimeMillis();
				}
			}else{
				picTimeLong=CommonUtil.StringTime2LongTime("yyyy:MM:dd HH:mm:ss", picTime);
			}
			ImageUtil.cropImagePath_(this,imageUri);
		} catch (Exception ee) {
			Log.e("DxjlMainActivity", "--------------getPicInfo-------error----------------------------");
			ee.printStackTrace();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the URI is set, so the query has no projection, selection or sort: every column and
		// row, in the provider's default order.
		mCursorLoader = new CursorLoader(DxjlMainActivity.this.getApplicationContext());
		mCursorLoader.setUri(Provider.DxjlColumns.CONTENT_URI);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor shows the empty layout and disables the combine button, but leaves
		// dxjlDatas and the adapter untouched.
		if (data.getCount() > 0) {
			dxjlDatas = new ArrayList<DxjlData>();
			// The cursor is moved before the first row, so moveToNext visits every row even when
			// the same cursor is delivered again.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				// Columns are looked up by name on every row.
				int id = data.getInt(data.getColumnIndex(BaseColumns._ID));
				int uuid = data.getInt(data.getColumnIndex("uuid"));
				String time = data.getString(data.getColumnIndex("time"));
				String uri = data.getString(data.getColumnIndex("uri"));
				String content = data.getString(data.getColumnIndex("content"));
				dxjlDatas.add(new DxjlData(id, uuid, time, uri, content));
			}
			if (dxjlDatas.size() > 0) {
				dxjl_empty_rl.setVisibility(View.GONE);
				dxjl_main_list.setVisibility(View.VISIBLE);
				dxjl_lines_ly.setVisibility(View.VISIBLE);
				dxjl_output_ib.setImageResource(R.drawable.dxjl_output_btn);
				dxjl_output_ib.setEnabled(true);
			} else {
				dxjl_empty_rl.setVisibility(View.VISIBLE);
				dxjl_main_list.setVisibility(View.GONE);
				dxjl_lines_ly.setVisibility(View.GONE);
				dxjl_output_ib.setImageResource(R.drawable.dxjl_output_enable);
				dxjl_output_ib.setEnabled(false);
			}
			// Needed because the adapter reads the newly assigned list through the field.
			adapter.notifyDataSetChanged();
		} else {
			dxjl_empty_rl.setVisibility(View.VISIBLE);
			dxjl_main_list.setVisibility(View.GONE);
			dxjl_lines_ly.setVisibility(View.GONE);
			dxjl_output_ib.setImageResource(R.drawable.dxjl_output_enable);
			dxjl_output_ib.setEnabled(false);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads on every return to the screen, so records inserted or deleted elsewhere, such as
		// on the detail screen, are picked up.
		if (mCursorLoader != null) {
			mCursorLoader.forceLoad();
		}
	}
	
	/**
	 * Reads dxjlDatas through the outer field, so after the list is replaced only
	 * notifyDataSetChanged is needed.
	 */
	class DxjlMylistAdapter extends BaseAdapter{
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		@Override
		public int getCount() {
			return dxjlDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return dxjlDatas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids come from the data object's hash code, not the provider id; the click
			// handler uses the position instead.
			return dxjlDatas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CjrlMylistViewHolder viewHolder;
			// Inflates and caches the three child views only for a new row; recycled rows reuse
			// them through the tag.
			if (convertView == null) {
				convertView = View.inflate(DxjlMainActivity.this,R.layout.dxjl_list_item, null);
				viewHolder = new CjrlMylistViewHolder();
				viewHolder.time = (TextView) convertView.findViewById(R.id.ymrj_listitem_time_tv);
				viewHolder.dueTime = (TextView) convertView.findViewById(R.id.ymrj_listitem_duedate_tv);
				viewHolder.recordView = (ImageView) convertView.findViewById(R.id.dxjl_record_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CjrlMylistViewHolder) convertView.getTag();
			}

			if(dxjlDatas!=null){
				String time=dxjlDatas.get(position).getTime();
				// The stored time must be numeric milliseconds; a non-numeric string makes
				// Long.valueOf throw NumberFormatException. The same value, with the configured
				// due date, drives the second text.
				viewHolder.time.setText(CommonUtil.LongTime2StringTime("yy-MM-dd", Long.valueOf(time)));
				viewHolder.dueTime.setText(CommonUtil.getDueDate(Long.valueOf(time), UiConfig.getDueDate()));
				imageLoader.displayImage(dxjlDatas.get(position).getUri(),
						viewHolder.recordView, options, animateFirstListener);
			}
			return convertView;
		}
	}
	private class CjrlMylistViewHolder {
		private TextView time;
		private TextView dueTime;
		private ImageView recordView;
	}
	
	/**
	 * A separate class from the one in DxjlDetailActivity, with its own static list, so an image
	 * shown on one screen still fades in the first time on the other.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay =  (!displayedImages.contains(imageUri));
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still showing when its activity is destroyed would leak its window, so it is
		// dismissed here.
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		// Clearing the list makes rows fade in again on the next visit.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call below to mark the analytics session for this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
