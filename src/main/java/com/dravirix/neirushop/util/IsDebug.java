/*
 * True when the application's flags mark it as debuggable, as debug builds are.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class IsDebug {

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
