/*
 * Holds process-wide state as the Application subclass: a single-thread executor created in
 * onCreate, the logged-in user id and token, a cached message list, two badge views, an avatar
 * bitmap and several public flags. Other code reads and writes these fields and accessors
 * directly, so the values last as long as the process does.
 */
package com.lorbelia.app;

import android.app.Application;
import android.graphics.Bitmap;

import com.lorbelia.databean.MessageListBean;
import com.lorbelia.sortlist.MyDiaLog;
import com.lorbelia.tools.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {
	public MyDiaLog diaLog;
	/**
	 * Null until onCreate runs; after that the single-thread executor runs submitted tasks one at
	 * a time, in submission order.
	 */
	public ExecutorService mExecutorService=null;
	public List<MessageListBean> mList=new ArrayList<MessageListBean>();
	public boolean isLoad=true;
	public boolean isLoadingDate=false;//防止重复点击加载数据
	public boolean isChang;//绑定宠物后刷新宠物列表
	public boolean isBlueToohChang=false;//判断蓝牙连接的状态
	public Bitmap userPicBitmap;//用户头像
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化线程池
		mExecutorService = Executors.newSingleThreadExecutor();
		
	}
	private String userId;
	private String token;
	
	public String getLoginUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	//留言
	public void setMessageList(List<MessageListBean> mList_now){
		// Clears the old list before swapping references, so any holder of the previous list sees
		// it emptied. The new list is kept as given, and a null argument leaves mList null, which
		// this check tolerates on the next call.
		if(mList!=null&&mList.size()>0){
			mList.clear();
		}
		mList = mList_now;
	}
	public List<MessageListBean> getMessageList(){
		return mList;
	}
	/**
	 * 当终止此应用程序对象时调用此方法。 不保证调用此方法
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 安卓系统的低内存
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/**
	 * Both badge views stay null until their setters are called.
	 */
	private BadgeView    badgeView;
	public BadgeView getBadgeView(){
		return badgeView;
	}
	public void setBadgeView(BadgeView badgeView_now){
		this.badgeView = badgeView_now;
	}
	private BadgeView    badgeView2;
	public BadgeView getBadgeView2(){
		return badgeView2;
	}
	public void setBadgeView2(BadgeView badgeView_now){
		this.badgeView2 = badgeView_now;
	}
	
}
