// Stand-in for the Umeng SDK (com.umeng.update.UmengUpdateAgent): there is no update server, so
// every check answers "no update" (status 1) to the update listener, and no dialog is shown. As with
// the SDK's network check, the answer comes later on the main thread, not within forceUpdate.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** Status passed to UmengUpdateListener.onUpdateReturned when no newer version exists. */
    private static final int NO_UPDATE = 1;
    private static UmengUpdateListener updateListener;

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** No update dialog is ever shown, so this listener is never called. */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void forceUpdate(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateListener != null) {
                updateListener.onUpdateReturned(NO_UPDATE, null);
            }
        });
    }

    /** Never reached, since no check finds an update; there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
