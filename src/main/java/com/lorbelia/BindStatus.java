/*
 * Declares a single no-argument callback, disConnect, for implementing classes to supply.
 */
package com.lorbelia;

public interface BindStatus{
    void disConnect();
}
