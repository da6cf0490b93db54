/*
 * Subclass of the Nordic DFU service that names NotificationActivity as the activity its
 * notification opens, and logs when the service is destroyed.
 */
package com.lorbelia.dfu;

import android.app.Activity;
import android.util.Log;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService
{

    private static final String TAG = DfuService.class.getName();

    @Override
    protected Class<? extends Activity> getNotificationTarget()
    {
        return NotificationActivity.class;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }
}
