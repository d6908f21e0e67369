/*
 * Shows timeline posts as rows in a RecyclerView and forwards row taps to a YmkkCommentsListener.
 * setComments replaces the backing list and appendComments adds to it, each followed by a full
 * refresh. Every row uses one holder type, which attaches the shared click listeners once when it
 * is created. updateUI stores the bound YmtcData as the tag on the clickable views, and the
 * listeners read the current item from that tag. A like toggles the item's count and flag in place
 * and updates the row before the listener is told.
 */
package com.selvebex.pregnantassistant.ymtc;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.data.YmtcData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class YmtcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

  /**
   * The only view type; getItemViewType returns it for every position, so both switches take this
   * case.
   */
  private static final int LAYOUT_TYPE_COMMENTS = 0;

  /**
   * Set from the size of the last batch given: 29 items sets false, while 30 or more sets true.
   */
  private boolean mIsThereMoreComments = true;
  private ArrayList<YmtcData> mComments = new ArrayList<YmtcData>();

  private ImageLoader mImageLoader = ImageLoader.getInstance();
  /**
   * Fades in an image the first time its URI finishes loading.
   */
  private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
  private DisplayImageOptions mDisplayOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_badge).considerExifParams(true).showImageForEmptyUri(R.drawable.user_badge).showImageOnFail(R.drawable.user_badge).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).considerExifParams(true).build();

  /**
   * Null until setListener is called. Every click handler checks it and does nothing while it is
   * null, including the like toggle.
   */
  private YmkkCommentsListener mListener = null;

  public void setListener(YmkkCommentsListener listener)
  {
    mListener = listener;
  }

  @Override
  public int getItemCount()
  {
    int itemc = 0;

    if (mComments.size() > 0)
    {
      itemc = mComments.size();
    }

    return itemc;
  }

  public int getCommentsCount()
  {

    return mComments.size();
  }

  @Override
  public int getItemViewType(int position)
  {
    return LAYOUT_TYPE_COMMENTS;

  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    int type = getItemViewType(position);

    switch (type)
    {

      case LAYOUT_TYPE_COMMENTS:
        ArticalCommentsHolder commentHolder = (ArticalCommentsHolder) holder;
        // The position indexes mComments directly because there are no header or footer rows.
        YmtcData article = mComments.get(position);
        commentHolder.updateUI(article);
        break;
    }


  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype)
  {

    RecyclerView.ViewHolder holer = null;
    switch (viewtype)
    {
      case LAYOUT_TYPE_COMMENTS:
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ymkk_artical_comments, null);
        holer = new ArticalCommentsHolder(v);
        break;

      // Any other view type yields a null holder.
      default:
        break;
    }

    return holer;
  }

  public void setComments(ArrayList<YmtcData> comments)
  {
    // Keeps the caller's list itself rather than a copy, so later appendComments calls add into
    // that same list.
    this.mComments = comments;
    if (mComments.size() < 30)
    {
      mIsThereMoreComments = false;
    } else
    {
      mIsThereMoreComments = true;
    }
    notifyDataSetChanged();
  }

  public void appendComments(ArrayList<YmtcData> comments)
  {


    this.mComments.addAll(comments);
    // The threshold is checked on the appended batch alone, not on the combined total.
    if (comments.size() < 30)
    {
      mIsThereMoreComments = false;
    } else
    {
      mIsThereMoreComments = true;
    }
    notifyDataSetChanged();
  }

  private View.OnClickListener mOnCommentItemReplyClick = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      // The tag is the YmtcData set in updateUI; only its id is passed on.
      Object o = v.getTag();

      if (mListener != null && o instanceof YmtcData)
      {
        mListener.onCommentReply(((YmtcData) o).getId());
      }
    }
  };

  private View.OnClickListener mOnCommentItemLikeClick = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      Object o = v.getTag();
      // v is the like button, so these lookups find the icon and count inside it.
      ImageView likeMark = (ImageView) v.findViewById(R.id.ymkk_ratings_iv);
      TextView likeCount = (TextView) v.findViewById(R.id.ymkk_ratings_tv);
      if (mListener != null && o instanceof YmtcData)
      {
        YmtcData data = (YmtcData) o;
        // The toggle happens locally before the listener is notified. For example, ratings 1 with
        // ratinged true becomes 0 and false, and the count text is cleared because only positive
        // counts are shown.
        if (data.isRatinged())
        {
          data.setRatinged(false);
          data.setRatings(data.getRatings() - 1);
          likeMark.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
        } else
        {
          data.setRatinged(true);
          data.setRatings(data.getRatings() + 1);
          likeMark.setImageResource(R.drawable.ymtc_has_rating_iv);
        }

        if (data.getRatings() > 0)
        {
          likeCount.setText(String.valueOf(data.getRatings()));
        } else
        {
          likeCount.setText("");
        }


        // The listener receives the item already holding the toggled flag and count.
        mListener.onCommentLiked((YmtcData) o);
      }
    }
  };

  private View.OnClickListener mOnCommentItemOptionClick = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      Object o = v.getTag();
      if (mListener != null && o instanceof YmtcData)
      {
        mListener.onCommentOptionMenuOpen((YmtcData) o);
      }
    }
  };

  private View.OnClickListener mOnCommentItemLoadMoreClick = new View.OnClickListener()
  {

    @Override
    public void onClick(View v)
    {
      // Carries no item; it only forwards the request to the listener.
      if (mListener != null)
      {
        mListener.onCommentLoadMore();
      }
    }
  };

  public interface YmkkCommentsListener
  {
    public void onCommentReply(long commentId);

    public void onCommentLiked(YmtcData comment);

    public void onCommentOptionMenuOpen(YmtcData comment);

    public void onCommentLoadMore();
  }

  /**
   * Keeps every URI that has finished loading in a static, synchronized list shared by all
   * instances. The 500 ms fade therefore runs once per URI for the life of the process, and the
   * list grows with each new URI.
   */
  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
  {

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
      // A load without a bitmap leaves the view untouched.
      if (loadedImage != null)
      {
        ImageView imageView = (ImageView) view;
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
   * Looks up its child views once and attaches the shared click listeners. updateUI must run on
   * every bind so the tags point at the current item.
   */
  public class ArticalCommentsHolder extends RecyclerView.ViewHolder
  {

    private TextView nickName;
    private TextView comments;

    private ImageView ymkk_head_iv;

    private TextView likedCount;
    private ImageView likedMark;

    private View likeButton;

    private TextView replyTime;

    private RelativeLayout ymkk_artical_comments_rl;

    public ArticalCommentsHolder(View listItem)
    {
      super(listItem);


      ymkk_artical_comments_rl = (RelativeLayout) listItem.findViewById(R.id.ymkk_artical_comments_rl);
      ymkk_artical_comments_rl.setOnClickListener(mOnCommentItemOptionClick);


      comments = (TextView) itemView.findViewById(R.id.ymkk_comments_content_tv);

      nickName = (TextView) itemView.findViewById(R.id.ymkk_comments_nickname_tv);

      likedCount = (TextView) itemView.findViewById(R.id.ymkk_ratings_tv);
      likedMark = (ImageView) itemView.findViewById(R.id.ymkk_ratings_iv);

      ymkk_head_iv = (ImageView) itemView.findViewById(R.id.ymkk_head_iv);

      replyTime = (TextView) itemView.findViewById(R.id.ymkk_comments_reply_time);

      // On API 21 and later the content text gets 30 px top and 25 px bottom padding; older
      // versions keep the layout's padding.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        comments.setPadding(0, 30, 0, 25);
      }

      likeButton = itemView.findViewById(R.id.ymkk_ratings_ly);
      likeButton.setOnClickListener(mOnCommentItemLikeClick);

    }

    public void updateUI(YmtcData data)
    {
      // The click listeners read these tags, so they are reset on every bind; otherwise a recycled
      // view would report its previous item.
      likeButton.setTag(data);
      ymkk_artical_comments_rl.setTag(data);
      comments.setText(data.getContent());
      // The name view is filled from the item's button-name field.
      nickName.setText(data.getButtonName());

      // Zero or negative counts show empty text, the same rule the like handler applies.
      if (data.getRatings() > 0)
      {
        likedCount.setText(String.valueOf(data.getRatings()));
      } else
      {
        likedCount.setText("");
      }

      if (data.isRatinged())
      {
        likedMark.setImageResource(R.drawable.ymtc_has_rating_iv);
      } else
      {
        likedMark.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
      }

    }

  }

}
