package com.lorbelia;

import com.lorbelia.activity.UartService;

/**
 * Returns the UartService for the device at the given Bluetooth address, or null.
 */
public interface getServiceForActivity{
    UartService getService(String address);
}
