/*
 * Constant codes shared by the protocol classes. The int codes from 0xA1 upward name operations,
 * and Ble_Protocol.getDataForKey switches on them to pick a key value length. The byte CMD values
 * match the type of setpacket's command_id, and the KEY_CMD values match setKey's key_key. Key
 * numbers restart at 0x1 in every group, so a key number only identifies something together with
 * its command group.
 */
package com.lorbelia.tools.Protocol;

public class DefaultData {

    /*----------------------------------------------------------------------------------*/
    public static final int SETTING_TIME = 0xA1;


    /*----------------------------------------------------------------------------------*/
    public static final int BIND_REQUEST = 0xA2;

    /**
     * BIND_REQUEST and BIND_LOGINREQUEST share one case in getDataForKey, both padding to 32
     * bytes.
     */
    public static final int BIND_LOGINREQUEST = 0xA3;

    /*----------------------------------------------------------------------------------*/
    public static final int SPORTDATA_SPORTDATABACK = 0xA4;

    /**
     * 0xA4 through 0xA8 and LOG_OFF have no case in getDataForKey, so values sent under them keep
     * their own length.
     */
    public static final int SPORTDATA_SLEEPDATABACK = 0xA5;

    public static final int SPORTDATA_DATASYNCHRONOUS = 0xA6;

    public static final int SYNCHRONOUS_HISTORYDATASTART = 0xA7;

    public static final int SPORTDATA_SYNCHRONOUS_HISTORYDATAEND = 0xA8;

    /**
     * getDataForKey pads values under this code to 12 bytes, the size setTotal_Data_Today
     * produces.
     */
    public static final int SPORTDATA_SYNCHRONOUS_DAY = 0xA9;

    /**
     * Numbered 0xB0, right after 0xA9; no 0xAA code exists. getDataForKey pads its values to 10
     * bytes.
     */
    public static final int SPORTDATA_SYNCHRONOUS_LASTSPORT = 0xB0;

    /*----------------------------------------------------------------------------------*/
    public static final int LOG_OFF = 0xB1;
    /*----------------------------------------------------------------------------------*/
    public static final byte VERSION = 0;

    /**
     * Command numbers run 1 to 10 with no gaps. VERSION 0 matches the zero version setpacket
     * writes into both headers.
     */
    public static final byte CMD_UPDATA = 1;

    public static final byte CMD_SETTING = 2;
    public static final byte CMD_BIND = 3;

    public static final byte CMD_TIP = 4;

    public static final byte CMD_SPORTDATA = 5;

    public static final byte CMD_FACTORYTEST = 6;

    public static final byte CMD_CONTROL = 7;

    public static final byte CMD_DUMPSTACK = 8;

    public static final byte CMD_FLASH = 9;

    public static final byte CMD_LOG = 10;

    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_LOG_ON = 0x1;
    /**
     * Log keys run 0x1 to 0x3.
     */
    public static final byte KEY_CMD_LOG_OFF = 0x2;
    public static final byte KEY_CMD_LOG_SEND = 0x3;


    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_DUMPSTACK_GETASSERTLOCATION = 0x1;

    /**
     * Dumpstack keys run 0x1 to 0x4.
     */
    public static final byte KEY_CMD_DUMPSTACK_ASSERTBACKTOPHONE = 0x2;

    public static final byte KEY_CMD_DUMPSTACK_REQUESTASSERTSTACK = 0x3;

    public static final byte KEY_CMD_DUMPSTACK_ASSERTSTACKBACKTOPHONE = 0x4;


    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_CONTROL_PHOTOGRAPH = 0x1;

    public static final byte KEY_CMD_CONTROL_CLICK = 0x2;

    public static final byte KEY_CMD_CONTROL_DOUBLECLICK = 0x3;

    /**
     * 0x11 stands apart from the 0x1-0x3 run of the other control keys.
     */
    public static final byte KEY_CMD_CONTROL_CAMERAAPPSTATUSREQUEST = 0x11;

    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_BIND_REQUEST = 0x1;

    /**
     * Bind keys run 0x1 to 0x7 without gaps.
     */
    public static final byte KEY_CMD_BIND_BACK = 0x2;

    public static final byte KEY_CMD_BIND_LOGINREQUEST = 0x3;

    public static final byte KEY_CMD_BIND_LOGINBACK = 0x4;

    public static final byte KEY_CMD_BIND_REMOVEBIND = 0x5;

    public static final byte KEY_CMD_BIND_SUPERBIND = 0x6;

    public static final byte KEY_CMD_BIND_SUPERBINDBACK = 0x7;







    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_FACTORYTEST_ECHOREQUEST = 0x1;

    public static final byte KEY_CMD_FACTORYTEST_ECHOREQUESTBACK = 0x2;

    public static final byte KEY_CMD_FACTORYTEST_CHARGEREQUEST = 0x3;

    public static final byte KEY_CMD_FACTORYTEST_CHARGEREQUESTBACK = 0x4;

    public static final byte KEY_CMD_FACTORYTEST_LEDON = 0x5;

    public static final byte KEY_CMD_FACTORYTEST_MOTORON = 0x6;

    public static final byte KEY_CMD_FACTORYTEST_WRITESN = 0x7;

    public static final byte KEY_CMD_FACTORYTEST_READSN = 0x8;

    public static final byte KEY_CMD_FACTORYTEST_SNBACK = 0x9;

    public static final byte KEY_CMD_FACTORYTEST_WRITE_TESTFLAG = 0xa;

    public static final byte KEY_CMD_FACTORYTEST_READ_TESTFLAG = 0xb;

    public static final byte KEY_CMD_FACTORYTEST_TESTFLAGBACK = 0xc;

    public static final byte KEY_CMD_FACTORYTEST_SENSORREQUEST = 0xd;

    public static final byte KEY_CMD_FACTORYTEST_SENSORBACK = 0xe;

    /**
     * Factory-test numbers jump from 0xe to 0x10; no 0xf is defined.
     */
    public static final byte KEY_CMD_FACTORYTEST_INTESTMOD = 0x10;

    public static final byte KEY_CMD_FACTORYTEST_OUTTESTMOD = 0x11;

    public static final byte KEY_CMD_FACTORYTEST_YANSHI1 = 0x12;

    public static final byte KEY_CMD_FACTORYTEST_YANSHI2 = 0x13;

    public static final byte KEY_CMD_FACTORYTEST_YANSHISTOP = 0x14;

    /**
     * 0x31 and 0x32 are declared before KEYTEST 0x21, so declaration order is not numeric order in
     * this group.
     */
    public static final byte KEY_CMD_FACTORYTEST_MOTORAGETEST = 0x31;

    public static final byte KEY_CMD_FACTORYTEST_LEDAGETEST = 0x32;

    public static final byte KEY_CMD_FACTORYTEST_KEYTEST = 0x21;

    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_SPORTDATA_REQUESTDATA = 0x1;

    /**
     * Sport-data keys run 0x1 to 0x0a without gaps.
     */
    public static final byte KEY_CMD_SPORTDATA_SPORTDATABACK = 0x2;

    public static final byte KEY_CMD_SPORTDATA_SLEEPDATABACK = 0x3;

    public static final byte KEY_CMD_SPORTDATA_MORE_FLAG = 0x4;

    public static final byte KEY_CMD_SPORTDATA_SLEEP_SETTINGDATABACK = 0x5;

    public static final byte KEY_CMD_SPORTDATA_DATASYNCHRONOUS = 0x06;

    public static final byte KEY_CMD_SPORTDATA_SYNCHRONOUS_HISTORYDATASTART = 0x07;

    public static final byte KEY_CMD_SPORTDATA_SYNCHRONOUS_HISTORYDATAEND = 0x08;

    public static final byte KEY_CMD_SPORTDATA_SYNCHRONOUS_DAY = 0x09;

    public static final byte KEY_CMD_SPORTDATA_SYNCHRONOUS_LASTSPORT = 0x0a;

    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_TIP_COMETOPHONE = 0x1;

    public static final byte KEY_CMD_TIP_COMETOPHONEON = 0x2;

    public static final byte KEY_CMD_TIP_COMETOPHONEOFF = 0x3;



    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_SETTING_TIME = 0x1;

    public static final byte KEY_CMD_SETTING_CLOCK = 0x2;

    public static final byte KEY_CMD_SETTING_GETCLOCKLIST = 0x3;

    public static final byte KEY_CMD_SETTING_GETCLOCKBACK = 0x4;

    public static final byte KEY_CMD_SETTING_STEPCOUNTER = 0x5;

    /**
     * Setting keys fall in three ranges: 0x1-0x5, 0x10 and 0x20-0x25. ANTILOST 0x20 is declared
     * before USERPROFILE 0x10.
     */
    public static final byte KEY_CMD_SETTING_ANTILOST = 0x20;

    public static final byte KEY_CMD_SETTING_USERPROFILE = 0x10;

    public static final byte KEY_CMD_SETTING_SEDENTARINESS_TIP = 0x21;

    public static final byte KEY_CMD_SETTING_LEFT_RIGHTHAND = 0x22;

    public static final byte KEY_CMD_SETTING_PHONEOS = 0x23;

    public static final byte KEY_CMD_SETTING_COMETOPHONELIST = 0x24;

    public static final byte KEY_CMD_SETTING_COMETOPHONE_0N_OFF = 0x25;

    /*----------------------------------------------------------------------------------*/
    public static final byte KEY_CMD_UPDATA_REQUEST = 0x1;

    /**
     * The update group has only a request and a reply key.
     */
    public static final byte KEY_CMD_UPDATA_BACK = 0x2;
}
