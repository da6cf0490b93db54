package com.lorbelia.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of DFU notification taps, returned by DfuService.getNotificationTarget.
 */
public class NotificationActivity extends Activity
{

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Finish right away, dropping the user into the activity at the top of the task stack
        finish();
    }
}
