/*
 * Runs a screen that creates, views, edits or deletes one diary entry (YmrjData), with the mode
 * chosen by the launching intent's action. Photos come from the camera or the gallery through a
 * popup. PicAsyncTask corrects their rotation, saves a copy, and appends the path to the static
 * pics list and the bitmap to the static selectBitmap list, which GridAdapter shows with a
 * trailing add tile. Saving writes pics as a {"path":[...]} JSON string: a new entry is inserted
 * by SaveDiayyAsyncTask, and an edited one is updated on a plain thread. The lists are static so
 * removePic and clearAllPic can reach them, and onDestroy resets them and recycles their bitmaps.
 */
package com.selvebex.pregnantassistant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.date.YmrjData;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.settings.UiConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.ImageUtil;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmrjDetailActivity extends Activity {
	private ImageView ymrj_detail_iv1, ymrj_detail_iv2, ymrj_detail_iv3,
			ymrj_detail_iv4;
	/**
	 * Saved image file paths, kept in index order with selectBitmap so that one position refers to
	 * the same photo in both lists.
	 */
	private static ArrayList<String> pics = new ArrayList<String>();
	private LinearLayout ymrj_detail_ivly, ymrj_parent_ly;
	private TextView ymrj_detail_date_tv, ymrj_detail_duedate_tv, tools_right_tv;
	private View ymrj_detail_line_v;
	private EditText ymrj_detail_content_et;
	private View ymrj_detail_delete_ib;
	/**
	 * Stays -1 unless initIntent recognises the action; with -1 the right-hand title button does
	 * nothing.
	 */
	private int type = -1;
	/**
	 * Used only in TYPE_EDIT. It is false while the entry is shown read-only and becomes true
	 * after the first tap on the right-hand button.
	 */
	private boolean isEdit = false;
	private YmrjData ymrjData;
	private static final int TYPE_NEW = 10001, TYPE_EDIT = 10002;
	private PopupWindow pop = null;
	private GridView ymrj_noScrollgridview;
	/**
	 * Static so the static helpers can refresh the grid; onDestroy sets it to null again.
	 */
	private static GridAdapter gridAdapter;// 自定义的适配器
	private ProgressDialog mProgressDialog;
	private ProgressDialog mPicDialog;
	private PicAsyncTask picAsyncTask;
	private MyClickListener listener;
	private SaveDiayyAsyncTask saveDiayyAsyncTask;
	/**
	 * Time when the screen was opened, captured in initViews. It becomes the timestamp of a new
	 * entry and drives its date and due-date labels.
	 */
	private long timeL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymrj_detail);
		// initViews must run before initIntent, because initIntent fills these views and reads
		// timeL.
		initViews();
		initPop();
		initDialog();
		initIntent();
	}

	private void initPop() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.yqrj_pop, null);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(false);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.yqrj_pop_parent);
		ImageButton cameraBtn = (ImageButton) view
				.findViewById(R.id.item_popupwindows_camera);
		ImageButton albumBtn = (ImageButton) view
				.findViewById(R.id.item_popupwindows_Photo);
		ImageButton cancelBtn = (ImageButton) view
				.findViewById(R.id.item_popupwindows_cancel);
		// 吞掉背景点击，避免穿透
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picture itself comes back through onActivityResult; the popup closes as soon
				// as the picker is launched.
				ImageUtil.openCameraImage(YmrjDetailActivity.this);
				pop.dismiss();
			}
		});
		albumBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageUtil.openLocalImageBySystem(YmrjDetailActivity.this);
				pop.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	private void initDialog() {
		// 弹出对话框
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.ymrj_saveing));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mPicDialog = new ProgressDialog(this);
		mPicDialog.setMessage(getResources().getString(
				R.string.ymrj_saveing_pic));
		mPicDialog.setCancelable(false);
		mPicDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result except a cancel is processed, and the request code tells the camera and
		// gallery paths apart.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case ImageUtil.REQUEST_CAMERA:
				// The camera path reads the picture's Uri from ImageUtil.imageUriFromCamera rather
				// than from the returned intent.
				if (ImageUtil.imageUriFromCamera != null) {
					// 通过Uri找图片路径
					Uri uri = ImageUtil.imageUriFromCamera;
					String path = ImageUtil.getImagePathFromUri(
							getApplicationContext(), uri);
					// A task that is still running is cancelled before the new one starts; a
					// finished task is simply replaced.
					if (picAsyncTask != null) {
						if (picAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							picAsyncTask.cancel(true);
							picAsyncTask = null;
						}
					}
					picAsyncTask = new PicAsyncTask();
					picAsyncTask.execute(path);
				}
				break;
			case ImageUtil.REQUEST_PICK:
				if (data != null) {
					Uri uri = data.getData();
					String path = ImageUtil.getImagePathFromUri(
							getApplicationContext(), uri);
					if (picAsyncTask != null) {
						if (picAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							picAsyncTask.cancel(true);
							picAsyncTask = null;
						}
					}
					picAsyncTask = new PicAsyncTask();
					picAsyncTask.execute(path);
				}
				break;
			}
		}
	}

	/**
	 * Maps the EXIF orientation tag to a clockwise angle, for example ORIENTATION_ROTATE_90 gives
	 * 90. Any other tag value, or a file whose EXIF cannot be read (IOException), gives 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bp
	 *            原图
	 * @param degree
	 *            旋转角度
	 * @return 返回旋转后的图片
	 */
	private static Bitmap rotateBitMap(Bitmap bp, int degree) {

		// Rotates with filtering, so a 400x300 bitmap turned 90 degrees comes out 300x400. The
		// source bitmap is recycled, so callers must use only the returned one.
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postRotate(degree);
		Bitmap nowBp = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(),
				bp.getHeight(), matrix, true);

		if (!bp.isRecycled()) {
			bp.recycle();
		}
		return nowBp;
	}

	private void initViews() {
		// Captured first so every later use in this instance sees the same time.
		timeL = System.currentTimeMillis();
		listener = new MyClickListener();
		ymrj_parent_ly = (LinearLayout) findViewById(R.id.ymrj_parent_ly);
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.assistants_yunmariji_tv));
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);

		tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
		tools_right_tv.setOnClickListener(listener);

		ymrj_detail_date_tv = (TextView) findViewById(R.id.ymrj_detail_date_tv);
		ymrj_detail_duedate_tv = (TextView) findViewById(R.id.ymrj_detail_duedate_tv);
		ymrj_detail_line_v = findViewById(R.id.ymrj_detail_line_v);
		ymrj_detail_content_et = (EditText) findViewById(R.id.ymrj_detail_content_et);
		ymrj_detail_delete_ib = findViewById(R.id.ymrj_detail_delete_ib);
		ymrj_detail_delete_ib.setOnClickListener(listener);

		// 图片
		ymrj_detail_ivly = (LinearLayout) findViewById(R.id.ymrj_detail_ivly);
		ymrj_detail_iv1 = (ImageView) findViewById(R.id.ymrj_detail_iv1);
		ymrj_detail_iv2 = (ImageView) findViewById(R.id.ymrj_detail_iv2);
		ymrj_detail_iv3 = (ImageView) findViewById(R.id.ymrj_detail_iv3);
		ymrj_detail_iv4 = (ImageView) findViewById(R.id.ymrj_detail_iv4);
		ymrj_noScrollgridview = (GridView) findViewById(R.id.ymrj_noScrollgridview);
		gridAdapter = new GridAdapter(this);// 设置适配器
		ymrj_noScrollgridview.setAdapter(gridAdapter);
		ymrj_noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The cell at index selectBitmap.size() is the add tile. With two photos,
						// cells 0 and 1 open the photo viewer and cell 2 opens the popup; the
						// keyboard is hidden before the popup appears.
						if (position == selectBitmap.size()) {
							hideInput();
							pop.showAtLocation(ymrj_parent_ly, Gravity.BOTTOM,
									0, 0);
						} else {
							Intent intent = new Intent(
									YmrjDetailActivity.this,
									YmrjPhotoActivity.class);
							// The extra is an index into the static lists, not a file path.
							intent.putExtra("ID", position);
							startActivity(intent);
						}

					}
				});
	}

	private void initIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			// A new entry is dated now: the delete button is hidden, the keyboard is forced open
			// and the editable grid is shown at once.
			if (action.equals("com.selvebex.pregnantassistant.YQRJ_ACTION_NEW")) {
				ymrj_detail_date_tv.setText(CommonUtil
						.LongTime2YmrjTime(timeL));
				ymrj_detail_duedate_tv.setText(CommonUtil.getDueDate(timeL,
						UiConfig.getDueDate()));
				type = TYPE_NEW;
				ymrj_detail_line_v.setVisibility(View.VISIBLE);
				ymrj_detail_delete_ib.setVisibility(View.GONE);
				tools_right_tv.setText(getString(R.string.cjrl_done));
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				ymrj_detail_ivly.setVisibility(View.GONE);
				ymrj_noScrollgridview.setVisibility(View.VISIBLE);
			} else if (action.equals("com.selvebex.pregnantassistant.YQRJ_ACTION_EDIT")) {
				// An edit opens read-only, with the text disabled and the four fixed ImageViews
				// shown in place of the grid until the right-hand button is tapped.
				type = TYPE_EDIT;
				ymrjData = intent.getParcelableExtra("ymrjData");
				ymrj_detail_line_v.setVisibility(View.GONE);
				tools_right_tv.setText(getString(R.string.daichanbao_dcbedit_tv));
				if (ymrjData != null) {
					ymrj_detail_date_tv.setText(CommonUtil
							.LongTime2YmrjTime(Long
									.valueOf(ymrjData.getTime())));
					ymrj_detail_duedate_tv.setText(CommonUtil.getDueDate(Long
							.valueOf(ymrjData.getTime()),
							UiConfig.getDueDate()));
					ymrj_detail_ivly.setVisibility(View.VISIBLE);
					ymrj_noScrollgridview.setVisibility(View.GONE);
					isEdit = false;
					ymrj_detail_content_et.setText(ymrjData.getContent());
					ymrj_detail_content_et.setEnabled(isEdit);
					String path = ymrjData.getPath();
					try {
						// The stored path is JSON of the form {"path":[...]}. Each path goes into
						// pics and a resized bitmap into selectBitmap for later grid editing,
						// while a compressed preview is decoded off the main thread.
						if (!TextUtils.isEmpty(path)) {
							JSONObject jsonObject = new JSONObject(path);
							JSONArray jsonArray = jsonObject
									.getJSONArray("path");
							for (int i = 0; i < jsonArray.length(); i++) {
								final String tempPath = jsonArray.getString(i);
								pics.add(tempPath);
								Bitmap bitmap = ImageUtil
										.revitionImageSize(tempPath);
								// The loop index is captured so the handler knows which of the
								// four preview views to fill; indexes from 4 upward match no case
								// there.
								final int index = i;
								selectBitmap.add(bitmap);
								new Thread(new Runnable() {
									@Override
									public void run() {
										Bitmap bitmapB = ImageUtil
												.compressImage(tempPath);
										// Several worker threads add to the list at once, and
										// onDestroy takes the same class lock before clearing it.
										synchronized (YmrjDetailActivity.class) {
											selectBitmapB.add(bitmapB);
										}
										// Views may only be touched on the main thread, so each
										// result is posted to the handler created with the
										// activity.
										Message message = handle
												.obtainMessage();
										message.arg1 = index;
										message.obj = bitmapB;
										handle.sendMessage(message);
									}
								}).start();

							}

							ymrj_detail_ivly.setVisibility(View.VISIBLE);
							ymrj_noScrollgridview.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	/**
	 * Recycles every grid bitmap, replaces both static lists with empty ones and refreshes the
	 * grid; image files on disk are left in place. gridAdapter must still be set when this is
	 * called.
	 */
	public static void clearAllPic() {
		if (pics != null && !pics.isEmpty()) {
			pics.clear();
			pics = null;
			pics = new ArrayList<String>();
		}
		if (selectBitmap != null && !selectBitmap.isEmpty()) {
			for (int i = 0; i < selectBitmap.size(); i++) {
				selectBitmap.get(i).recycle();
			}
			selectBitmap.clear();
			selectBitmap = null;
			selectBitmap = new ArrayList<Bitmap>();
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the saved copy of the photo, then removes the same index from both lists so they
	 * stay aligned. postion must be a valid index in both lists.
	 */
	public static void removePic(int postion) {
		String tempF = pics.get(postion);
		if (!TextUtils.isEmpty(tempF)) {
			File file = new File(tempF);
			if (file.exists()) {
				file.delete();
			}
		}
		pics.remove(postion);
		selectBitmap.remove(postion);
		gridAdapter.notifyDataSetChanged();
	}

	class MyClickListener implements View.OnClickListener {

		private ContentResolver contentResolver;
		private String content;

		@Override
		public void onClick(View v) {
			// Fetched again on every click; the update thread below captures this field.
			contentResolver = getContentResolver();
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			case R.id.tools_right_tv:
				switch (type) {
				// An entry needs text; photos alone are refused with a toast.
				case TYPE_NEW:
					// 保存日记
					content = ymrj_detail_content_et.getEditableText()
							.toString();
					if (!TextUtils.isEmpty(content)) {
						if (saveDiayyAsyncTask != null) {
							if (saveDiayyAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
								saveDiayyAsyncTask.cancel(true);
								saveDiayyAsyncTask = null;
							}
						}
						saveDiayyAsyncTask = new SaveDiayyAsyncTask();
						saveDiayyAsyncTask.execute(content);
					} else {
						ToastUtils.showMytoast(getApplicationContext(),
								getString(R.string.ymrj_error_null));
					}

					break;
				case TYPE_EDIT:
					// 编辑状态下保存修改，否则进入编辑
					if (isEdit) {
						ymrj_detail_ivly.setVisibility(View.VISIBLE);
						ymrj_noScrollgridview.setVisibility(View.GONE);

						// 更新数据库
						if (ymrjData != null) {
							String content = ymrj_detail_content_et
									.getEditableText().toString();
							if (!TextUtils.isEmpty(content)) {
								hideInput();
								ymrjData.setContent(content);

								// For paths /a.jpg and /b.jpg the result is
								// {"path":["/a.jpg","/b.jpg"]}; with no photos an empty string is
								// stored.
								String jsonString = "";
								if (pics != null && !pics.isEmpty()) {
									StringBuilder builder = new StringBuilder();
									builder.append("{\"path\":[");
									for (int i = 0; i < pics.size(); i++) {
										builder.append("\"" + pics.get(i)
												+ "\"");
										if (i != pics.size() - 1) {
											builder.append(",");
										} else {
											builder.append("]}");
										}
									}
									jsonString = builder.toString();
								}
								ymrjData.setPath(jsonString);
								// The update runs on its own thread, and finish() is called
								// without waiting for it.
								new Thread(new Runnable() {
									@Override
									public void run() {
										ProviderUtil.updataYmqj(
												contentResolver,
												String.valueOf(ymrjData.getId()),
												ymrjData);
									}
								}).start();
								finish();
							} else {
								ToastUtils
										.showMytoast(
												getApplicationContext(),
												getString(R.string.ymrj_error_null));
							}
						} else {
							ToastUtils.showMytoast(getApplicationContext(),
									"日记编辑错误");
						}
					} else {
						// Entering edit mode swaps the fixed previews for the editable grid, shows
						// the delete button, enables the text with the caret at the end, relabels
						// the button and opens the keyboard.
						ymrj_detail_ivly.setVisibility(View.GONE);
						ymrj_noScrollgridview.setVisibility(View.VISIBLE);
						gridAdapter.notifyDataSetChanged();
						isEdit = true;
						ymrj_detail_delete_ib.setVisibility(View.VISIBLE);
						ymrj_detail_content_et.setEnabled(isEdit);
						ymrj_detail_content_et.setSelection(ymrj_detail_content_et.getEditableText().toString().length());
						tools_right_tv.setText(getString(R.string.cjrl_done));
						showInput();
					}

					break;
				}
				break;
			// Acts only when an entry was loaded. It deletes every file listed in pics, then the
			// database row on the main thread, and then closes the screen.
			case R.id.ymrj_detail_delete_ib:
				if (ymrjData != null) {
					// 删除图片
					for (int i = 0; i < pics.size(); i++) {
						String picPath = pics.get(i);
						if (!TextUtils.isEmpty(picPath)) {
							File file = new File(picPath);
							if (file.exists()) {
								file.delete();
							}
						}
					}
					// 删除数据库
					ProviderUtil.deleteYmqj(contentResolver,
							String.valueOf(ymrjData.getId()));
					finish();
				}
				break;
			}
		}

	}

	/**
	 * Shows one cell per photo in selectBitmap plus an add tile; the add tile is dropped once four
	 * photos exist.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Examples: 0 photos gives 1 cell (the add tile only), 3 photos give 4 cells, and 4
			// photos give 4 cells with no add tile.
			return (null == selectBitmap || selectBitmap.isEmpty() || selectBitmap
					.size() != 4) ? (selectBitmap.size() + 1)
					: selectBitmap.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse their holder, so findViewById runs only when a cell is first
			// inflated.
			GridViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yqrj_piclistitem,
						parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// The add tile's image is decoded from resources each time this cell is bound.
			if (position == selectBitmap.size()) {
				holder.image
						.setImageBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.yqrj_tianjia_iv));
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(selectBitmap.get(position));
			}

			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Finds the MediaStore row whose DATA column equals the file path and returns that image's
	 * mini thumbnail. It returns null when the query gives no cursor, no row or a null id, and
	 * only the first matching row is used.
	 */
	public static Bitmap getBitmap(ContentResolver cr, String fileName) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		long imageId;
		String[] projection = { MediaStore.Images.Media._ID };
		String whereClause = MediaStore.Images.Media.DATA + " = ?";
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				whereClause, new String[] { fileName }, null);
		// The cursor is closed on each exit path before returning.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return bitmap;
		}
		cursor.moveToFirst();
		String idString = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media._ID));
		cursor.close();
		if (idString != null) {
			imageId = Long.parseLong(idString);
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId,
					MediaStore.Images.Thumbnails.MINI_KIND, options);
		}
		return bitmap;
	}

	/**
	 * Compressed previews made while loading an entry for editing; worker threads add to it under
	 * the class lock.
	 */
	static ArrayList<Bitmap> selectBitmapB = new ArrayList<Bitmap>();
	/**
	 * Grid bitmaps, index-aligned with pics; this list is only changed on the main thread.
	 */
	static ArrayList<Bitmap> selectBitmap = new ArrayList<Bitmap>();
	/**
	 * arg1 selects one of the four fixed preview views (0 to 3), which is then given the bitmap
	 * and made visible.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bitmap bitmapB = (Bitmap) msg.obj;
			switch (msg.arg1) {
			case 0:
				ymrj_detail_iv1.setImageBitmap(bitmapB);
				ymrj_detail_iv1.setVisibility(View.VISIBLE);
				break;
			case 1:
				ymrj_detail_iv2.setImageBitmap(bitmapB);
				ymrj_detail_iv2.setVisibility(View.VISIBLE);
				break;
			case 2:
				ymrj_detail_iv3.setImageBitmap(bitmapB);
				ymrj_detail_iv3.setVisibility(View.VISIBLE);
				break;
			case 3:
				ymrj_detail_iv4.setImageBitmap(bitmapB);
				ymrj_detail_iv4.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back first closes the photo popup if it is open, and only then leaves the screen.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	class PicAsyncTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (this.isCancelled()) {

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, which blocks input while the photo is decoded and
			// saved.
			if (!YmrjDetailActivity.this.mPicDialog.isShowing()) {
				YmrjDetailActivity.this.mPicDialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			try {
				String path = params[0];
				// When EXIF reports a rotation, the bitmap is turned upright and the angle is
				// passed to saveBitmap2file. pics grows here on the background thread, but
				// selectBitmap grows only in onPostExecute.
				int degree = readPictureDegree(path);
				if (degree != 0) {
					bitmap = rotateBitMap(ImageUtil.revitionImageSize(path),
							degree);
					pics.add(ImageUtil.saveBitmap2file(
							getApplicationContext(), path, degree));

				} else {
					bitmap = ImageUtil.revitionImageSize(path);
					pics.add(ImageUtil.saveBitmap2file(
							getApplicationContext(), path));
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On IOException, any bitmap already decoded is recycled and null is returned, so
				// onPostExecute only logs.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (YmrjDetailActivity.this.mPicDialog.isShowing()) {
				YmrjDetailActivity.this.mPicDialog.dismiss();
			}
			// Only a decoded bitmap reaches the grid.
			if (null != result) {
				Bitmap bitmap = result;
				YmrjDetailActivity.selectBitmap.add(bitmap);
				gridAdapter.notifyDataSetChanged();
			} else {
				Log.e("YmrjDetailActivity", "PicAsyncTask----error");
			}

		}
	}

	/**
	 * Inserts a new entry off the main thread behind a blocking dialog, then closes the screen.
	 */
	class SaveDiayyAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (this.isCancelled()) {

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!YmrjDetailActivity.this.mProgressDialog.isShowing()) {
				YmrjDetailActivity.this.mProgressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {

			String content = params[0];
			String jsonStringN = "";
			if (pics != null && !pics.isEmpty()) {
				StringBuilder builder = new StringBuilder();
				builder.append("{\"path\":[");
				for (int i = 0; i < pics.size(); i++) {
					builder.append("\"" + pics.get(i) + "\"");
					if (i != pics.size() - 1) {
						builder.append(",");
					} else {
						builder.append("]}");
					}
				}
				jsonStringN = builder.toString();
			}
			// Id 0 is passed for the new row; the timestamp is timeL written as a decimal string.
			YmrjData ymrjData = new YmrjData(0, jsonStringN,
					String.valueOf(timeL), content);
			ProviderUtil
					.addYmrj(YmrjDetailActivity.this.getContentResolver(), ymrjData);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (YmrjDetailActivity.this.mProgressDialog.isShowing()) {
				YmrjDetailActivity.this.mProgressDialog.dismiss();
			}
			// The screen closes once the insert has returned and the dialog is gone.
			finish();
		}
	}

	private void showInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flag 1 is InputMethodManager.SHOW_IMPLICIT.
		imm.showSoftInput(ymrj_detail_content_et, 1);
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The text box's window: getCurrentFocus() is null when nothing has focus yet.
		imm.hideSoftInputFromWindow(ymrj_detail_content_et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking must be paired with the onPause call.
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
		// A dialog still showing when its activity is destroyed would leak its window.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mPicDialog.isShowing()) {
			mPicDialog.dismiss();
		}
		// The static adapter is cleared only if it belongs to this instance's grid, so a newer
		// instance that replaced it keeps its own.
		if (gridAdapter != null
				&& ymrj_noScrollgridview.getAdapter() == gridAdapter) {
			gridAdapter = null;
		}
		// The static state is reset so the next screen starts empty; saved files stay on disk,
		// unlike in removePic.
		if (pics != null && !pics.isEmpty()) {
			pics.clear();
			pics = null;
			pics = new ArrayList<String>();
		}
		if (selectBitmap != null && !selectBitmap.isEmpty()) {
			for (int i = 0; i < selectBitmap.size(); i++) {
				selectBitmap.get(i).recycle();
			}
			selectBitmap.clear();
			selectBitmap = null;
			selectBitmap = new ArrayList<Bitmap>();
		}
		// This takes the same lock as the preview threads so clearing does not overlap their adds.
		synchronized (YmrjDetailActivity.class) {
			if (selectBitmapB != null && !selectBitmapB.isEmpty()) {
				for (int i = 0; i < selectBitmapB.size(); i++) {
					selectBitmapB.get(i).recycle();
				}
				selectBitmapB.clear();
				selectBitmapB = null;
				selectBitmapB = new ArrayList<Bitmap>();
			}
		}
	}
}
