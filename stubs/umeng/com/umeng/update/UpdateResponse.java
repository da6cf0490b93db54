// Stand-in for the Umeng SDK (com.umeng.update.UpdateResponse): the update info, opaque to callers.
package com.umeng.update;

public class UpdateResponse {
}
