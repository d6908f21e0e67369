package com.selvebex.pregnantassistant.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's account and profile: mode (1 pregnant, 2 baby born), baby, the app account (adding id and
 * token) and the sync times of the tools. Backed by SharedPreferences opened with {@link #init(Context)};
 * the due date is the one the due-date screens store in {@link UiConfig}.
 */
public class UserConfig {
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
	}

	/** Never null. */
	public static UserData getUserData() {
		return new UserData();
	}

	public static class UserData {
		/** 1 pregnant, 2 baby born, 0 not set up. */
		public int getMode() { return sp.getInt("mode", 0); }
		public void setMode(int mode) { sp.edit().putInt("mode", mode).apply(); }

		/** 1 boy, 2 girl, 0 unset. */
		public int getGenderBaby() { return sp.getInt("gender_baby", 0); }
		public void setGenderBaby(int gender) { sp.edit().putInt("gender_baby", gender).apply(); }

		/** "yyyy-MM-dd". */
		public String getBirthDayBabyString() { return sp.getString("birthday_baby", ""); }
		public void setBirthDayBabyString(String date) { sp.edit().putString("birthday_baby", date).apply(); }

		public String getDuedateString() { return UiConfig.getDueDate(); }

		public long getAddingId() { return sp.getLong("adding_id", 0); }
		public String getAddingToken() { return sp.getString("adding_token", ""); }
		public void setAddingAccount(long id, String token) {
			sp.edit().putLong("adding_id", id).putString("adding_token", token).apply();
		}

		public long getLastCloudSyncTimeCjrl() { return sp.getLong("last_cloud_sync_cjrl", 0); }
		public long getLastLocalModifyTimeCjrl() { return sp.getLong("last_local_modify_cjrl", 0); }
		public void setLastLocalModifyTimeCjrl(long ms) { sp.edit().putLong("last_local_modify_cjrl", ms).apply(); }

		public long getLastCloudSyncTimeDcb() { return sp.getLong("last_cloud_sync_dcb", 0); }
		public long getLastLocalModifyTimeDcb() { return sp.getLong("last_local_modify_dcb", 0); }
		public void setLastLocalModifyTimeDcb(long ms) { sp.edit().putLong("last_local_modify_dcb", ms).apply(); }
	}
}
