/*
 * Holds the display details of a class session, parsed from a JSON object and exposed through
 * plain getters and setters. The parser reads createTime at the top level. It reads the cover, an
 * optional logo URL and the skin colour from the settings object, and the topic and speaker name
 * from the script object.
 */
package com.selvebex.pregnantassistant.music;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂详细信息数据
 */
public class ClassInfoData {


    private String topic;
    private String speakerName;
    private String createTime;
    private String pptCover;
    private String color;
    private String logo;

    public ClassInfoData() {
    }

    public ClassInfoData(String topic, String speakerName, String createTime, String pptCover) {
        this.topic = topic;
        this.speakerName = speakerName;
        this.createTime = createTime;
        this.pptCover = pptCover;
    }

    /**
     * settings and script are required: getJSONObject throws if either is missing, and the catch
     * returns the object with only the fields set up to that point. For example, JSON with no
     * script gives createTime, pptCover, logo and color filled but topic and speakerName null. A
     * missing string key gives an empty string through optString, while a missing logo object
     * leaves logo null.
     */
    public static ClassInfoData getClassInfoDataFromJSON(JSONObject json){

        ClassInfoData data = new ClassInfoData();
        try {
            String createTime = json.optString("createTime");
            data.setCreateTime(createTime);
            JSONObject settings = json.getJSONObject("settings");
            String pptcover = settings.optString("pptCover");
            data.setPptCover(pptcover);
            JSONObject logo = settings.optJSONObject("logo");
            if (logo != null) {
                String logoUrl = logo.optString("url");
                data.setLogo(logoUrl);
            }
            String skinColor = settings.optString("skinColor");
            data.setColor(skinColor);
            JSONObject script = json.getJSONObject("script");
            String topic = script.optString("topic");
            data.setTopic(topic);
            String speakerName = script.optString("speakerName");
            data.setSpeakerName(speakerName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPptCover() {
        return pptCover;
    }

    public void setPptCover(String pptCover) {
        this.pptCover = pptCover;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
