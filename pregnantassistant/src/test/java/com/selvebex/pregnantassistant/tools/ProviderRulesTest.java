/*
 * Calls ProviderUtil and the content resolver directly, with no screens, to pin down rules the
 * provider enforces: one check-up per user per calendar day, numeric default sort orders, and each
 * bag item kept only once. The column helper reads one column of every row in the provider's
 * default order.
 */
package com.selvebex.pregnantassistant.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.selvebex.pregnantassistant.data.CjrlData;
import com.selvebex.pregnantassistant.data.DcbData;
import com.selvebex.pregnantassistant.provider.Provider;
import com.selvebex.pregnantassistant.provider.ProviderUtil;
import com.selvebex.pregnantassistant.util.CommonUtil;

/** The rules of the tools' store: one check-up a day per user, default sort orders, no double bag items. */
@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Ten days ahead, so every record below except the one for today counts as upcoming.
	 */
	private final long day = CommonUtil.getToadyLongTime() + 10 * CommonUtil.dayTimeInMillis;

	@Test
	public void oneCheckupADayPerUser() {
		// A positive return is the new row; -1 means the add was refused.
		assertTrue(ProviderUtil.addCjrlData(cr, new CjrlData(7, String.valueOf(day))) > 0);
		// the same day, later in the day: refused
		assertEquals(-1, ProviderUtil.addCjrlData(cr, new CjrlData(7, String.valueOf(day + 3600000))));
		// the next day, or another user on that day: taken
		assertTrue(ProviderUtil.addCjrlData(cr, new CjrlData(7, String.valueOf(day + CommonUtil.dayTimeInMillis))) > 0);
		assertTrue(ProviderUtil.addCjrlData(cr, new CjrlData(8, String.valueOf(day))) > 0);
		// the reminder goes to the earliest check-up from tomorrow on, not to one of today
		ProviderUtil.addCjrlData(cr, new CjrlData(7, String.valueOf(CommonUtil.getToadyLongTime())));
		// Of the records from tomorrow on, the earliest is day itself (users 7 and 8 both have
		// one); today's record, added just before, is skipped.
		assertEquals(day, ProviderUtil.getFirstCjrlDataLongTime(cr));
	}

	@Test
	public void defaultSortOrders() {
		for (String t : new String[] { "1500000000000", "1700000000000", "900000000000" }) {
			ContentValues v = new ContentValues();
			v.put("time", t);
			v.put("content", t);
			cr.insert(Provider.YmrjColumns.CONTENT_URI, v);
		}
		// Descending by time compared as numbers; compared as text, "900000000000" would come
		// first.
		assertEquals("[1700000000000, 1500000000000, 900000000000]", column(Provider.YqrjColumns.CONTENT_URI, "time"));
		for (int id : new int[] { 10, 9, 100 }) {
			ContentValues v = new ContentValues();
			v.put("messageid", id);
			ProviderUtil.addYmtcMessageInfo(cr, v);
			// Each id is added twice, but each appears once in the list below, so repeats are
			// dropped.
			ProviderUtil.addYmtcMessageInfo(cr, v);
		}
		// Ascending by number; as text the order would be 10, 100, 9.
		assertEquals("[9, 10, 100]", column(Provider.YmtcMessageColumns.CONTENT_URI, "messageid"));
	}

	@Test
	public void bagItemsAreNotDoubled() {
		ProviderUtil.addDcb(cr, new DcbData(3, 110001, "身份证", "数量:1", false));
		// The same user, type and name again: the store keeps one row.
		ProviderUtil.addDcb(cr, new DcbData(3, 110001, "身份证", "数量:1", false));
		ProviderUtil.addDcb(cr, new DcbData(3, 110002, "卫生巾", "数量:2包", false));
		assertEquals("[身份证]", ProviderUtil.getDcbByType(cr, "110001", "3").toString());
		// Deleting by the item's fields removes it, while the other type's item stays.
		ProviderUtil.deleteDcb(cr, new DcbData(3, 110001, "身份证", "数量:1", false));
		assertEquals(0, ProviderUtil.getDcbByType(cr, "110001", "3").size());
		assertNotEquals(0, ProviderUtil.getDcbByType(cr, "110002", "3").size());
	}

	/**
	 * Null projection, selection and sort order, so rows come back in the provider's default
	 * order.
	 */
	private String column(android.net.Uri uri, String column) {
		ArrayList<String> values = new ArrayList<String>();
		Cursor c = cr.query(uri, null, null, null, null);
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values.toString();
	}
}
