/*
 * Plain data holder for one system message: its title, body text, time string and read flag, which
 * SysMsgAdapter reads to fill a row.
 */
package com.lorbelia.adapter;

public class SystemMsg {
    private String SysMsg_title;
    private String SysMsg_value;
    /**
     * Shown as-is in the row's time field; no date parsing is done.
     */
    private String SysMsg_time;
    private boolean SysMsg_isRead;

    /**
     * The no-arg constructor leaves the strings null and the read flag false until the setters are
     * called.
     */
    public SystemMsg() {

    }

    public SystemMsg(String SysMsg_title, String SysMsg_value, String
            SysMsg_time, boolean SysMsg_isRead) {
        this.SysMsg_title = SysMsg_title;
        this.SysMsg_value = SysMsg_value;
        this.SysMsg_time = SysMsg_time;
        this.SysMsg_isRead = SysMsg_isRead;


    }

    public String getSysMsg_title() {
        return SysMsg_title;
    }

    public void setSysMsg_title(String sysMsg_title) {
        SysMsg_title = sysMsg_title;
    }

    public String getSysMsg_value() {
        return SysMsg_value;
    }

    public void setSysMsg_value(String sysMsg_value) {
        SysMsg_value = sysMsg_value;
    }

    public String getSysMsg_time() {
        return SysMsg_time;
    }

    public void setSysMsg_time(String sysMsg_time) {
        SysMsg_time = sysMsg_time;
    }

    public boolean isSysMsg_isRead() {
        return SysMsg_isRead;
    }

    public void setSysMsg_isRead(boolean sysMsg_isRead) {
        SysMsg_isRead = sysMsg_isRead;
    }
}
