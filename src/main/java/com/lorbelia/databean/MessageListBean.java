/*
 * One message with its time text, body, flag and ids; the constructor takes them in the order
 * time, context, flag, id, userId.
 */
package com.lorbelia.databean;

public class MessageListBean {
	public String contextTime;
	public String context;
	public int userFlag;
	public int id;
	public int userId;
	
	public MessageListBean(String contextTime, String context, int userFlag, int id, int userId){
		this.contextTime = contextTime;
		this.context = context;
		this.userFlag = userFlag;
		this.id = id;
		this.userId = userId;
	}
	public int getId() {
		return id;
	}
	public int getUserId() {
		return userId;
	}
	public String getContextTime() {
		// Drops the first ten characters, so a value shaped "yyyy-MM-dd HH:mm:ss" returns "
		// HH:mm:ss" with a leading space. A shorter string throws StringIndexOutOfBoundsException.
		return contextTime.substring(10);
	}
	public int getUserFlag() {
		return userFlag;
	}
	public String getContext() {
		return context;
	}
	@Override
	public String toString() {
		return "contextTime=" + contextTime + " context=" + context;
	}
}
