package com.selvebex.pregnantassistant.util;

/**
 * Time conversion helper that SyncUtils keeps one of; nothing in the app calls a member of it yet.
 */
public class TimeTransfer {
}
