/*
 * Feeds a RecyclerView with YmtcData posts and native ad entries. getItemViewType turns each
 * item's ad style into a holder choice: 5 gives an ad card, and 1 or any other value gives a post
 * card, so onCreateViewHolder and onBindViewHolder must keep that same mapping for their casts to
 * hold. Post cards switch on the item type to show one of four layouts: text with a picture grid,
 * a single large picture, a bare picture, or an HTML body in a WebView whose link clicks become
 * activity launches. Taps on a card, its comment row or its picture grid first require a stored
 * login token, and then open a composer, a detail screen or a photo viewer. The rating row toggles
 * the item's rating locally before a background request confirms it, and init must supply the
 * window width and an optional result listener before size-dependent rows are bound.
 */
package com.selvebex.pregnantassistant.ymtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.activity.YmtcDetailActivity;
import com.selvebex.pregnantassistant.activity.YmtcMainActivity;
import com.selvebex.pregnantassistant.activity.YmtcNewActivity;
import com.selvebex.pregnantassistant.activity.YmtcPhotoActivity;
import com.selvebex.pregnantassistant.data.YmtcData;
import com.selvebex.pregnantassistant.loginsetup.LoginSetupActivity;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.NetWorkHelper;
import com.selvebex.pregnantassistant.util.SlideInBitmapDisplayer;
import com.selvebex.pregnantassistant.util.ToastUtils;
import com.selvebex.pregnantassistant.views.MultiGridView;
import com.selvebex.pregnantassistant.ymkk.YmkkShareActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.nativ.NativeADDataRef;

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

public class YmtcNewListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are prefixes of links inside the HTML card body that the WebView client intercepts;
     * each is compared after the link is URL-decoded, and the query text after the prefix carries
     * the arguments.
     */
    public static final String ACTION_OPEN_POST="adding://lfm/post?";
    public static final String ACTION_NEW_POST="adding://lfm/newPost?";
    public static final String ACTION_SHARE_POST="adding://lfm/sharePost?";
    /**
     * Width in pixels, set by init; zero means not set, and then both the square WebView sizing
     * and the ad thumbnail sizing are skipped.
     */
    private int mWindowWidth;
    private ImageLoader mImageLoader;
    /**
     * Backing list; setData replaces the reference and appendData mutates it, so getData hands out
     * the same list the adapter reads.
     */
    ArrayList<YmtcData> mData;
    private DisplayImageOptions mTumbnailDisplayOption;
    /**
     * Index of the last clicked item in mData as found by indexOf, or -1 when the tagged item is
     * no longer in the list.
     */
    private int mPositionIndex;
    /**
     * Overwritten by each click handler with the context of the clicked view.
     */
    private Context mContext;
    private ImageLoadingListener mThumbnailImageLoadListener;
    private String mFilterKeyWords="";
    /**
     * Optional host hook; when null, the detail screen is started with a plain startActivity and
     * no result comes back.
     */
    private NeedActivityResultListener mActivityResultListener;

    /**
     * Backs the picture grid of a text post: the constructor parses a JSON array of URL strings
     * once, and each cell loads its URL through the outer adapter's shared loader, options and
     * listener.
     */
    class GridAdapter extends BaseAdapter {
        ArrayList<String> urlList = new ArrayList<String>();
        Context mContext;

        public GridAdapter(String urls, Context context) {
            mContext = context;

            // An empty string leaves the list empty so the grid has no cells; an array that fails
            // to parse is logged and also leaves the list empty.
            if(!TextUtils.isEmpty(urls)){
                try {
                    JSONArray jsonArray=new JSONArray(urls);
                    for(int i=0;i<jsonArray.length();i++){
                        urlList.add((String) jsonArray.get(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {

            return urlList.size();
        }

        @Override
        public Object getItem(int arg0) {

            return urlList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {

            // The id is the URL's hash, so two cells with the same URL report the same id.
            return urlList.get(arg0).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            GridViewHolder holder = null;

            // A cell is inflated only when there is no recycled view, and the holder kept in the
            // tag saves the findViewById lookup on reuse; without a context nothing can be
            // inflated and null is returned.
            if (convertView == null) {
                if (mContext == null) {
                    return null;
                }
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(
                        R.layout.yqrj_piclistitem, arg2, false);
                holder = new GridViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);

            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The image is requested on every call, so a recycled cell's ImageView is retargeted
            // to the URL of the new position.
            mImageLoader.displayImage(urlList.get(position), holder.image, mTumbnailDisplayOption, mThumbnailImageLoadListener);

            return convertView;
        }

        public class GridViewHolder {
            public ImageView image;

        }
    }

    /**
     * Builds the shared image settings once: images are cached in memory and on disk, stretched
     * exactly to the target view size, and shown by a plain displayer, while the slide-in listener
     * supplies the animation the first time each URL completes.
     */
    public YmtcNewListItemAdapter() {
        mData = new ArrayList<YmtcData>();
        mImageLoader = ImageLoader.getInstance();
        mThumbnailImageLoadListener = new AnimateSlideInDisplayListener();
        mTumbnailDisplayOption = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .considerExifParams(true)
                .build();
    }

    /**
     * Must run before rows that size themselves are bound; with a width of 0 the sizes from the
     * layout files are kept.
     */
    public void init(int windowWidth,NeedActivityResultListener listener){
        mWindowWidth=windowWidth;
        mActivityResultListener=listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws all rows.
     */
    public void setData(ArrayList<YmtcData> data){
        mData = data;
        notifyDataSetChanged();
    }
    /**
     * Adds to whatever list is current, which after setData is the caller's list, then redraws all
     * rows rather than notifying only the inserted range.
     */
    public void appendData(ArrayList<YmtcData> data){
        mData.addAll(data);
        notifyDataSetChanged();
    }
    public ArrayList<YmtcData> getData(){
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The item's ad style string is parsed as the view type; a non-numeric style throws
        // NumberFormatException while the list lays out.
        return Integer.valueOf(mData.get(position).getAdStyle());
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        YmtcData data=mData.get(pos);
        // The casts rely on onCreateViewHolder having built a holder for the same type value: 5
        // gets the ad holder, every other value the post holder.
        switch (getItemViewType(pos)) {
            case 1 :
                ((ListItemSecretHoler)viewHolder).updateUI(data);
                break;
            case 5 :
                ((ListItemGdtAdHoler)viewHolder).updateUI(data);
                break;
            default :
                ((ListItemSecretHoler)viewHolder).updateUI(data);
                break;
        }
    }

    /**
     * 用户打开帖子
     * @param postId
     * @param context
     */
    private void openPost(long postId,Context context){
        // Does nothing without a context; otherwise it opens the detail screen by post id, marked
        // as coming from a message link rather than the timeline.
        if(context!=null){
            Intent articalIntent = new Intent();
            articalIntent.setClass(context, YmtcDetailActivity.class);
            articalIntent.putExtra("type", YmtcDetailActivity.TYPE_FROM_MESSAGE);
            articalIntent.putExtra("postId",postId);
            context.startActivity(articalIntent);
        }
    }

    /**
     * 用户提问某问题
     * @param templateString
     * @param context
     */
    private void newPost(String templateString,Context context){
        // Opens the composer with the template text from the link as its preset topic; no login
        // check is made on this path.
        if(context!=null){
            Intent intent = new Intent(context,YmtcNewActivity.class);
            intent.putExtra("topic", templateString);
            context.startActivity(intent);
        }
    }

    /**
     * 用户分享某文章
     * @param urlString
     * @param titleString
     * @param picString
     * @param context
     */
    private void sharePost(String urlString,String titleString,String picString,Context context){
        if(context!=null) {
            // Without a network connection it returns silently, unlike the rating row, which shows
            // a toast.
            if (!NetWorkHelper.isNetworkConnected(context)) {
                return;
            }
            // The share screen receives an empty description and is told the content is an
            // article.
            Intent shareIntent = new Intent(context, YmkkShareActivity.class);
            shareIntent.putExtra("title", titleString);
            shareIntent.putExtra("description", "");
            shareIntent.putExtra("imageUrl", picString);
            shareIntent.putExtra("url", urlString);
            shareIntent.putExtra("type", YmkkShareActivity.EXTRA_TYPE_ARTICAL);
            context.startActivity(shareIntent);
        }
    }
    /**
     * Optimistic toggle: the item's flag and count change at once and the list redraws.
     * YmtcRatingAsyncTask then sends the token and post id and is told whether the item was rated
     * before the tap, and a false result reverts the change.
     */
    private void rating(final View v,final YmtcData ymtcData,Context context){
        List<NameValuePair> listValues = new ArrayList<NameValuePair>();
        BasicNameValuePair parameter_oauth_token = new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken());
        BasicNameValuePair parameter_postId = new BasicNameValuePair("postId", String.valueOf(ymtcData.getPostId()));
        listValues.add(parameter_oauth_token);
        listValues.add(parameter_postId);
        final View itemView=v;
        // The tapped row stays disabled until the request finishes, so a second tap cannot start
        // an overlapping request for the same item.
        v.setEnabled(false);
        // Captured before the flip, so the callback knows which way to revert even though the
        // item's flag has already changed.
        final boolean isRatinged = ymtcData.isRatinged();
        final YmtcData data=ymtcData;
        if (ymtcData.isRatinged()) {
            ymtcData.setRatinged(false);
            ymtcData.setRatings(ymtcData.getRatings() - 1);
            notifyDataSetChanged();
        } else {
            ymtcData.setRatinged(true);
            ymtcData.setRatings(ymtcData.getRatings() + 1);
            notifyDataSetChanged();
        }
        new YmtcRatingAsyncTask(isRatinged,listValues,context) {
            @Override
            protected void onPostExecute(Boolean result) {
                itemView.setEnabled(true);
                // Worked example: an unrated item at 10 ratings shows 11 and rated during the
                // request, and a false result sets it back to 10 and unrated.
                if(!result){
                    if (isRatinged) {
                        data.setRatinged(true);
                        data.setRatings(data.getRatings() + 1);
                        notifyDataSetChanged();
                    } else {
                        data.setRatinged(false);
                        data.setRatings(data.getRatings() - 1);
                        notifyDataSetChanged();
                    }
                }
            };
        }.execute();

    }

    /**
     * Ad card click: the tag on main_ly holds the card's YmtcData, and the click is forwarded to
     * the native ad reference only when the agent id is "1" and a reference exists.
     */
    private View.OnClickListener mOnAdItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View itemView) {
            final YmtcData data = ((YmtcData) itemView.getTag());
            mPositionIndex = mData.indexOf(data);
            final Context context = itemView.getContext();
            mContext = context;

            // With any other agent id, the click only records the position and context.
            if(data.getAdAgId().equals("1")) {
                NativeADDataRef adDataRef = ((YmtcData) itemView.getTag()).getNativeADDataRef();
                if (adDataRef != null) {
                    adDataRef.onClicked(itemView);
                }
            }
        }
    };
    /**
     * Post card click: without a login token it opens the login-only screen. With a token, a type
     * 2 item opens the composer with its content as the topic, and any other type opens the detail
     * screen with the item and its index.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View itemView) {
            final YmtcData data = ((YmtcData) itemView.getTag());
            mPositionIndex = mData.indexOf(data);
            final Context context = itemView.getContext();
            mContext = context;
            if(mContext!=null){
                // An empty or missing token counts as logged out.
                if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
                    mContext.startActivity(new Intent(mContext, LoginSetupActivity.class).setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
                } else {
                    if(data.getType()==2){
                        Intent intent = new Intent(mContext,YmtcNewActivity.class);
                        intent.putExtra("topic", data.getContent());
                        mContext.startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
                        intent.putExtra("data", data);
                        intent.putExtra("index",mData.indexOf(data));
                        // Through the host listener, the detail screen is started for a result
                        // with the main request code so the host receives that result; the
                        // fallback launch gets no result back.
                        if(mActivityResultListener!=null){
                            mActivityResultListener.startForResult(intent,YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
                        }else{
                            intent.setClass(mContext, YmtcDetailActivity.class);
                            mContext.startActivity(intent);
                        }
                    }

                }

            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        RecyclerView.ViewHolder holer = null;
        View v = null;
        // Maps view types to layouts in step with onBindViewHolder: 5 inflates the ad card layout,
        // and 1 and every other value inflate the post layout, each without attaching to a parent.
        switch(viewtype){
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.ymtc_list_listitem, null);
                holer = new ListItemSecretHoler(v);
                break;
            case 5:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ymkk_listitem_single_big_picture_ad, null);
                holer = new ListItemGdtAdHoler(v);
                break;
            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.ymtc_list_listitem, null);
                holer = new ListItemSecretHoler(v);
                break;
        }
        return holer;
    }

    /**
     * Holds one post card. Its views are looked up once and reused across binds, and the bound
     * item is kept in data, so listeners built in updateUI read the item current when the tap
     * happens.
     */
    public class ListItemSecretHoler extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView ymtc_content_tv;
        private ImageView ymtc_content_iv;
        private TextView ymtc_city_tv;
        private TextView ymtc_comments_tv;
        private TextView ymtc_ratings_tv;
        private LinearLayout ymtc_comments_ly;
        private LinearLayout ymtc_ratings_ly;
        private ImageView ymtc_comments_iv;
        private ImageView ymtc_ratings_iv;
        private MultiGridView ymtc_gv;
        private RelativeLayout ymtc_center_rl;
        private ImageView ymtc_more_set_iv;
        private WebView ymtc_webview;
        private YmtcData data;

        public ListItemSecretHoler(View listItem) {
            super(listItem);
            itemView = listItem;
            // The whole card uses the shared item click listener, which finds its item through the
            // tag set in updateUI.
            itemView.setOnClickListener(mOnItemClickListener);
            ymtc_content_tv = (TextView) itemView.findViewById(R.id.ymtc_content_tv);
            ymtc_content_iv = (ImageView) itemView.findViewById(R.id.ymtc_content_iv);
            ymtc_city_tv = (TextView) itemView.findViewById(R.id.ymtc_city_tv);
            ymtc_comments_tv = (TextView) itemView.findViewById(R.id.ymtc_comments_tv);
            ymtc_ratings_tv = (TextView) itemView.findViewById(R.id.ymtc_ratings_tv);
            ymtc_comments_ly = (LinearLayout) itemView.findViewById(R.id.ymtc_comments_ly);
            ymtc_ratings_ly = (LinearLayout) itemView.findViewById(R.id.ymtc_ratings_ly);
            ymtc_comments_iv = (ImageView) itemView.findViewById(R.id.ymtc_comments_iv);
            ymtc_ratings_iv = (ImageView) itemView.findViewById(R.id.ymtc_ratings_iv);
            ymtc_gv = (MultiGridView) itemView.findViewById(R.id.ymtc_gv);
            ymtc_center_rl =(RelativeLayout) itemView.findViewById(R.id.ymtc_center_rl);
            ymtc_more_set_iv = (ImageView) itemView.findViewById(R.id.ymtc_more_set_iv);
            ymtc_webview = (WebView) itemView.findViewById(R.id.ymtc_webview);

        }

        /**
         * Sets the visibility of every section for the item type, because holders are recycled and
         * a previous item may have shown other sections. A type outside 0 to 3 changes only the
         * options icon and keeps whatever the last bind left.
         */
        public void updateUI(final YmtcData ycdata) {
            // The tag has to be set here because the shared card listener reads the item from it.
            itemView.setTag(ycdata);
            data=ycdata;
            ymtc_more_set_iv.setVisibility(View.GONE);
            switch (data.getType()) {
                // Text post: content, city, counters and an optional picture grid.
                case 0:
                    ymtc_content_tv.setVisibility(View.VISIBLE);
                    ymtc_content_iv.setVisibility(View.GONE);
                    ymtc_center_rl.setVisibility(View.VISIBLE);
                    ymtc_gv.setVisibility(View.VISIBLE);
                    ymtc_webview.setVisibility(View.GONE);
                    ymtc_content_tv.setText(data.getContent());
                    ymtc_city_tv.setText(data.getCity());
                    ymtc_comments_tv.setText(String.valueOf(data.getComments()));
                    ymtc_ratings_tv.setText(String.valueOf(data.getRatings()));
                    // Filled or outline icons reflect whether the user has commented on or rated
                    // this item.
                    if (data.isCommented()) {
                        ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
                    } else {
                        ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
                    }
                    if (data.isRatinged()) {
                        ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
                    } else {
                        ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
                    }
                    // Same flow as the shared card click, so taps on the comment row open the post
                    // in the same way.
                    ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
                                if (itemView.getContext()!=null) {
                                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginSetupActivity.class).setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
                                }
                            } else {
                                if(data.getType()==2){
                                    Intent intent = new Intent(itemView.getContext(),YmtcNewActivity.class);
                                    intent.putExtra("topic", data.getContent());
                                    itemView.getContext().startActivity(intent);
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
                                    intent.putExtra("data", data);
                                    intent.putExtra("index",mData.indexOf(data));
                                    if(mActivityResultListener!=null){
                                        mActivityResultListener.startForResult(intent, YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
                                    }else{
                                        intent.setClass(itemView.getContext(), YmtcDetailActivity.class);
                                        itemView.getContext().startActivity(intent);
                                    }

                                }
                            }
                        }
                    });
                    ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rating needs the network, so offline taps show a toast and leave the
                            // count untouched.
                            if(!NetWorkHelper.isNetworkConnected(itemView.getContext())){
                                ToastUtils.showMyToastCenter(itemView.getContext(),itemView.getContext().getString(R.string.network_error));
                                return;
                            }
                            rating(v,data,itemView.getContext());


                        }
                    });
                    // An empty string or the literal empty JSON array means no pictures: the text
                    // gets at least three lines, and the grid made visible above is hidden again.
                    final String picString = data.getPicUrls();
                    if (TextUtils.isEmpty(picString)|| picString.equalsIgnoreCase("[]")) {
                        ymtc_content_tv.setMinLines(3);
                        ymtc_gv.setVisibility(View.GONE);
                    } else {
                        // With pictures the text may shrink to one line, and a fresh GridAdapter
                        // is built on every bind.
                        ymtc_content_tv.setMinLines(1);
                        ymtc_gv.setAdapter(new GridAdapter(picString, itemView.getContext()));
                        // Every touch the grid reports as outside its cells gets false back from
                        // this callback.
                        ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {
                            @Override
                            public boolean onTouchInvalidPosition(int arg0) {
                                return false;
                            }
                        });
                        ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Pictures open only for logged-in users; the viewer gets the
                                // whole JSON URL list and the tapped position as its ID extra.
                                if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
                                    if (view.getContext()!=null) {
                                        itemView.getContext().startActivity(new Intent(view.getContext(), LoginSetupActivity.class).setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
                                    }
                                } else {
                                    Intent intent = new Intent(itemView.getContext(),YmtcPhotoActivity.class);
                                    intent.putExtra("type", YmtcPhotoActivity.TYPE_VIEW);
                                    intent.putExtra("ID", position);
                                    intent.putExtra("urls",data.getPicUrls());
                                    itemView.getContext().startActivity(intent);
                                }
                            }
                        });
                    }
                    break;
                // Single-picture post: the first URL of the JSON array fills the large image, the
                // city line shows a fixed string, and the counters and rows behave as in a text
                // post; an empty or malformed array is logged and the image keeps what it last
                // showed.
                case 1:
                    ymtc_content_tv.setVisibility(View.GONE);
                    ymtc_content_iv.setVisibility(View.VISIBLE);
                    ymtc_center_rl.setVisibility(View.VISIBLE);
                    ymtc_gv.setVisibility(View.GONE);
                    ymtc_webview.setVisibility(View.GONE);
                    try {
                        JSONArray jsonArray=new JSONArray(data.getPicUrls());
                        mImageLoader.displayImage((String)jsonArray.get(0), ymtc_content_iv, mTumbnailDisplayOption, mThumbnailImageLoadListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ymtc_city_tv.setText(itemView.getContext().getString(R.string.ymtc_from_ymtc));
                    ymtc_comments_tv.setText(String.valueOf(data.getComments()));
                    ymtc_ratings_tv.setText(String.valueOf(data.getRatings()));
                    if (data.isCommented()) {
                        ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
                    } else {
                        ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
                    }
                    if (data.isRatinged()) {
                        ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
                    } else {
                        ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
                    }
                    ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
                                if (itemView.getContext()!=null) {
                                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginSetupActivity.class).setAction("com.selvebex.pregnantassistant.loginsetup.ACTION_LOGIN_ONLY"));
                                }
                            } else {
                                if(data.getType()==2){
                                    Intent intent = new Intent(itemView.getContext(),YmtcNewActivity.class);
                                    intent.putExtra("topic", data.getContent());
                                    itemView.getContext().startActivity(intent);
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
                                    intent.putExtra("data", data);
                                    intent.putExtra("index",mData.indexOf(data));
                                    if(mActivityResultListener!=null){
                                        mActivityResultListener.startForResult(intent,YmtcMainActivity.YMTC_MAIN_REQUESTCODE);
                                    }else{
                                        intent.setClass(itemView.getContext(), YmtcDetailActivity.class);
                                        itemView.getContext().startActivity(intent);
                                    }

                                }
                            }
                        }
                    });
                    ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!NetWorkHelper.isNetworkConnected(itemView.getContext())){
                                ToastUtils.showMyToastCenter(itemView.getContext(),itemView.getContext().getString(R.string.network_error));
                                return;
                            }
                            rating(v,data,itemView.getContext());


                        }
                    });
                    break;
                // Picture-only card: the picture field is used as one URL, not as a JSON array,
                // and the text, counters and grid are hidden.
                case 2:
                    ymtc_content_tv.setVisibility(View.GONE);
                    ymtc_content_iv.setVisibility(View.VISIBLE);
                    ymtc_center_rl.setVisibility(View.GONE);
                    ymtc_gv.setVisibility(View.GONE);
                    ymtc_webview.setVisibility(View.GONE);
                    mImageLoader.displayImage(data.getPicUrls(), ymtc_content_iv, mTumbnailDisplayOption, mThumbnailImageLoadListener);
                    break;
                // HTML card: the WebView renders the item's HTML body with scripts and DOM storage
                // on and file access off, and its client turns the link prefixes into screens.
                case 3:
                    ymtc_content_tv.setVisibility(View.GONE);
                    ymtc_content_iv.setVisibility(View.GONE);
                    ymtc_center_rl.setVisibility(View.GONE);
                    ymtc_gv.setVisibility(View.GONE);
                    ymtc_webview.setVisibility(View.VISIBLE);
                    WebSettings webSettings = ymtc_webview.getSettings();
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setAllowFileAccess(false);
                    webSettings.setSupportZoom(false);
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setDomStorageEnabled(true);
                    webSettings.setDatabaseEnabled(true);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    webSettings.setUseWideViewPort(false);
                    webSettings.setLoadWithOverviewMode(true);
                    ymtc_webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if(!TextUtils.isEmpty(url)){
                                try {
                                    // Decoding runs before the prefix checks, and if decoding
                                    // fails the undecoded URL is used.
                                    url= URLDecoder.decode(url, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                                if(url.startsWith(ACTION_OPEN_POST)){
                                    String postIdString=url.substring(url.indexOf("postId=")+7);
                                    if(!TextUtils.isEmpty(postIdString)){
                                        try {
                                            long postId=Long.valueOf(postIdString);
                                            openPost(postId,itemView.getContext());
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else if(url.startsWith(ACTION_NEW_POST)){
                                    // Everything after template= becomes the composer topic, and
                                    // an empty template opens nothing.
                                    String templateString=url.substring(url.indexOf("template=")+9);
                                    if(!TextUtils.isEmpty(templateString)) {
                                        newPost(templateString,itemView.getContext());
                                    }
                                } else if(url.startsWith(ACTION_SHARE_POST)){
                                    try {
                                        // Expects url, title and image in that order, so
                                        // url=A&title=B&image=C gives A, B and C. A missing
                                        // &title= or &image= makes substring throw, which is
                                        // caught and logged, and an empty url shares nothing.
                                        String urlString=url.substring(url.indexOf("url=")+4,url.indexOf("&title="));
                                        String titleString=url.substring(url.indexOf("&title=")+7,url.indexOf  ("&image="));
                                        String picString=url.substring(url.indexOf("&image=")+7);
                                        if(!TextUtils.isEmpty(urlString)) {
                                            sharePost(urlString, titleString, picString,itemView.getContext());
                                        }
                                    } catch (StringIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }else if(URLUtil.isNetworkUrl(url)){
                                    Intent webViewIntent = new Intent();
                                    webViewIntent.setClass(itemView.getContext(), YmkkWebViewActivity.class);
                                    webViewIntent.putExtra("url",url);
                                    itemView.getContext().startActivity(webViewIntent);
                                }
                            }
                            return true;
                        }
                    } );
                    ViewGroup.LayoutParams layoutParams=ymtc_webview.getLayoutParams();
                    // Makes the WebView a square as wide as the window, for example 1080 by 1080
                    // for a width of 1080; the params change only when a width is known and they
                    // differ.
                    if(mWindowWidth!=0&&layoutParams!=null&&(mWindowWidth!=layoutParams.width || mWindowWidth!=layoutParams.height)){
                        layoutParams.width=mWindowWidth;
                        layoutParams.height=mWindowWidth;//以正方形为基准
                    }
                    // Called even when nothing changed, which requests a new layout on every bind.
                    ymtc_webview.setLayoutParams(layoutParams);
                    ymtc_webview.loadDataWithBaseURL(null,data.getHtmlBody(), "text/html", "UTF-8",null);
                    break;
            }
        }

    }

    /**
     * Holds one native ad card; taps on its main layout go to the shared ad click listener, which
     * reads the item from main_ly's tag.
     */
    public class ListItemGdtAdHoler extends RecyclerView.ViewHolder {
        protected View itemView;
        private LinearLayout main_ly;
        private RelativeLayout ymkk_content_rl;
        private RatingBar ymkk_rb;
        private ImageView ymkk_head_iv;
        private TextView ymkk_title_tv;
        private TextView ymkk_content_tv;
        private ImageView thumbnailView;
        /**
         * Thumbnail height as a fraction of width, which is 9 over 16.
         */
        private static final float THUMBNAIL_WIDTH_HEIGHT_RATIO = 0.5625f;


        public ListItemGdtAdHoler(View listItem) {
            super(listItem);
            itemView = listItem;
            main_ly = (LinearLayout) itemView.findViewById(R.id.main_ly);
            main_ly.setOnClickListener(mOnAdItemClickListener);
            ymkk_content_rl = (RelativeLayout) itemView.findViewById(R.id.ymkk_content_rl);
            ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);
            ymkk_title_tv = (TextView) itemView.findViewById(R.id.ymkk_title_tv);
            ymkk_rb = (RatingBar) itemView.findViewById(R.id.ymkk_rb);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ymkk_thumbnail_iv);
			ymkk_content_tv = (TextView) itemView.findViewById(R.id.ymkk_content_tv);
            // Content padding is larger from Lollipop on: 40 pixels top and 50 bottom, against 10
            // and 20 on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                ymkk_content_tv.setPadding(0,40 ,0,50);
            }else{
                ymkk_content_tv.setPadding(0,10 ,0,20);
            }
        }

        @SuppressWarnings("deprecation")
        public void updateUI(YmtcData data) {
            // Tagging main_ly, the view that owns the click listener, lets the shared ad listener
            // find the item.
            main_ly.setTag(data);
            String iconUrl = "";
            String imageUrl ="" ;
            String title = "";
            String content = "";
            String adAgId=data.getAdAgId();
                // Only agent id "1" fills the card from the native ad. Any other id leaves the
                // title, text and both image URLs empty, so both text views are hidden and the
                // loader receives empty URLs.
                if (adAgId.equals("1")) {
                    NativeADDataRef adDataRef = data.getNativeADDataRef();
                    if (adDataRef == null) {
                        //如果没有广告就把宽高设为1像素
                        main_ly.setLayoutParams(new ViewGroup.LayoutParams( 1, 1));
                        // Returning here leaves the previous bind's texts and images in the
                        // shrunken card.
                        return;
                    } else {
                        // Restores wrap-content size, which a recycled holder may have shrunk to 1
                        // by 1 for a missing ad.
                        main_ly.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                    }

                    iconUrl = adDataRef.getIconUrl();
                    imageUrl = adDataRef.getImgUrl();
                    title = adDataRef.getTitle();
                    content = adDataRef.getDesc();

                    // Reports an exposure to the ad reference on every bind of the card.
                    adDataRef.onExposured(main_ly);
                }

            // The star bar always shows full marks, and the placeholder is set first so a recycled
            // icon does not linger while the new one loads.
            ymkk_rb.setRating(5.0f);
            ymkk_head_iv.setImageResource(R.drawable.ymkk_image_loading);
            mImageLoader.displayImage(iconUrl, ymkk_head_iv, mTumbnailDisplayOption, mThumbnailImageLoadListener);//设置图片
            if(!TextUtils.isEmpty(title)) {
                ymkk_title_tv.setVisibility(View.VISIBLE);
                ymkk_title_tv.setText(title);
            }
            else ymkk_title_tv.setVisibility(View.GONE);
            // A null, blank or whitespace-only description hides the text view.
            if(content == null || TextUtils.isEmpty(content.trim())) ymkk_content_tv.setVisibility(View.GONE);
            else{
                ymkk_content_tv.setVisibility(View.VISIBLE);
                ymkk_content_tv.setText(content);
            }
            if(mWindowWidth != 0) {
                // Worked example: a width of 1080 with 20 pixels of padding on each side gives
                // 1040, and the height is 1040 times 0.5625, which is 585.
                int alterWidth = mWindowWidth - ymkk_content_rl.getPaddingLeft() - ymkk_content_rl.getPaddingRight() ;
                int alterHeight = (int)(alterWidth * THUMBNAIL_WIDTH_HEIGHT_RATIO);
                ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
                if(alterWidth != lp.width || alterHeight != lp.height) {
                    lp.width = alterWidth;
                    lp.height = alterHeight;
                    thumbnailView.setLayoutParams(lp);
                }
            }
            // The same placeholder-then-load order applies to the large image.
            thumbnailView.setImageResource(R.drawable.ymkk_image_loading);
            mImageLoader.displayImage(imageUrl, thumbnailView, mTumbnailDisplayOption, mThumbnailImageLoadListener);//设置图片
        }
    }


    /**
     * Fades each image in the first time its URI completes within this listener instance; later
     * loads of the same URI are shown without animation.
     */
    private class AnimateFadeInDisplayListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list serializes access to the record of seen URIs; contains scans it
         * linearly, so each check costs more as URIs accumulate.
         */
        private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
     * Slide-in variant, passed with every image load in this adapter; the record is never cleared,
     * so each URI animates at most once for the adapter's lifetime.
     */
    private class AnimateSlideInDisplayListener extends SimpleImageLoadingListener {

        private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is not recorded, so a later successful load of that URI still
            // animates.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    SlideInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Lets the host start the detail screen for a result with its own request code, so the result
     * returns to the host.
     */
    public interface NeedActivityResultListener{
        public void startForResult(Intent intent,int requestCode);
    }
}
