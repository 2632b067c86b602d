/*
 * Names three kinds of tracker; the enum carries no fields or behaviour.
 */
package com.evvorix.qrumblebox.utils;

public enum TrackerName {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER,
}
