package com.lorbelia;

import com.lorbelia.activity.UartService;

/**
 * Returns the UartService that matches the given mblue string.
 */
public interface getServiceForActivity{
    UartService getService(String mblue);
}
