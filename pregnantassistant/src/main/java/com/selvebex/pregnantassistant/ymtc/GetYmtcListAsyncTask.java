/*
 * Fetches one page of forum timeline posts in the background and turns the JSON reply into
 * YmtcData items. The constructor fixes the page start, an optional anchor post id and the
 * timeline type. doInBackground builds POST parameters from the stored user data, picks the
 * endpoint from the type, posts, and fills dataList. Callers read dataList once the task has run.
 * The Boolean result is false only when the server answers with an empty JSON array.
 */
package com.selvebex.pregnantassistant.ymtc;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvebex.pregnantassistant.data.YmtcData;
import com.selvebex.pregnantassistant.settings.UserConfig;
import com.selvebex.pregnantassistant.util.CommonUtil;
import com.selvebex.pregnantassistant.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYmtcListAsyncTask extends AsyncTask<Void, Void, Boolean>
{
  /**
   * Number of items asked for on every call, sent as the size parameter next to the start offset.
   */
  public static final int LOADING_SIZE = 15;
  protected int startSize;
  protected Context taskContext;
  /**
   * Anchor post id; only values above zero are sent, so 0 requests a page with no postId
   * parameter.
   */
  protected long postId;
  /**
   * Selects the endpoint in doInBackground by comparing against the two codes checked there.
   */
  protected int mType;

  /**
   * Results of the latest run. It is replaced with a fresh list before parsing, so it is empty
   * unless a non-empty, non-error reply arrived.
   */
  protected ArrayList<YmtcData> dataList = new ArrayList<YmtcData>();

  public GetYmtcListAsyncTask(int startLoadingSize, long startLodaingPostId, Context context, int type)
  {
    this.startSize = startLoadingSize;
    // Holds the application context instead of the passed one, so the running task does not keep
    // an Activity reachable.
    this.taskContext = context.getApplicationContext();
    this.postId = startLodaingPostId;
    this.mType = type;

    dataList.clear();
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {

    List<NameValuePair> qparams = new ArrayList<NameValuePair>();

    String dueDate = UserConfig.getUserData().getDuedateString();
    // The due date string is parsed with the yyyy-MM-dd pattern into milliseconds. It is then
    // divided by 1000 so the server gets whole seconds: 1,500 ms becomes 1.
    long duedateTimeMs = CommonUtil.StringTime2LongTime("yyyy-MM-dd", dueDate);
    long duedateTimeSec = duedateTimeMs / 1000;
    NameValuePair duedate = new BasicNameValuePair("duedate", String.valueOf(duedateTimeSec));
    NameValuePair oauth_token = new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken());
    NameValuePair start = new BasicNameValuePair("start", String.valueOf(startSize));
    NameValuePair size = new BasicNameValuePair("size", String.valueOf(LOADING_SIZE));
    qparams.add(duedate);
    qparams.add(oauth_token);
    qparams.add(start);
    qparams.add(size);

    // The anchor is optional; with a start offset alone the request omits postId.
    if (postId > 0)
    {
      NameValuePair pId = new BasicNameValuePair("postId", String.valueOf(postId));
      qparams.add(pId);
    }

    // 38510102: newest timeline, 38510101: hot timeline
    String url = "";
    if (mType == 38510102)
    {
      url = "https://api.forum.example/lightforum/v2.2/timeline_all";
    } else if (mType == 38510101)
    {
      url = "https://api.forum.example/lightforum/v2.2/timeline_hot";
    }

    // Runs on the background thread, so the blocking HTTP call is allowed here. The raw reply goes
    // through handleYmtcResult before any parsing.
    String result = HttpUtils.httpPost(url, qparams, taskContext);

    if (!CommonUtil.handleYmtcResult(result, taskContext).isError())
    {
      // An empty array means no posts for this request. This is the one path that returns false,
      // and dataList stays empty.
      if (result.equals("[]"))
      {
        return false;
      } else
      {
        dataList = new ArrayList<YmtcData>();

        try
        {
          JSONArray data = new JSONArray(result);
          for (int i = 0; i < data.length(); i++)
          {
            // Each numeric field arrives as a string, and optString gives "" for a missing key.
            // Absent fields therefore keep the default 0 or false set before each check.
            JSONObject obj = data.getJSONObject(i);
            int type = 0;
            String tString = obj.optString("type");
            if (!TextUtils.isEmpty(tString))
            {
              type = Integer.valueOf(tString);
            }

            // Local id of this post, separate from the postId field that was sent as the anchor.
            long postId = 0;
            String pString = obj.optString("postId");
            if (!TextUtils.isEmpty(pString))
            {
              postId = Long.valueOf(pString);
            }

            int ratings = 0;
            String rString = obj.optString("praiseCount");
            if (!TextUtils.isEmpty(rString))
            {
              ratings = Integer.valueOf(rString);
            }

            int comments = 0;
            String cString = obj.optString("commentCount");
            if (!TextUtils.isEmpty(cString))
            {
              comments = Integer.valueOf(cString);
            }

            int uuid = 0;
            String uString = obj.optString("uid");
            if (!TextUtils.isEmpty(uString))
            {
              uuid = Integer.valueOf(uString);
            }

            // Flags are read as integers: "0" gives false, while "1" or any other integer gives
            // true.
            boolean deleted = false;
            String dString = obj.optString("deleted");
            if (!TextUtils.isEmpty(dString))
            {
              int isDel = Integer.valueOf(dString);
              if (isDel == 0)
              {
                deleted = false;
              } else
              {
                deleted = true;
              }
            }

            boolean commented = false;
            String coString = obj.optString("isComment");
            if (!TextUtils.isEmpty(coString))
            {
              int isCom = Integer.valueOf(coString);
              if (isCom == 0)
              {
                commented = false;
              } else
              {
                commented = true;
              }
            }

            boolean ratinged = false;
            String raString = obj.optString("isPraise");
            if (!TextUtils.isEmpty(raString))
            {
              int isPra = Integer.valueOf(raString);
              if (isPra == 0)
              {
                ratinged = false;
              } else
              {
                ratinged = true;
              }
            }

            boolean fired = false;
            String hString = obj.optString("isHot");
            if (!TextUtils.isEmpty(hString))
            {
              int isHot = Integer.valueOf(hString);
              if (isHot == 0)
              {
                fired = false;
              } else
              {
                fired = true;
              }
            }

            boolean isRecommend = false;
            String reString = obj.optString("isRecommend");
            if (!TextUtils.isEmpty(reString))
            {
              int isRec = Integer.valueOf(reString);
              if (isRec == 0)
              {
                isRecommend = false;
              } else
              {
                isRecommend = true;
              }
            }

            // Text fields are copied as they arrive; a missing key becomes "".
            String content = obj.optString("body");
            String city = obj.optString("cityName");
            String createTime = obj.optString("createTime");
            String deleteTime = obj.optString("deleteTime");
            String imageUrl = obj.optString("imageUrl");
            String buttonName = obj.optString("buttonName");
            String htmlBody = obj.optString("htmlBody");

            YmtcData ymtcLogData = new YmtcData(postId, uuid, content, city, createTime, deleteTime, deleted, commented, ratinged, fired, ratings, comments, imageUrl, type, isRecommend,buttonName,htmlBody);

            String adAgId = obj.optString("adAgId");
            ymtcLogData.setAdAgId(adAgId);
            String posId = obj.optString("posId");
            ymtcLogData.setPosId(posId);
            String posType = obj.optString("posType");
            ymtcLogData.setPosType(posType);
  		      String adStyle = obj.optString("adStyle");
  		      // Ad style defaults to 1 when the field is absent or empty; a value such as "3"
  		      // becomes 3.
  		      int style = 1;
    			  if (!TextUtils.isEmpty(adStyle))
    			  {
    				  style = Integer.valueOf(adStyle);
    			  }
    			  ymtcLogData.setAdStyle(style);
            dataList.add(ymtcLogData);
          }

        } catch (JSONException e)
        {
          // A parse failure is only logged. Items parsed before the bad entry stay in dataList,
          // and the method still returns true.
          e.printStackTrace();
        }
      }

    }


    // Reached both after parsing and when handleYmtcResult reports an error; in the error case
    // dataList stays empty.
    return true;

  }



}
