package com.lorbelia;

/**
 * Starts the DFU service with the file found at path.
 */
public interface StartDfu{
    void StartDfuService(String path);
}
