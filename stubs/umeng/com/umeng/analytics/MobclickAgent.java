// Stand-in for the Umeng SDK (com.umeng.analytics.MobclickAgent): analytics are not collected,
// so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onKillProcess(Context context) {
    }
}
