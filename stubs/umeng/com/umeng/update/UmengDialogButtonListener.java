// Stand-in for the Umeng SDK (com.umeng.update.UmengDialogButtonListener).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
