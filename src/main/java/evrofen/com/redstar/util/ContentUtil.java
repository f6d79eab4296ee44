/*
 * Static helpers for logging, short toasts and turning server times in seconds into dates.
 */
package evrofen.com.redstar.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContentUtil {

	public static void makeLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void makeTestToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The server sends dates in seconds: 1767225600 gives "2026.01.01".
	 */
	public static String getDateToString(long seconds) {
		// Uses the device's default time zone, so the day shown can differ between zones.
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date(seconds * 1000));
	}
}
