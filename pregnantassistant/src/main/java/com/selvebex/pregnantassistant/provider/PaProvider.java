/*
 * Builds its whole schema once at class load, by reflecting over Provider's nested classes, and
 * serves queries, inserts, updates and deletes through one SQLiteOpenHelper. The first path
 * segment picks the table and an optional second segment narrows to one row id. Queries watch the
 * URI they were given, and each update and delete notifies that URI, as does each insert that
 * succeeds. The CREATE TABLE statements run only when the helper creates the database file.
 */
package com.selvebex.pregnantassistant.provider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The provider behind {@link Provider#AUTHORITY}: one SQLite table per Provider.*Columns class, named by
 * its TABLE_NAME, with "_id" and the class's column constants. content://AUTHORITY/&lt;table&gt; is the
 * table, content://AUTHORITY/&lt;table&gt;/# one row. A query without a sort order takes the class's
 * DEFAULT_SORT_ORDER.
 */
public class PaProvider extends ContentProvider {

	private static final String DB_NAME = "pregnantassistant.db";
	private static final int DB_VERSION = 1;

	/** Table name to {default sort order, CREATE TABLE statement}. */
	private static final Map<String, String[]> TABLES = new LinkedHashMap<String, String[]>();

	static {
		// Every nested class of Provider must declare TABLE_NAME and DEFAULT_SORT_ORDER, or class
		// loading fails. The LinkedHashMap keeps tables in the order they were found.
		for (Class<?> c : Provider.class.getDeclaredClasses()) {
			try {
				String table = (String) c.getField("TABLE_NAME").get(null);
				// When two classes share a table name, the first one found defines the table.
				if (TABLES.containsKey(table)) {
					continue;
				}
				StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (" + BaseColumns._ID
						+ " INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : c.getFields()) {
					String name = f.getName();
					// Only static String fields become columns. _id is already added above, so
					// underscore-prefixed names are skipped, along with the two table constants
					// and names ending in SEPERATOR.
					if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers()) || name.startsWith("_")
							|| name.equals("TABLE_NAME") || name.equals("DEFAULT_SORT_ORDER")
							|| name.endsWith("SEPERATOR")) {
						continue;
					}
					String column = (String) f.get(null);
					// Numbers stored as text (ids, types, ms times) compare and sort as numbers.
					boolean numeric = column.matches("uuid|type|ischecked|messageid|channel_id|id|.*time");
					sql.append(", ").append(column).append(numeric ? " INTEGER" : " TEXT");
				}
				sql.append(")");
				TABLES.put(table, new String[] { (String) c.getField("DEFAULT_SORT_ORDER").get(null), sql.toString() });
			} catch (Exception e) {
				// Any reflection failure aborts class initialization, reporting the class that
				// caused it.
				throw new IllegalStateException(c.getName(), e);
			}
		}
	}

	private SQLiteOpenHelper mHelper;

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String[] table : TABLES.values()) {
				db.execSQL(table[1]);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The database is only opened or created on the first getReadableDatabase or
		// getWritableDatabase call.
		mHelper = new DbHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		List<String> segments = uri.getPathSegments();
		// A URI with no segments, more than two, or an unknown table is rejected before any
		// database work.
		if (segments.isEmpty() || segments.size() > 2 || !TABLES.containsKey(segments.get(0))) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return segments.get(0);
	}

	/** The selection, narrowed to the row when the URI names one. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		// The row id is parsed from the last segment. For example, "/t/5" with selection "a=? OR
		// b=?" becomes "_id=5 AND (a=? OR b=?)", and the parentheses keep the OR from escaping the
		// id.
		String id = BaseColumns._ID + "=" + ContentUris.parseId(uri);
		return selection == null || selection.length() == 0 ? id : id + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		table(uri);
		// table(uri) is called only to reject unknown URIs.
		return uri.getPathSegments().size() == 2 ? Provider.CONTENT_ITEM_TYPE : Provider.CONTENT_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (sortOrder == null || sortOrder.length() == 0) {
			sortOrder = TABLES.get(table)[0];
		}
		Cursor c = mHelper.getReadableDatabase().query(table, projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		// Lets the cursor observe the notifyChange calls made by insert, update and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLite reports a failed insert as -1, which returns null and sends no notification.
		if (rowId < 0) {
			return null;
		}
		// The id is appended to the given URI, so inserts must use a table URI. A row URI would
		// produce three segments, which table(uri) rejects.
		Uri row = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
