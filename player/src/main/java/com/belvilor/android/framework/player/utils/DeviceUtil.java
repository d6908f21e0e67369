package com.belvilor.android.framework.player.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {

	/** The MAC address of the first network interface that has one, or "" (never null). */
	public static String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// no interface readable
		}
		return "";
	}
}
