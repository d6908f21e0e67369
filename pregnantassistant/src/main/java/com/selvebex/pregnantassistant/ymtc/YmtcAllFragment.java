/*
 * Shows a paged feed of posts in a pull-to-refresh list and renders four kinds of item, chosen by
 * each item's type code. The list ymtcDatas is the shared state. onRefresh and onLoadMore go
 * through loadData, which starts GetYmtcAllListAsyncTask, and that task's onPostExecute replaces
 * or appends to the list and moves mStartSize forward. Taps open login, detail, composer or photo
 * screens, depending on whether a token is stored. Detail screens report rating and comment
 * changes back through onActivityResult, which patches the matching entry in place. Rating taps
 * change the item at once and undo the change if the request fails, while HTML items send
 * custom-scheme links to native screens.
 */
package com.selvebex.pregnantassistant.ymtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.data.YmtcData;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.MultiGridView;
import com.selvebex.pregnantassistant.views.XListView;
import com.selvebex.pregnantassistant.ymkk.YmkkShareActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * As the XListView listener, pulling the header calls onRefresh and reaching the footer calls
 * onLoadMore.
 */
public class YmtcAllFragment extends Fragment implements XListView.IXListViewListener
{
	/**
	 * Prefixes are matched with startsWith against the URL-decoded link in
	 * shouldOverrideUrlLoading, and the query follows the trailing '?'.
	 */
	public static final String ACTION_NEW_POST = "adding://lfm/newPost?";
	public static final String ACTION_OPEN_POST = "adding://lfm/post?";
	public static final String ACTION_SHARE_POST = "adding://lfm/sharePost?";
	/**
	 * handleMessage treats both codes the same way.
	 */
	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;

	private YmtcHotAdapter mAdapter;
	private XListView mListView;
	/**
	 * At most one list load is kept; loadData cancels any unfinished one before starting another.
	 */
	private GetYmtcAllListAsyncTask mGetYmtcAllListAsyncTask;
	
	private final String mPageName = "ymtc_all";	
	/**
	 * The root view is kept across onCreateView calls, so coming back reuses the inflated
	 * hierarchy together with the loaded list and adapter.
	 */
	private View ymtcAllFragmentView;
	/**
	 * One image view serves as the loading animation, the network-error picture and the retry
	 * button.
	 */
	private ImageView fragment_norecord_iv;
	
	/**
	 * Backs the adapter. A refresh swaps in a new list object, so other code must not hold on to
	 * the old reference.
	 */
	private ArrayList<YmtcData> ymtcDatas = new ArrayList<YmtcData>();
	/**
	 * Count of loaded items, and 0 means the next load is a refresh. After a first page of 20
	 * arrives it becomes 20, and onLoadMore passes 20.
	 */
	private int mStartSize = 0;
	DisplayImageOptions options;
	/**
	 * Screen width in pixels, used to make web-view items square.
	 */
	private int windowWidth;

	/**
	 * The Handler is bound to the thread that builds the fragment, so handleMessage runs where
	 * notifyDataSetChanged is allowed.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case RATING_CODE:
			case UNRATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (getActivity() != null)
		{
			// Analytics session calls need the activity, so they are skipped while detached. The
			// page call below needs only the name.
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (getActivity() != null)
		{
			MobclickAgent.onPause(getActivity());
			TCAgent.onPause(getActivity());
		}
		MobclickAgent.onPageEnd(mPageName);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the shared set of already-shown URIs, so images fade in again for the next
		// instance.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (ymtcAllFragmentView != null)
		{
			// Detaches the cached root from its old container so it no longer has a parent.
			ViewGroup parent = (ViewGroup) ymtcAllFragmentView.getParent();
			if (parent != null)
			{
				parent.removeView(ymtcAllFragmentView);
			}
		}
		
		// Cancels an unfinished load, so its result does not arrive after the fragment is
		// destroyed.
		if (mGetYmtcAllListAsyncTask != null
				&& mGetYmtcAllListAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mGetYmtcAllListAsyncTask.cancel(true);
			mGetYmtcAllListAsyncTask = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The width is measured on every call, even when the cached view is returned below.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        windowWidth = metric.widthPixels;
		
		// Returning the cached view skips inflation and a new adapter, so the rows are kept.
		if (ymtcAllFragmentView != null)
		{
			return ymtcAllFragmentView;
		}

		ymtcAllFragmentView = inflater.inflate(R.layout.ymtc_fragment_listview,
				container, false);
		
		fragment_norecord_iv = (ImageView) ymtcAllFragmentView.findViewById(R.id.fragment_norecord_iv);
		// Shows the loading animation while the first page loads. start() runs only if the
		// drawable really is an AnimationDrawable.
		fragment_norecord_iv.setImageResource(R.drawable.list_loading);
		Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
		if (emptyViewDrawable instanceof AnimationDrawable)
		{
			((AnimationDrawable) emptyViewDrawable).start();
		}
		fragment_norecord_iv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Taps are blocked until loadData or the task's onPostExecute makes the view
				// clickable again, so repeated taps can't stack reloads.
				fragment_norecord_iv.setClickable(false);
				reloadData();
			}
		});
		
		mListView = (XListView) ymtcAllFragmentView.findViewById(R.id.fragment_list);
		mAdapter = new YmtcHotAdapter();
		mListView.setAdapter(mAdapter);
		// Enables the footer, which triggers onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Without a token the login screen opens and the item does not.
				if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken()))
				{
					if (view.getContext() != null)
					{
						startActivity(new Intent(
	                            view.getContext(),
	                            LoginSetupActivity.class)
	                            .setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
					}
				}
				else
				{
					// the list header takes position 0
					if (ymtcDatas.size() > position - 1 && position > 0)
					{
						// Type 2 opens the composer with the topic filled in. Other types open the
						// detail screen, and the index is passed so the result can find the entry
						// again.
						if(ymtcDatas.get(position - 1).getType() == 2)//话题
						{
							Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
							intent.putExtra("topic", ymtcDatas.get(position - 1).getContent());
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
							intent.putExtra("data", (Parcelable) ymtcDatas.get(position - 1));
							intent.putExtra("index", position - 1);
							// The result comes back in onActivityResult.
							startActivityForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
						}
					}
				}
			}
		});
		
		// These options are shared by list and grid images. EXACTLY scales to the target view's
		// size, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		
		.showImageForEmptyUri(R.drawable.image_empty)
		.imageScaleType(ImageScaleType.EXACTLY)//图片拉伸到指定大小
		.cacheInMemory(true)			//设置下载的图片是否缓存
        .cacheOnDisk(true)				//设置下载的图片是否缓存在SD卡中
        .considerExifParams(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		
		return ymtcAllFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loads only when nothing is shown, so reusing the cached view after the activity is
		// rebuilt does not fetch again.
		if(mAdapter.getCount() == 0)
		{
			reloadData();
		}
	}
	
	/**
	 * Applies deltas reported by the detail screen, and an index past the end is ignored. A rating
	 * delta of exactly 1 marks the item rated and any other non-zero delta clears the mark. For
	 * example, 5 ratings with -1 gives 4, unrated. A positive comment delta sets the commented
	 * flag and a negative one clears it.
	 */
	public void upDate(int index, int rating_increment, int comment_increment)
	{
		if(ymtcDatas.size() > index)
		{
			if(0 != rating_increment)
			{
				ymtcDatas.get(index).setRatings(ymtcDatas.get(index).getRatings() + rating_increment);
				ymtcDatas.get(index).setRatinged(rating_increment == 1);
			}
			
			if(0 != comment_increment)
			{
				ymtcDatas.get(index).setComments(ymtcDatas.get(index).getComments() + comment_increment);
				ymtcDatas.get(index).setCommented(comment_increment > 0);
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YmtcMainActivity.YMTC_MAIN_REQUESTCODE)
		{
			// Both branches read extras from the result Intent, so they expect the detail screen
			// to return one.
			if (resultCode == YmtcMainActivity.YMTC_RESULT_CODE_REFRESH)//点赞，评论
			{
				int rating_increment = data.getIntExtra("rating_increment", 0);//点赞加多少
				int comment_increment = data.getIntExtra("comment_increment", 0);//评论加多少
				int index = data.getIntExtra("index", 0);//哪个评论 (从0开始)
				upDate(index, rating_increment, comment_increment);
			}
			else if(resultCode == 10824)
			{
				int index = data.getIntExtra("index", 0);//哪个评论 (从0开始)
				if(ymtcDatas.size() > index)
				{
					ymtcDatas.remove(index);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// Resetting to 0 makes loadData request the first page, and the task then replaces the
		// list.
		mStartSize = 0;
		loadData(mStartSize);
	}

	@Override
	public void onLoadMore()
	{
		// Continues from the loaded count; loadData takes the anchor post id from the last item.
		loadData(mStartSize);
	}

	public void reloadData()
	{
		// Shows the refresh header first, then follows the same path as a pull.
		mListView.startRefresh();
		onRefresh();
	}

	public void loadData(int startSize)
	{
		// Only the latest request may update the list. A pull during a load-more, for example,
		// drops the load-more.
		if (mGetYmtcAllListAsyncTask != null
				&& mGetYmtcAllListAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			mGetYmtcAllListAsyncTask.cancel(true);
			mGetYmtcAllListAsyncTask = null;
		}

		// This check comes after the cancel, so a detached fragment still stops the old task.
		if (getActivity() == null)
		{
			return;
		}

		ConnectivityManager connManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null
				&& connManager.getActiveNetworkInfo().isAvailable())
		{
			long start = 0;
			// The anchor is 0 for a refresh or an empty list. Otherwise it is the last item's
			// postId: 20 items ending with post 512 give the task (20, 512).
			if(ymtcDatas.size() > 0 && startSize != 0)
			{
				start = ymtcDatas.get(ymtcDatas.size() - 1).getPostId();
			}
			mGetYmtcAllListAsyncTask = new GetYmtcAllListAsyncTask(startSize, start, getActivity()
					.getApplicationContext(), 38510102);
			mGetYmtcAllListAsyncTask.execute();
		}
		else
		{
			// Offline with nothing shown, the error image replaces the list and tapping it
			// retries. Otherwise the list stays and a toast is shown.
			if (mAdapter.getCount() == 0)
			{
				fragment_norecord_iv.setImageResource(R.drawable.ymkk_network_error);
				fragment_norecord_iv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
			else
			{
				fragment_norecord_iv.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ToastUtils.showMyToastCenter(getActivity(),getString(R.string.network_error));
			}
			// In both offline cases the header and footer stop and the retry tap is enabled again.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			fragment_norecord_iv.setClickable(true);
		}
	}

	/**
	 * Shows the placeholder in place of the list, with whatever image it currently holds.
	 */
	public void setEmpty()
	{
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}

	public void toTop()
	{
		// Position 0 is the list header, so this scrolls fully to the top.
		mListView.setSelection(0);
	}
	
	/**
	 * 跳转至贴子
	 * 
	 * @param postId
	 */
	private void openPost(long postId)
	{
		// Opens the detail screen by post id instead of by parcelled data, and no result is
		// requested.
		if (getActivity() != null)
		{
			Intent articalIntent = new Intent();
			articalIntent.setClass(getActivity(), YmtcDetailActivity.class);
			articalIntent.putExtra("type", YmtcDetailActivity.TYPE_FROM_MESSAGE);// 帖子
			articalIntent.putExtra("postId", postId);
			startActivity(articalIntent);
		}
	}

	/**
	 * 发表一条新的话题
	 * 
	 * @param templateString
	 */
	private void newPost(String templateString)
	{
		if (getActivity() != null)
		{
			// The template text taken from the link fills the composer.
			Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
			intent.putExtra("topic", templateString);
			startActivity(intent);
		}
	}

	/**
	 * 分享活动
	 * @param urlString
	 * @param titleString
	 * @param picString
	 */
	private void sharePost(String urlString, String titleString, String picString)
	{
		if (getActivity() != null)
		{
			// When offline it returns silently with no message.
			if(!NetWorkHelper.isNetworkConnected(getActivity()))
			{
				return;
			}
			
			Intent shareIntent = new Intent(getActivity(),YmkkShareActivity.class);
			shareIntent.putExtra("title", titleString);
			shareIntent.putExtra("description", "");
			shareIntent.putExtra("imageUrl", picString);
			shareIntent.putExtra("url", urlString);
			shareIntent.putExtra("type", YmkkShareActivity.EXTRA_TYPE_ARTICAL);
			startActivity(shareIntent);
		}
	}
	
	/**
	 * 
	 * 点赞/取消点赞
	 * 
	 * @param v
	 * @param ymtcData
	 */
	private void rating(final View v, final YmtcData ymtcData)
	{
		// The request carries the token and the post id.
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		BasicNameValuePair idPair = new BasicNameValuePair("oauth_token",
				UserConfig.getUserData().getAddingToken());
		BasicNameValuePair idPair1 = new BasicNameValuePair("postId",
				String.valueOf(ymtcData.getPostId()));
		listValues.add(idPair);
		listValues.add(idPair1);
		// The button stays disabled until the request finishes, so rapid taps can't stack toggles.
		v.setEnabled(false);
		// Holds the state from before the flip. The task uses it to choose rate or unrate, and the
		// result handler uses it to undo.
		final boolean isRatinged = ymtcData.isRatinged(); // 是否赞过
		// The change is applied at once: a rated item with 7 ratings becomes unrated with 6.
		if (ymtcData.isRatinged())
		{
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			mAdapter.notifyDataSetChanged();
		}
		YmtcRatingAsyncTask ymtcRatingAsyncTask = new YmtcRatingAsyncTask(
				isRatinged, listValues, getActivity())
		{
			@Override
			protected void onPostExecute(Boolean result)
			{
				v.setEnabled(true);
				// On failure the original state is restored, for example back to rated with 7.
				if (!result)
				{
					if (isRatinged)
					{
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						mAdapter.notifyDataSetChanged();
					}
					else
					{
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		ymtcRatingAsyncTask.execute();
	}

	/**
	 * All images in the list and the grids go through this single loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in only the first time its URI finishes loading, so recycled rows redisplay
	 * it without animation. The list is static and synchronized because every instance shares it,
	 * and onDestroy clears it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// contains on a linked list grows linearly with the number of URIs seen.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Binds each row according to its item's type. The holder field is reassigned on every getView
	 * and is valid only during that call.
	 */
	private class YmtcHotAdapter extends BaseAdapter
	{
		public YmtcHotAdapter()
		{

		}

		YmtcViewHolder viewHolder = null;

		private class YmtcViewHolder
		{
			RelativeLayout ymtc_item_rl;//每项
			TextView ymtc_content_tv;//话题内容
			ImageView ymtc_content_iv;//话题封面图
			TextView ymtc_city_tv;//城市
			TextView ymtc_comments_tv;//评论数
			TextView ymtc_ratings_tv;//赞数
			LinearLayout ymtc_comments_ly;//评论按钮
			LinearLayout ymtc_ratings_ly;//点赞按钮
			RelativeLayout ymtc_center_rl;//发现精彩布局
			ImageView ymtc_more_set_iv;//更多按钮
			ImageView ymtc_comments_iv;//评论图片
			ImageView ymtc_ratings_iv;//点赞图片
			MultiGridView ymtc_gv;//图片
			WebView ymtc_webview;//网页
		}

		@Override
		public int getCount()
		{
			return ymtcDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return ymtcDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The id is the data object's hashCode.
			return ymtcDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// On first use the row is inflated and its children are cached in the tag. Recycled
			// rows read the cached holder back.
			if (convertView == null)
			{
				convertView = View.inflate(getActivity(),
						R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				
				viewHolder.ymtc_item_rl = (RelativeLayout) convertView.findViewById(R.id.ymtc_item_rl);
				viewHolder.ymtc_content_tv = (TextView) convertView.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_content_iv = (ImageView) convertView.findViewById(R.id.ymtc_content_iv);
				viewHolder.ymtc_city_tv = (TextView) convertView.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView) convertView.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_center_rl = (RelativeLayout) convertView.findViewById(R.id.ymtc_center_rl);
				viewHolder.ymtc_more_set_iv = (ImageView) convertView.findViewById(R.id.ymtc_more_set_iv);
				viewHolder.ymtc_webview = (WebView) convertView.findViewById(R.id.ymtc_webview);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}
			
			// The more button is hidden for every type.
			viewHolder.ymtc_more_set_iv.setVisibility(View.GONE);
			
			// Each case sets the visibility of every optional part, because a recycled row may
			// last have shown another type. Unknown types leave the row as it was.
			switch (ymtcDatas.get(position).getType())
			{
			case 0://文章
				viewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_content_iv.setVisibility(View.GONE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_webview.setVisibility(View.GONE);
				
				viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position).getContent());//正文
				viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());//城市
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));//评论数
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));//赞数
				
				if(ymtcDatas.get(position).isCommented())//评论按钮
				{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				}
				else
				{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				
				if(ymtcDatas.get(position).isRatinged())//赞按钮
				{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				}
				else
				{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				
				// Listeners are rebound on every bind, so they capture the current position.
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken()))
						{
							if (v.getContext() != null)
							{
								startActivity(new Intent(
										v.getContext(),
										LoginSetupActivity.class)
										.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
							}
						}
						else
						{
							if(ymtcDatas.get(position).getType() == 2)//话题
							{
								Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
								intent.putExtra("topic", ymtcDatas.get(position).getContent());
								startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
								intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
								intent.putExtra("data", (Parcelable) ymtcDatas.get(position));
								intent.putExtra("index", position);
								startActivityForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
							}
						}
					}
				});
				
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// When offline, a toast is shown and neither the item nor the count
						// changes.
						if (!NetWorkHelper.isNetworkConnected(getActivity()))
						{
							ToastUtils.showMyToastCenter(getActivity(),getString(R.string.network_error));
							return;
						}
						
						rating(v, ymtcDatas.get(position));
					}
				});
				
				//图片
				String picString = ymtcDatas.get(position).getPicUrls();
				// picUrls is a JSON array string. Empty or "[]" means no pictures, and the text
				// gets at least three lines so the card keeps its height.
				if(TextUtils.isEmpty(picString) || picString.equalsIgnoreCase("[]"))//没有图片
				{
					viewHolder.ymtc_content_tv.setMinLines(3);
					viewHolder.ymtc_gv.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.ymtc_content_tv.setMinLines(1);
					// A new GridAdapter parses the JSON on every bind.
					viewHolder.ymtc_gv.setAdapter(new GridAdapter(picString));
					viewHolder.ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener()
					{

						@Override
						public boolean onTouchInvalidPosition(int motionEvent)
						{
							return false;// 不消耗事件
						}
					});
					
					// p is the tapped picture's index in the grid, so the viewer opens on it. The
					// whole JSON string is passed along.
					viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int p, long id)
						{
							if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken()))
							{
								if (view.getContext() != null)
								{
									startActivity(new Intent(
											view.getContext(),
											LoginSetupActivity.class)
											.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
								}
							}
							else
							{
								Intent intent = new Intent(getActivity(), YmtcPhotoActivity.class);
								intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
								intent.putExtra("ID", p);//第几张
								intent.putExtra("urls", ymtcDatas.get(position).getPicUrls());
								startActivity(intent);
							}
						}
					});
				}
				break;
			case 1://公告
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				viewHolder.ymtc_webview.setVisibility(View.GONE);
				
				try
				{
					// The announcement image is the first element of the picUrls array. Bad JSON
					// or an empty array throws JSONException, which is logged, and the image view
					// keeps its recycled content.
					JSONArray jsonArray = new JSONArray(ymtcDatas.get(position).getPicUrls());
					imageLoader.displayImage((String) jsonArray.get(0), viewHolder.ymtc_content_iv, options, animateFirstListener);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The city line shows a fixed label instead of a city.
				viewHolder.ymtc_city_tv.setText(getString(R.string.ymtc_from_ymtc));//暖妈团出品
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));//评论数
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));//赞数
				
				if(ymtcDatas.get(position).isCommented())//评论按钮
				{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				}
				else
				{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				
				if(ymtcDatas.get(position).isRatinged())//赞按钮
				{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				}
				else
				{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				
				// Uses the same login-or-detail routing as articles.
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken()))
						{
							if (v.getContext() != null)
							{
								startActivity(new Intent(
										v.getContext(),
										LoginSetupActivity.class)
										.setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
							}
						}
						else
						{
							if(ymtcDatas.get(position).getType() == 2)//话题
							{
								Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
								intent.putExtra("topic", ymtcDatas.get(position).getContent());
								startActivity(intent);
							}
							else
							{
								Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
								intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
								intent.putExtra("data", (Parcelable) ymtcDatas.get(position));
								intent.putExtra("index", position);
								startActivityForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
							}
						}
					}
				});
				
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (!NetWorkHelper.isNetworkConnected(getActivity()))
						{
							ToastUtils.showMyToastCenter(getActivity(),getString(R.string.network_error));
							return;
						}
						
						rating(v, ymtcDatas.get(position));
					}
				});
				break;
			case 2://话题
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.GONE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				viewHolder.ymtc_webview.setVisibility(View.GONE);
				
				// For topics, picUrls is passed directly as a single URI rather than parsed as
				// JSON.
				imageLoader.displayImage(ymtcDatas.get(position).getPicUrls(), viewHolder.ymtc_content_iv, options, animateFirstListener);
				break;
			case 3://推爆款
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.GONE);
				viewHolder.ymtc_center_rl.setVisibility(View.GONE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				// Promotional items render their HTML body in the web view.
				viewHolder.ymtc_webview.setVisibility(View.VISIBLE);
				
				WebSettings webSettings = viewHolder.ymtc_webview.getSettings();
				// Settings are reapplied on every bind, enabling scripts, script-opened windows,
				// file access and DOM and database storage.
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setSupportZoom(false);
				webSettings.setBuiltInZoomControls(false);
				webSettings.setDomStorageEnabled(true);// h5页面支持window.localStorage.setItem("key","value");
				webSettings.setDatabaseEnabled(true);// 可以使用数据库
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				webSettings.setUseWideViewPort(false);
				webSettings.setLoadWithOverviewMode(true);// 支持缩放适应屏幕
				// Every navigation is intercepted and true is returned, so the web view never
				// loads a link itself, and matching links go to native screens.
				viewHolder.ymtc_webview.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String url)
					{
						if (TextUtils.isEmpty(url))
						{
							return true;
						}
						
						try 
						{
							// Decodes first so the prefix and marker searches see plain text. If
							// decoding fails, the raw URL is used.
							url = URLDecoder.decode(url, "utf-8");
						} catch (UnsupportedEncodingException e) 
						{
							e.printStackTrace();
						} catch (IllegalArgumentException e)
						{
							e.printStackTrace();
						}
						
						if (url.startsWith(ACTION_OPEN_POST))// 打开贴子
						{
							// Everything after "postId=" is parsed as a long, so any extra
							// parameter makes the parse fail. Without the marker, indexOf gives
							// -1, so the substring starts at 6 ("://lfm/..."), which throws
							// NumberFormatException, is caught, and nothing opens.
							String postIdString = url.substring(url.indexOf("postId=") + 7);
							if (!TextUtils.isEmpty(postIdString))
							{
								try
								{
									long postId = Long.valueOf(postIdString);
									openPost(postId);
								} catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
							}
						}
						else if (url.startsWith(ACTION_NEW_POST))// 发话题
						{
							// Everything after "template=" becomes the topic, so "template=Hello"
							// yields "Hello".
							String templateString = url.substring(url.indexOf("template=") + 9);
							if (!TextUtils.isEmpty(templateString))
							{
								newPost(templateString);
							}
						}
						else if (url.startsWith(ACTION_SHARE_POST))// 分享活动
						{
							try
							{
								// The markers must appear in the order url=, &title=, &image=, so
								// "sharePost?url=U&title=T&image=P" gives U, T and P. A missing
								// marker makes a bound -1, substring throws, the exception is
								// caught and nothing is shared.
								String urlString = url.substring(url.indexOf("url=") + 4, url.indexOf("&title="));
								String titleString = url.substring(url.indexOf("&title=") + 7,url.indexOf("&image="));
								String picString = url.substring(url.indexOf("&image=") + 7);
								if(!TextUtils.isEmpty(urlString))
								{
									sharePost(urlString, titleString, picString);
								}
							} catch (StringIndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
						}
						else//webview
						{
							Intent webViewIntent = new Intent();
							webViewIntent.setClass(getActivity(), YmkkWebViewActivity.class);
							webViewIntent.putExtra("url", url);
							startActivity(webViewIntent);
						}
						return true;
					}
				});
				
				// Makes the web view a square as wide as the screen, changing the size only when
				// it differs and when the width is known.
				ViewGroup.LayoutParams layoutParams = viewHolder.ymtc_webview.getLayoutParams();
				if(0 != windowWidth && null != layoutParams)
				{
					if(windowWidth != layoutParams.width || windowWidth != layoutParams.height)
					{
						layoutParams.width = windowWidth;
				        layoutParams.height = windowWidth;
					}
				}
				viewHolder.ymtc_webview.setLayoutParams(layoutParams);
				
				// The HTML is loaded as data with no base URL.
				viewHolder.ymtc_webview.loadDataWithBaseURL(null, ymtcDatas.get(position).getHtmlBody(), "text/html", "UTF-8", null);
				break;
			default://保持原样
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Ties the list-loading task to this fragment's views. startSize, dataList and taskContext are
	 * inherited fields.
	 */
	private class GetYmtcAllListAsyncTask extends GetYmtcListAsyncTask
	{
		public GetYmtcAllListAsyncTask(int startLoadingSize,long startLodaingPostId, Context context, int taskType)
		{
			super(startLoadingSize, startLodaingPostId, context,taskType);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Restarts the loading animation, which is seen only while the placeholder is visible.
			fragment_norecord_iv.setImageResource(R.drawable.list_loading);
			Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
			if (emptyViewDrawable instanceof AnimationDrawable)
			{
				((AnimationDrawable) emptyViewDrawable).start();
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// Retry is re-enabled before the attach check, so it happens even when detached.
			fragment_norecord_iv.setClickable(true);

			if (getActivity() == null)
			{
				return;
			}

			if (result)
			{
				fragment_norecord_iv.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				ArrayList<YmtcData> datas = this.dataList;
				
				// A start size of 0 replaces the list and anything else appends to it. The new
				// total becomes the offset for the next onLoadMore.
				if (startSize == 0)
				{
					ymtcDatas = datas;
				}
				else
				{
					ymtcDatas.addAll(datas);
				}
				mStartSize = ymtcDatas.size();
				
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				// Any false result shows this message and only stops the header and footer,
				// leaving the list as it was.
				ToastUtils.showMyToastCenter(taskContext, taskContext.getResources()
						.getString(R.string.ymkk_list_end));
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}
	}
	
	/**
	 * 
	 * @ClassName: GridAdapter
	 * @Description: GridView图片显示适配
	 * 
	 */
	class GridAdapter extends BaseAdapter
	{

		/**
		 * Holds one URL per grid cell, and stays empty when the JSON does not parse.
		 */
		ArrayList<String> urlList = new ArrayList<String>();//图片的url，json格式

		public GridAdapter(String urls)
		{
			if(!TextUtils.isEmpty(urls))//且非空
			{
				try
				{
					JSONArray jsonArray = new JSONArray(urls);
					for(int i = 0; i < jsonArray.length(); i++)
					{
						urlList.add((String) jsonArray.get(i));
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public int getCount()
		{
			return urlList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return urlList.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			GridViewHolder holder;
			if (convertView == null)
			{
				// Inflating against the parent without attaching lets the grid's layout params
				// apply.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GridViewHolder) convertView.getTag();
			}
			
			// Uses the same options and first-fade listener as the list images.
			imageLoader.displayImage(urlList.get(position), holder.image, options, animateFirstListener);
			return convertView;
		}

		public class GridViewHolder
		{
			public ImageView image;
		}
	}
}
