/*
 * Lazily created singleton over DataBaseHelper that saves MessageListBean rows into the message
 * table and reads back the newest ten. The constructor makes sure the database exists before any
 * read or write. Each method opens the database, does its work, then closes it.
 */
package com.lorbelia.databean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorbelia.app.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageDataHelpler {
	private Context mContext;
	private DataBaseHelper mDbHelper;
	
	/**
	 * Any IOException from createDataBase becomes an Error, so the first getInstance call throws
	 * instead of returning a helper.
	 */
	private MessageDataHelpler(Context context){
		this.mContext = context;
		mDbHelper = DataBaseHelper.getInstance(mContext);
		try {
            mDbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Error("UnableToCreateDatabase");
        }
	}
	private static MessageDataHelpler message=null;
	
	/**
	 * Only the context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public static MessageDataHelpler getInstance(Context context){
		if(message==null){
			synchronized (MessageDataHelpler.class) {
				if(message==null) message = new MessageDataHelpler(context);
			}
		}
		return message;
	}
	
	public void addMessageToDataBase(MessageListBean mbl){
		SQLiteDatabase sql = mDbHelper.getWritableDatabase();
		if(sql.isOpen()){
			ContentValues cont = new ContentValues();
			cont.put(Constant.MESSAGE_CONTEXT, mbl.context);
			cont.put(Constant.MESSAGE_ID, mbl.id);
			cont.put(Constant.MESSAGE_TIME, mbl.contextTime);
			cont.put(Constant.MESSAGE_USERFlag, mbl.userFlag);
			cont.put(Constant.MESSAGE_USERID, mbl.userId);
			sql.insert(Constant.MESSAGE_TABLE_NAME, null, cont);
		}
		// Closes after every insert, so each call reopens the database.
		sql.close();
	}
	public List<MessageListBean> questMessageToDataBase(){
		SQLiteDatabase sql = mDbHelper.getReadableDatabase();
		List<MessageListBean> mList=null;
		if(sql.isOpen()){
			mList = new ArrayList<MessageListBean>();
			// 最新的10条留言
			Cursor c = sql.query(Constant.MESSAGE_TABLE_NAME, null, null, null, null, null, "_id DESC", "0,10");
			try {
				while(c.moveToNext()){
					// Reads by position, expecting column 0 to be _id and columns 1 to 5 to hold
					// context, id, time, flag and userid. A null or non-numeric flag, id or userid
					// makes Integer.parseInt throw NumberFormatException.
					String context = c.getString(1);
					String id = c.getString(2);
					String time = c.getString(3);
					String flag = c.getString(4);
					String userid = c.getString(5);
					MessageListBean mbl = new MessageListBean(time, context, Integer.parseInt(flag), Integer.parseInt(id), Integer.parseInt(userid));
					mList.add(mbl);
				}
			} finally {
				c.close();
			}
		}
		sql.close();
		// Null when the database was not open; otherwise a list of at most ten, which is empty
		// when the table is empty.
		return mList;
	}
	
}
