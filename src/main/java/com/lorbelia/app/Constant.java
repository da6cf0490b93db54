/*
 * Gathers the app's shared static constants: server endpoint strings, numeric interface codes,
 * phone-side and server-side result codes, SharedPreferences keys, database and message-table
 * names, and pet keys. It also has one helper that picks a cache directory. Callers read the
 * values directly as Constant fields.
 */
package com.lorbelia.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constant {
	/**
	 * 获取头像缓存路径
	 */
	public static File getImgSaveDir(Context mContext){
		// Uses the app-specific external cache when external storage is mounted, otherwise the
		// internal cache. getExternalCacheDir can still return null, and in that case this method
		// returns null too.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return mContext.getExternalCacheDir();
		} else {
			return mContext.getCacheDir();
		}
	}
	//主要URL
	public static final String URL = "http://api.example:8089/entrance.action?parameter=";
	public static final String URLAddImg = "http://api.example:8089/upload.action";
	//默认
	public static final int DEFLAUT = 0;
	public static final String None = "";
	public static final String IsNull = "0";
	/**
	 * 接口Code
     */
	//注册
	public static final int Regster = 2;
	/**
	 * Interface codes count up from 40000001. Values 40000007 and 40000012 are absent here, so any
	 * new code must not reuse a listed value.
	 */
	public static final int FuncLogin = 40000001;
	public static final int FuncReg = 40000002;
	public static final int FuncUserUpdata = 40000003;
	public static final int FuncGetUsetInfo = 40000004;
	public static final int FuncGetType = 40000005;
	public static final int FuncAddPet = 40000006;
	public static final int FuncPetUpdata = 40000008;
	public static final int FuncDelPet = 40000009;
	public static final int FuncPetList = 40000010;
	public static final int FuncAddData = 40000011;//运动数据上传
	public static final int FuncAddSleepData = 40000013;//睡眠数据上传
	public static final int FuncGetSkeepData = 40000014;
	public static final int FuncKefuMsg = 40000015;
	public static final int FuncKefuMsgList = 40000016;
	public static final int FuncNewPwd = 40000017;
	public static final int FuncGetDayData = 40000018;//获取服务器的天步数的详细数据
	public static final int FuncGetDayDataCombination = 40000019;//获取服务器的天步数的综合数据--一个整体值
	public static final int FuncGetDaySleepDataCombination = 40000020;//获取服务器的天睡眠的综合数据--一个整体值
	public static final int FuncGetCodeFromUsername = 40000021;//根据手机或邮箱重设密码获取验证码
	public static final int FuncGetResetpassword = 40000022;//根据上面返回的Code获取信息
	public static final int FuncGeteFirmwareUpgrade = 40000023;//硬件更新
	//手机code
	public static final int CodeSuccess = 0;
	public static final int CodePhoneEmpty = 1020001;
	public static final int CodePwdEmpty = 1020002;
	public static final int CodeVercodeErr = 1020003;
	public static final int CodePhoneExist = 1020103;//手机号已注册
	//服务器返回Code
	public static final int CodeDataEmpty = 1010001;
	public static final int CodeLoginFailed = 1010002;
	public static final int CodeUserNotExist = 1030001;
	public static final int CodeTypeNotExist = 1030002;
	public static final int CodePetNotExist = 1030003;
	public static final int CodeParameterError = 1030004;
	public static final int CodeemileNotExist = 1030005;
	public static final int CodeValidationfailure = 1030006;//邮箱修改模块使用，邮箱验证被拒绝
	/**
	 * SharedPre 常量
	 */
	public static final String USERID = "userid";
	public static final String TOKEN = "tocket";
	public static final String NickName = "nickNAme";
	public static final String USERNAME = "username_login";
	public static final String PASSWORD = "password_login";
	public static final String UserPic = "userPic";//用图片网址
	public static final String Sex = "sex";
	public static final String BINDSTATUS = "status";//是否有绑定宠物
	public static final String Addr = "Address";
	public static final String DEVADDRESS = "dev";//绑定设备的的蓝牙地址
	public static final String BATTERY_LEVEL = "battery";//手环电量
	public static final String BLEDEVSFIRMWARE_REVISON = "firmware_revison";//硬件版本
	public static final String BLEDEVSOFT_REVISON = "soft_revison";//软件版本
	public static final String ISREADMSG = "revice_a_msg";//是否有一条新消息
	public static final String isAntiloss = "isAntiloss";
	/**
	 * 数据库
	 */
	public static final String DB_NAME = "zhuzhucom.db";
	
	public static final String MESSAGE_ID = "message_id";
	public static final String MESSAGE_TABLE_NAME = "messagetablename";
	public static final String MESSAGE_CONTEXT = "messageContext";
	public static final String MESSAGE_TIME = "messagetime";
	public static final String MESSAGE_USERID = "messageuserid";
	public static final String MESSAGE_USERFlag = "messageuserflag";
	/**
	 * 宠物相关
	 */
	public static final String PET_ID= "pet_id";
	public static final String PET_NAME = "pet_name";
	public static final String PET_IMAGE_URL = "pet_image_url";
	/**
	 * 默认值
	 */
	public static final String DefaultUserPic = "";//默认头像
	
}
