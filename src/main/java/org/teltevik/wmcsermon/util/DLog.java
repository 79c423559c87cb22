/*
 * Gives callers static logging calls at error, warning, info, debug and verbose level. Each level
 * takes either a tag or a Context with a message, and error and warning also accept an Exception,
 * so call sites compile unchanged while nothing is written.
 */
package org.teltevik.wmcsermon.util;

import android.content.Context;

/*
 * 로그 출력은 비활성화되어 있으며 모든 메서드는 아무 동작도 하지 않는다.
 */
public final class DLog {

	public static void e(final String tag, final String message) {
	}

	public static void e(final String tag, final String message, Exception e) {
	}

	public static void e(final Context context, final String msg) {
	}

	public static void w(final String tag, final String message) {
	}

	public static void w(final String tag, final String message, Exception e) {
	}

	public static void w(final Context context, final String msg) {
	}

	public static void i(final String tag, final String message) {
	}

	public static void i(final Context context, final String msg) {
	}

	public static void d(final String tag, final String message) {
	}

	public static void d(final Context context, final String msg) {
	}

	public static void v(final String tag, final String message) {
	}

	public static void v(final Context context, final String msg) {
	}
}
