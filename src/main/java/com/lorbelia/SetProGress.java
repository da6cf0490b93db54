/*
 * Declares a single callback that receives an integer progress value from its caller.
 */
package com.lorbelia;

public interface SetProGress{
    void setProgress(int progress);
}
