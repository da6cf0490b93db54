package com.lorbelia;

/**
 * Starts the DFU service for the device at the given Bluetooth address.
 */
public interface StartDfu{
    void StartDfuService(String address);
}
