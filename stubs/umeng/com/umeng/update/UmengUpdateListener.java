// Stand-in for the Umeng SDK (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 update available, 1 no update. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
