/*
 * Declares three callbacks, two of them overloads that take a String or an int.
 */
package com.lorbelia;

public interface showToast{
    void ShowToastFromServer(String msg);
    void ShowToastFromServer(int i);
    void ShowDialogReceive();

}
