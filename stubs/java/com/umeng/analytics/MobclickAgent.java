package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for an analytics service's agent (the served jars are broken or report to an outside
 * server). It takes the app's page and event calls and sends nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
