/*
 * Holds one menu entry's label, icon resource id and action name, and can be written to and
 * rebuilt from a Parcel.
 */
package com.selvebex.openwebview;

import android.os.Parcel;
import android.os.Parcelable;

public class OWMenuItemData implements Parcelable {
	private String menuName;
	private int iconRes;
	/**
	 * Exposed through getOwAction and setOwAction, and carried in the parcel after the icon.
	 */
	private String owActionName;

	/**
	 * Reads fields in the order writeToParcel writes them: name, icon, action; changing one side
	 * without the other mixes the values up.
	 */
	public static Parcelable.Creator<OWMenuItemData> CREATOR = new Creator<OWMenuItemData>() {

		@Override
		public OWMenuItemData createFromParcel(Parcel source) {
			OWMenuItemData item = new OWMenuItemData();
			item.setMenuName(source.readString());
			item.setIconRes(source.readInt());
			item.setOwAction(source.readString());
			return item;
		}

		@Override
		public OWMenuItemData[] newArray(int size) {
			return new OWMenuItemData[size];
		}
	};

	public OWMenuItemData() {

	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menuName);
		dest.writeInt(iconRes);
		dest.writeString(owActionName);
	}

	public OWMenuItemData(String menuName, int iconRes, String owAction) {
		super();
		this.menuName = menuName;
		this.iconRes = iconRes;
		this.owActionName = owAction;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public String getOwAction() {
		return owActionName;
	}

	public void setOwAction(String owAction) {
		this.owActionName = owAction;
	}

}
