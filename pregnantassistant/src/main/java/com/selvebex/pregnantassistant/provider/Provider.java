/*
 * Defines the contract for a content provider: one authority, one pair of MIME types, and a nested
 * class per table that holds its table name, content URI, default sort order and column names.
 * Every nested class implements BaseColumns, so each also inherits _ID ("_id") and _COUNT
 * alongside its own columns. Most values are compile-time string constants. Each CONTENT_URI is
 * instead built once by Uri.parse when its class is initialized. There are no methods and no
 * mutable state, so nothing here depends on the order of calls.
 */
package com.selvebex.pregnantassistant.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Provider {
    public static final String AUTHORITY = "com.selvebex.pregnantassistant.provider";

    /**
     * Follows Android's convention that a "vnd.android.cursor.dir/" prefix marks a result of many
     * rows. This single pair is shared by every table rather than defined per table.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.selvebex.provider";
    /**
     * The "vnd.android.cursor.item/" prefix is Android's convention for a result that is a single
     * row.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.selvebex.provider";

    /**
     * The widest table. Beyond profile fields, it stores per-table timestamps and account-binding
     * data.
     */
    public static final class UserColumns implements BaseColumns  {

        public static final String TABLE_NAME = "user";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/user");

        /**
         * BaseColumns._ID is "_id", so this yields "_id asc": lowest row id first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " asc";
        
        public static final String NICK_NAME = "nick_name";
        public static final String AVATAR_URL = "avatar_url";
        public static final String GENDER_BABY = "gender_baby";
        
        /**
         * From here on, MODIFY_TIME_ and SYNC_TIME_ columns come in pairs whose suffixes match the
         * table classes below (sgtz, td, bbym and so on). A new table following the pattern would
         * need two more columns here.
         */
        public static final String MODIFY_TIME_USER = "modify_time_user";
        public static final String SYNC_TIME_USER = "sync_time_user";
        
        public static final String MODIFY_TIME_SGTZ = "modify_time_sgtz";
        public static final String SYNC_TIME_SGTZ = "sync_time_sgtz";
        
        public static final String MODIFY_TIME_TD = "modify_time_td";
        public static final String SYNC_TIME_TD = "sync_time_td";
        
        public static final String MODIFY_TIME_BBYM = "modify_time_bbym";
        public static final String SYNC_TIME_BBYM = "sync_time_bbym";
        
        public static final String MODIFY_TIME_DCB = "modify_time_dcb";
        public static final String SYNC_TIME_DCB = "sync_time_dcb";
        
        /**
         * The suffix is YMRJ, while the table it sits beside is named "yqrj" (see YmrjColumns).
         */
        public static final String MODIFY_TIME_YMRJ = "modify_time_ymrj";
        public static final String SYNC_TIME_YMRJ = "sync_time_ymrj";
        
        public static final String MODIFY_TIME_BBMZ = "modify_time_bbmz";
        public static final String SYNC_TIME_BBMZ = "sync_time_bbmz";
        
        public static final String MODIFY_TIME_GS = "modify_time_gs";
        public static final String SYNC_TIME_GS = "sync_time_gs";
        
        public static final String MODIFY_TIME_DXJL = "modify_time_dxjl";
        public static final String SYNC_TIME_DXJL = "sync_time_dxjl";
        
        public static final String MODIFY_TIME_CJDA = "modify_time_cjda";
        public static final String SYNC_TIME_CJDA = "sync_time_cjda";
        
        public static final String MODIFY_TIME_CJRL = "modify_time_cjrl";
        public static final String SYNC_TIME_CJRL = "sync_time_cjrl";
        
        /**
         * TOOLS_COLLECTION has a value column plus its own modify/sync pair, unlike the other
         * suffixes, which have only the pair.
         */
        public static final String TOOLS_COLLECTION = "tools_collection";
        public static final String MODIFY_TIME_TOOLS_COLLECTION = "modify_time_tools_collection";
        public static final String SYNC_TIME_TOOLS_COLLECTION = "sync_time_tools_collection";
        
        public static final String BIRTHDAY_BABY = "birthday_baby";
        public static final String BIRTHDAY_MAMA = "birthday_mama";
        
        public static final String MODE = "mode";
        public static final String LOCATION = "location";

        /**
         * Four prefixes (BD, WX, QQ, WB) each get an ISBIND, a TOKEN and a NAME column. Adding
         * another binding therefore takes three new columns in this group.
         */
        public static final String BD_ISBIND = "bd_isbind";
        public static final String WX_ISBIND = "wx_isbind";
        public static final String QQ_ISBIND = "qq_isbind";
        public static final String WB_ISBIND = "wb_isbind";
        
        public static final String BD_TOKEN = "bd_token";
        public static final String WX_TOKEN = "wx_token";
        public static final String QQ_TOKEN = "qq_token";
        public static final String WB_TOKEN = "wb_token";
        
        public static final String BD_NAME = "bd_name";
        public static final String WX_NAME = "wx_name";
        public static final String QQ_NAME = "qq_name";
        public static final String WB_NAME = "wb_name";

        /**
         * The same strings as SgtzColumns.WEIGHT and HEIGHT. They name columns of a different
         * table, so a query must pair them with the matching CONTENT_URI.
         */
        public static final String WEIGHT = "weight";
        public static final String HEIGHT = "height";

        public static final String DUEDATE = "duedate"; 
        
        public static final String ADDING_TOKEN = "adding_token";
        public static final String ADDING_ID = "adding_id"; 
        
    }

    public static final class SgtzColumns implements BaseColumns  {

        public static final String TABLE_NAME = "sgtz";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/sgtz");

        /**
         * "time desc" lists the newest time first. The literal does not reference TIME, so
         * renaming that column means editing this string too.
         */
        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String WEIGHT = "weight";
        public static final String HEIGHT = "height";

    }

    public static final class TdColumns implements BaseColumns  {

        public static final String TABLE_NAME = "td";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/td");

        /**
         * This is one of the few ascending time orders; most tables here sort "time desc".
         */
        public static final String DEFAULT_SORT_ORDER = "time asc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String TYPE = "type";
        public static final String VALUE = "value";
        public static final String TIMEZONE = "timezone";
        public static final String STATE = "state";
    }

    public static final class BbymColumns implements BaseColumns  {

        public static final String TABLE_NAME = "bbym";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/bbym");

        /**
         * Sorts by a column declared below. Because the sort is a literal string, renaming
         * INOCULATION_TIME also requires updating it by hand.
         */
        public static final String DEFAULT_SORT_ORDER = "inoculation_time asc";

        public static final String UUID = "uuid";
        public static final String NAME = "name";
        public static final String STATUS = "status";
        public static final String INOCULATION_TIME = "inoculation_time";
        public static final String NOTIFICATION_TIME = "notification_time";

    }

    public static final class DcbColumns implements BaseColumns  {

        public static final String TABLE_NAME = "dcb";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/dcb");

        /**
         * Rows group by type ascending. No secondary key is given, so the order within one type is
         * not fixed by this string.
         */
        public static final String DEFAULT_SORT_ORDER = "type asc";

        public static final String UUID = "uuid";
        public static final String TYPE = "type";
        public static final String CONTENT = "content";
        public static final String ISCHECKED = "ischecked";
        public static final String COUNT = "count";

    }

    public static final class YmrjColumns implements BaseColumns  {

        /**
         * Both the table and the URI path are "yqrj", even though the class is named Ymrj.
         * YqrjColumns reuses these three values directly.
         */
        public static final String TABLE_NAME = "yqrj";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/yqrj");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String CONTENT = "content";
        public static final String PATH = "path";
        
    }

    /**
     * The name YmrjMainActivity reads: the same diary table ("yqrj") as YmrjColumns.
     */
    public static final class YqrjColumns implements BaseColumns  {

        /**
         * Referencing YmrjColumns keeps the name, URI and sort order identical to that class
         * automatically.
         */
        public static final String TABLE_NAME = YmrjColumns.TABLE_NAME;

        public static final Uri CONTENT_URI = YmrjColumns.CONTENT_URI;

        public static final String DEFAULT_SORT_ORDER = YmrjColumns.DEFAULT_SORT_ORDER;

        /**
         * These four column strings are literal copies of YmrjColumns. They are not references, so
         * any rename must be made in both classes.
         */
        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String CONTENT = "content";
        public static final String PATH = "path";

    }

    public static final class BbmzColumns implements BaseColumns  {

        public static final String TABLE_NAME = "bbmz";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/bbmz");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        /**
         * URL ("url") and URI ("uri") are two distinct columns, and their names differ only in the
         * last letter.
         */
        public static final String URL = "url";
        public static final String URI = "uri";
        public static final String CONTENT = "content";
        
    }

    public static final class GsColumns implements BaseColumns  {

        public static final String TABLE_NAME = "gs";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/gs");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String CHIXUSHIJIAN = "chixushijian";
        public static final String JIANGESHIJIAN = "jiangeshijian";
        
    }

    /**
     * Declares exactly the same column set and sort order as BbmzColumns, but for a separate
     * table.
     */
    public static final class DxjlColumns implements BaseColumns  {

        public static final String TABLE_NAME = "dxjl";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/dxjl");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String URL = "url";
        public static final String URI = "uri";
        public static final String CONTENT = "content";
        
    }

    public static final class CjdaColumns implements BaseColumns  {

        public static final String TABLE_NAME = "cjda";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/cjda");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        public static final String TYPE = "type";
        /**
         * This is the only upper-case column string in the file, while VALUE1 is lower case. Code
         * that matches column names by exact string must use it as written.
         */
        public static final String VALUE = "VALUE";
        public static final String VALUE1 = "value1";
        
    }

    /**
     * Apart from the inherited BaseColumns names, this table declares only uuid and time.
     */
    public static final class CjrlColumns implements BaseColumns  {

        public static final String TABLE_NAME = "cjrl";

        public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/cjrl");

        public static final String DEFAULT_SORT_ORDER = "time desc";

        public static final String UUID = "uuid";
        public static final String TIME = "time";
        
    }

	public static final class YmtcMessageColumns implements BaseColumns  {
		public static final String TABLE_NAME = "ymtc_message";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/ymtc_message");
		/**
		 * Has the same sort string as MessageColumns, but applies to a different table and URI.
		 */
		public static final String DEFAULT_SORT_ORDER = "messageid asc";
		public static final String MESSAGEID = "messageid";
	}

	public static final class YmkkChannelColumns implements BaseColumns  {
		public static final String TABLE_NAME = "ymkk_channel";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/ymkk_channel");
		/**
		 * The literal "_id asc" equals what UserColumns builds from _ID + " asc".
		 */
		public static final String DEFAULT_SORT_ORDER = "_id asc";
		public static final String CHANNEL_ID = "channel_id";
		public static final String CHANNEL_NAME = "channel_name";
		public static final String LAST_REQUESTTIME = "last_requesttime";
	}
	
	/**
	 * Cache rows carry CHANNEL_ID, which ties each feed item to a YmkkChannelColumns channel_id
	 * value. Otherwise the columns match YmkkFeedCollectionColumns.
	 */
	public static final class YmkkFeedCacheColumns implements BaseColumns  {
		public static final String TABLE_NAME = "ymkk_feed_cache";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/ymkk_feed_cache");
		/**
		 * "_id desc" returns the highest row id first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id desc";
		public static final String UUID = "uuid";
		public static final String CHANNEL_ID = "channel_id";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String DESCRIPTION = "description";
		public static final String CONTENT_URL = "content_url";
		public static final String SHARE_URL = "share_url";
		public static final String CONTENT_ID = "content_id";
		public static final String LAYOUT_TYPE = "layout_type";
		public static final String FEED_TYPE = "feed_type";
		public static final String IMAGE_URLS = "image_urls";
		/**
		 * Holds "," instead of a column name. It is declared next to IMAGE_URLS, and any code
		 * splitting or joining that column's value should use this constant.
		 */
		public static final String IMAGE_URLS_SEPERATOR = ",";
		public static final String MEDIA_ID = "media_id";
		public static final String MEDIA_LOGO_URL = "media_logo_url";
		public static final String MEDIA_SOURCE = "media_source";
		public static final String PUBLISH_TIME = "publish_time";
		public static final String COLLECT_ID = "collect_id";
		public static final String COST_TIME = "cost_time";
		public static final String ACTION_COMMAND = "action_command";
	}
	
	/**
	 * Declares the same column strings as YmkkFeedCacheColumns except CHANNEL_ID, so a row copied
	 * from the cache into this table must drop that field.
	 */
	public static final class YmkkFeedCollectionColumns implements BaseColumns  {
		public static final String TABLE_NAME = "ymkk_feed_collection";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/ymkk_feed_collection");
		public static final String DEFAULT_SORT_ORDER = "_id desc";
		public static final String UUID = "uuid";
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String DESCRIPTION = "description";
		public static final String CONTENT_URL = "content_url";
		public static final String SHARE_URL = "share_url";
		public static final String CONTENT_ID = "content_id";
		public static final String LAYOUT_TYPE = "layout_type";
		public static final String FEED_TYPE = "feed_type";
		public static final String IMAGE_URLS = "image_urls";
		public static final String IMAGE_URLS_SEPERATOR = ",";
		public static final String MEDIA_ID = "media_id";
		public static final String MEDIA_LOGO_URL = "media_logo_url";
		public static final String MEDIA_SOURCE = "media_source";
		public static final String PUBLISH_TIME = "publish_time";
		public static final String COLLECT_ID = "collect_id";
		public static final String COST_TIME = "cost_time";
		public static final String ACTION_COMMAND = "action_command";
	}
	
	/**
	 * The collected videos (date.YmkkData), read by YmkkTypeFragment.
	 */
	public static final class YmkkCollectionColumns implements BaseColumns  {
		public static final String TABLE_NAME = "ymkk_collection";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/ymkk_collection");
		public static final String DEFAULT_SORT_ORDER = "_id desc";
		/**
		 * ID is the column "id", separate from the inherited _ID "_id". DEFAULT_SORT_ORDER sorts
		 * on _id, not on this column.
		 */
		public static final String ID = "id";
		public static final String WID = "wid";
		public static final String TITLE = "title";
		public static final String PICURL = "picurl";
		public static final String DESCRIPTION = "description";
		public static final String VIDEOURL = "videourl";
		public static final String SUBTYPE = "subtype";
		public static final String SUBNAME = "subname";
		public static final String DURATION = "duration";
		public static final String CREATETIME = "createtime";
		public static final String ISISSUE = "isissue";
		public static final String ISSUETIME = "issuetime";
		public static final String PLAYCOUNT = "playcount";
		/**
		 * DELETED is stored as an ordinary column. Whether a row with it set is hidden depends on
		 * the queries that read this table.
		 */
		public static final String DELETED = "deleted";
		public static final String GROUPTYPE = "grouptype";
		public static final String GROUPNAME = "groupname";
	}
	
	/**
	 * Shares MESSAGEID and its "messageid asc" sort with YmtcMessageColumns, but adds uuid,
	 * createtime and updatetime.
	 */
	public static final class MessageColumns implements BaseColumns  {

	    public static final String TABLE_NAME = "message";

	    public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY +"/message");

	    public static final String DEFAULT_SORT_ORDER = "messageid asc";

	    public static final String UUID = "uuid";
        public static final String MESSAGEID = "messageid";
        public static final String CREATETIME = "createtime";
        public static final String UPDATETIME = "updatetime";
	}

}
