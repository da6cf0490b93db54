/*
 * Turns the firmware-update extras of the launching intent, plus a chosen Bluetooth device, into a
 * start request for DfuService from the Nordic DFU library. onCreate closes the activity when the
 * intent has no file path extra. onDeviceSelected copies the device address, display name, file
 * type, file path, optional init file path and keep-bond flag into a service intent. It then
 * starts the service and finishes, so the update runs in the service and not in this activity.
 */
package com.lorbelia.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuInitiatorActivity extends AppCompatActivity
{


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // finish() does not return early, but onCreate has nothing after it, so the activity just
        // closes without a layout.
        if (!intent.hasExtra(DfuBaseService.EXTRA_FILE_PATH)) finish();

    }

    public void onDeviceSelected(final BluetoothDevice device, final String name)
    {
        final Intent intent = getIntent();

        final String userFriendlyName = intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME);
        final String filePath = intent.getStringExtra(DfuBaseService.EXTRA_FILE_PATH);


        final String initFilePath = intent.getStringExtra(DfuBaseService.EXTRA_INIT_FILE_PATH);

        final String address = device.getAddress();
        // A name passed in the intent takes precedence over the scanned name
        final String fixedName = userFriendlyName == null ? name : userFriendlyName;

        // A missing file type defaults to TYPE_AUTO, and a missing keep-bond flag defaults to
        // false.
        final int fileType = intent.getIntExtra(DfuBaseService.EXTRA_FILE_TYPE,
                DfuBaseService.TYPE_AUTO);
        final boolean keepBond = intent.getBooleanExtra(DfuBaseService.EXTRA_KEEP_BOND, false);

        final Intent service = new Intent(this, DfuService.class);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address);
        service.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, fixedName);
        service.putExtra(DfuBaseService.EXTRA_FILE_TYPE, fileType);
        service.putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath);
        // The init file path is forwarded only when the launching intent carries it; otherwise the
        // service intent has no such extra at all.
        if (intent.hasExtra(DfuBaseService.EXTRA_INIT_FILE_PATH))
        {
            service.putExtra(DfuBaseService.EXTRA_INIT_FILE_PATH, initFilePath);
        }
        service.putExtra(DfuBaseService.EXTRA_KEEP_BOND, keepBond);
        startService(service);


        // The activity closes right after starting the service; the update goes on in DfuService.
        finish();
    }
}
