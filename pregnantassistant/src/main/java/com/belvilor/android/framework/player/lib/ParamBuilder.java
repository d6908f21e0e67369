/*
 * Collects request query parameters as an ordered list of name/value pairs. The constructor seeds
 * the list with a timestamp, a hash entry, a partner id and a device identifier from DeviceUtil.
 * Callers chain append calls and then pass getParamList to the request layer. The list itself is
 * returned, so later appends or a clear still change what the caller holds.
 */
package com.belvilor.android.framework.player.lib;

import android.text.TextUtils;

import com.belvilor.android.framework.player.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 关键字/参数构建
 */
public class ParamBuilder {
    public static final String WID = "wid";
    public static final String PAGE = "page";
    public static final String SIZE = "size";
    public static final String START = "start";
    public static final String SORT = "sort";
    public static final String TAG = "tag";

    public static final String VID = "vid";

    private static final String SID = "sid";

    /**
     * Insertion order is kept and names may repeat, so appending the same key twice yields two
     * pairs in the query.
     */
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public ParamBuilder() {
        // The timestamp is taken when the builder is created, in milliseconds, not when the
        // request is sent.
        String ts = String.valueOf(System.currentTimeMillis());
        this.params.add(new BasicNameValuePair("ts", ts));
        this.params.add(new BasicNameValuePair("hash", ""));
        this.params.add(new BasicNameValuePair("pid", "YOUR_PARTNER_ID"));
        this.params.add(new BasicNameValuePair(SID, DeviceUtil.getMacAddress()));
    }

    public ParamBuilder append(String param, String value) {
        // Null or empty strings are skipped and their key is left out entirely; the numeric
        // overloads always add, so a zero is sent as "0".
        if (!TextUtils.isEmpty(value)) {
            this.params.add(new BasicNameValuePair(param, value));
        }
        return this;
    }

    public ParamBuilder append(String param, long value) {
        this.params.add(new BasicNameValuePair(param, String.valueOf(value)));
        return this;
    }

    public ParamBuilder append(String param, int value) {
        this.params.add(new BasicNameValuePair(param, String.valueOf(value)));
        return this;
    }

    public ParamBuilder append(String param, double value) {
        this.params.add(new BasicNameValuePair(param, String.valueOf(value)));
        return this;
    }

    public List<NameValuePair> getParamList() {
        return this.params;
    }

    /**
     * This also removes the four pairs seeded by the constructor, and they are not added back.
     */
    public ParamBuilder clear() {
        this.params.clear();
        return this;
    }
}
