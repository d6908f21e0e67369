/*
 * Holds one channel's id, display name, icon URL, tag id string and a local drawable resource id,
 * and builds instances from server JSON. getDatasFromJSONArray walks an array and hands each
 * element to getDataFromJSONObject, which fills the id, name, icon and tag ids through the
 * setters. One constructor covers a channel drawn from a local resource and the other a remote
 * channel with an icon URL and tag ids.
 */
package com.selvebex.pregnantassistant.ymkk;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmkkChannelTypeData {

    private int mChannelId;
    private String mChannelName;
    private String mChannelIconUrl;
    private String mChannelTagIds;
    /**
     * Despite the name this is an int drawable resource id, not a URL; it stays 0 for instances
     * built from JSON.
     */
    private int mLocalUrl;  // 本地图片资源

    public YmkkChannelTypeData(){
        
    }

    public YmkkChannelTypeData(int channelId,String channelName,int localUrl){
        mChannelId = channelId;
        mChannelName = channelName;
        mLocalUrl = localUrl;
    }
    
    public YmkkChannelTypeData(int channelId,String channelName,String channelTagIds, String channelIconUrl){
        mChannelId = channelId;
        mChannelName = channelName;
        mChannelTagIds = channelTagIds;
        mChannelIconUrl = channelIconUrl;
    }
    
    public int getChannelId() {
        return mChannelId;
    }
    public void setChannelId(int mChannelId) {
        this.mChannelId = mChannelId;
    }
    public String getChannelName() {
        return mChannelName;
    }
    public void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    public String getChannelTagIds() {
        return mChannelTagIds;
    }

    public void setChannelTagIds(String mChannelTagIds) {
        this.mChannelTagIds = mChannelTagIds;
    }

    public String getChannelIconUrl() {
        return mChannelIconUrl;
    }

    public void setChannelIconUrl(String mChannelIconUrl) {
        this.mChannelIconUrl = mChannelIconUrl;
    }

    public int getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(int localUrl) {
        this.mLocalUrl = localUrl;
    }


    /**
     * Reads "categoryId", "name", "iconUrl" and "tagIds"; optString returns an empty string for an
     * absent key, so the string fields are never null.
     */
    public static YmkkChannelTypeData getDataFromJSONObject(JSONObject temp) {
        YmkkChannelTypeData chnnelData = new YmkkChannelTypeData();
        // An absent or empty "categoryId" falls back to id 1, e.g. {"name":"x"} yields channel 1;
        // a non-numeric value makes Integer.valueOf throw NumberFormatException, which the caller
        // does not catch.
        int id = Integer.valueOf(TextUtils.isEmpty(temp.optString("categoryId")) ? "1" : temp
                .optString("categoryId"));
        chnnelData.setChannelId(id);
        String name = temp.optString("name");
        chnnelData.setChannelName(name);
        String icon = temp.optString("iconUrl");
        chnnelData.setChannelIconUrl(icon);
        String tagIds = temp.optString("tagIds");
        chnnelData.setChannelTagIds(tagIds);
        return chnnelData;
    }

    public static ArrayList<YmkkChannelTypeData> getDatasFromJSONArray(JSONArray array) {
        ArrayList<YmkkChannelTypeData> al = new ArrayList<YmkkChannelTypeData>();
        // A JSONException ends the loop early, but the elements parsed before it are still
        // returned, so the result can be a shorter list, never null.
        try {
            for(int i = 0; i < array.length(); i ++){
                JSONObject temp = array.getJSONObject(i);
                al.add(getDataFromJSONObject(temp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return al;
    }
}
