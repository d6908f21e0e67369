/*
 * Shows a search's three result lists in one RecyclerView with a single shared row layout.
 * Positions run through media, then tools, then articles, and getItem and getItemViewType use the
 * same bounds to map a position to a list and to a type 0, 1 or 2. The caller supplies the lists,
 * the keyword string, the row width through init and the activity through setActivityForResult.
 * Binding labels each row, colours the keywords through highlight and attaches a click that opens
 * the item.
 */
package com.selvebex.pregnantassistant.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvebex.pregnantassistant.R;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.ymkk.SubscribeChannelArticleListActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkArticalActivity;
import com.selvebex.pregnantassistant.ymkk.YmkkFeedData;

import java.util.ArrayList;

/**
 * The search results: media first, then tools, then articles, each row with the keywords coloured. A
 * media row opens its articles and an article row the reader, both for a result (1 = the subscription
 * changed, the search is run again); a tool row opens the tool.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private ArrayList<YmkkFeedData> mMediaData = new ArrayList<YmkkFeedData>();
	private ArrayList<YmkkFeedData> mFeedData = new ArrayList<YmkkFeedData>();
	private ArrayList<YmkkFeedData> mToolData = new ArrayList<YmkkFeedData>();
	private String mFilterKeyWords = "";
	private Activity mActivity;
	private int mWindowWidth;

	public SearchAdapter() {
	}

	public void init(int windowWidth) {
		mWindowWidth = windowWidth;
	}

	public void setActivityForResult(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Keeps the caller's list itself and does not notify, so the caller must call
	 * notifyDataSetChanged after changing the lists.
	 */
	public void setMediaData(ArrayList<YmkkFeedData> data) {
		mMediaData = data;
	}

	public void setFeedData(ArrayList<YmkkFeedData> data) {
		mFeedData = data;
	}

	public void setToolData(ArrayList<YmkkFeedData> data) {
		mToolData = data;
	}

	public void setFilterKeyWords(String keyWords) {
		// null becomes "", which highlight splits into one empty word and skips, so nothing is
		// coloured.
		mFilterKeyWords = keyWords == null ? "" : keyWords;
	}

	@Override
	public int getItemCount() {
		return mMediaData.size() + mToolData.size() + mFeedData.size();
	}

	/**
	 * With 2 media, 3 tools and 5 articles, position 4 becomes 2 after the media and is tool 2,
	 * while position 6 becomes 4, which is past the tools, and is article 1.
	 */
	private YmkkFeedData getItem(int position) {
		if (position < mMediaData.size()) {
			return mMediaData.get(position);
		}
		position -= mMediaData.size();
		if (position < mToolData.size()) {
			return mToolData.get(position);
		}
		return mFeedData.get(position - mToolData.size());
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same bounds as getItem: with 2 media and 3 tools, positions 0-1 give 0, 2-4
		// give 1, and 5 on give 2.
		return position < mMediaData.size() ? 0 : position < mMediaData.size() + mToolData.size() ? 1 : 2;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// All three types share one layout; the empty anonymous subclass is needed because
		// ViewHolder is abstract, and each row gets the init width as its minimum (0 if init was
		// never called).
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listitem, parent, false);
		view.setMinimumWidth(mWindowWidth);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final YmkkFeedData data = getItem(position);
		final int type = getItemViewType(position);
		TextView kind = (TextView) holder.itemView.findViewById(R.id.search_item_type_tv);
		TextView title = (TextView) holder.itemView.findViewById(R.id.search_item_title_tv);
		TextView description = (TextView) holder.itemView.findViewById(R.id.search_item_description_tv);
		kind.setText(type == 0 ? R.string.search_type_media : type == 1 ? R.string.search_type_tool
				: R.string.search_type_article);
		// Media rows show the source name, the other rows the title.
		title.setText(highlight(type == 0 ? data.getMediaSourceName() : data.getTitle()));
		description.setText(highlight(data.getDescription()));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					Intent intent = new Intent(mActivity, SubscribeChannelArticleListActivity.class);
					intent.putExtra(SubscribeChannelArticleListActivity.EXTRA_MEDIA_ID, data.getMediaId());
					// The result comes back to the activity given to setActivityForResult, which
					// must be set before any click.
					mActivity.startActivityForResult(intent, YmkkArticalActivity.REQUEST_CODE_RSS);
				} else if (type == 1) {
					String command = data.getActionCommand();
					// Parses the digits after "toolId=", which is 7 characters long, the form
					// SearchAsyncTask builds; an action ending in toolId=12 opens tool 12.
					CommonUtil.toolsClick(mActivity, Integer.valueOf(command.substring(command.indexOf("toolId=") + 7)));
				} else {
					mActivity.startActivityForResult(YmkkArticalActivity.getOpenArticalIntent(data, mActivity),
							YmkkArticalActivity.REQUEST_CODE_RSS);
				}
			}
		});
	}

	/** The text with each keyword (split at spaces) coloured. */
	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		for (String word : mFilterKeyWords.split(" ")) {
			if (TextUtils.isEmpty(word)) {
				continue;
			}
			// indexOf is case-sensitive and each next search starts after the previous match, so
			// in "aaaa" the word "aa" colours 0-2 and 2-4 but not 1-3; each match gets its own
			// span object.
			for (int i = text.indexOf(word); i >= 0; i = text.indexOf(word, i + word.length())) {
				// Without an activity the span falls back to Color.GREEN.
				sb.setSpan(new ForegroundColorSpan(mActivity == null ? Color.GREEN
						: mActivity.getResources().getColor(R.color.theme_accent_color_green_light)), i,
						i + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}
}
