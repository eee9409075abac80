/*
 * Offers a static log call whose empty body discards every message.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

public class ThemeLogger {
	public static void log(String message) {
	}
}
