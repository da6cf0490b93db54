/*
 * Response holder that pairs a TagCode with the list of MessageListBean entries it carries.
 */
package com.lorbelia.databean;

import java.util.List;

public class MessageBean {
    /**
     * messageList : [{"contextTime":"2015-03-19 17:08:13","userId":1,"context":"先生之前一直是投诉人类\u2026","id":1,"userFlag":2},{"contextTime":"2015-03-14 18:58:24","userId":1,"context":"我又发了一次消息…","id":3,"userFlag":1},{"contextTime":"2015-03-14 18:52:52","userId":1,"context":"测试消息啊…","id":2,"userFlag":1}]
     * TagCode : 0
     */
    public List<MessageListBean> messageList;
    public String TagCode;
}
