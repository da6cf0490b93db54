package com.lorbelia.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbelia.R;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Sends the firmware file "path" to the device "device" through DfuService and shows the progress in
 * a dialog window, so the caller underneath stays started. When the service reports an end the result
 * is RESULT_OK with the int extra "dfu": 1 once the update completed, 0 otherwise.
 */
public class DfuActivity extends Activity
{
    private ProgressBar mProgressBar;
    private TextView mPercent;

    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter()
    {
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                      int currentPart, int partsTotal)
        {
            mProgressBar.setProgress(percent);
            mPercent.setText(percent + "%");
        }

        @Override
        public void onDfuCompleted(String deviceAddress)
        {
            finishWith(1);
        }

        @Override
        public void onDfuAborted(String deviceAddress)
        {
            finishWith(0);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message)
        {
            finishWith(0);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        mProgressBar = (ProgressBar) findViewById(R.id.dfu_progress);
        mPercent = (TextView) findViewById(R.id.dfu_percent);
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
        final Intent intent = getIntent();
        // The file is downloaded as a plain application image (text.bin), not a ZIP package.
        new DfuServiceInitiator(intent.getStringExtra("device"))
                .setKeepBond(false)
                .setBinOrHex(DfuBaseService.TYPE_APPLICATION, intent.getStringExtra("path"))
                .start(this, DfuService.class);
    }

    private void finishWith(int dfu)
    {
        setResult(RESULT_OK, new Intent().putExtra("dfu", dfu));
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }
}
