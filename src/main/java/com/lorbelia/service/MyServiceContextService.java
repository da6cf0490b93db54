/*
 * Polls a server for a message list on a background thread and hands new messages to one
 * registered listener. onCreate starts MyRunnable, which sleeps 2 s and calls getDate on each
 * pass; a response is parsed with Gson into a MessageBean and, when its tag code is "0", compared
 * with app.mList. A client bound through MyBinder can set the listener, which receives new lists
 * and every change of the error state. The loop ends once isError is set, by a failed request or
 * by an interrupt from onDestroy.
 */
package com.lorbelia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.MessageBean;
import com.lorbelia.databean.MessageListBean;
import com.lorbelia.tools.Utils.HttpUtils;
import com.lorbelia.tools.Utils.SpUtils;

import java.util.List;

import org.json.JSONObject;

public class MyServiceContextService extends Service{

    private MyBinder binder = new MyBinder();
    private Gson gson;
    private HttpUtils mHttpUtils;
    private  App app;
    private Thread mThread;
    private OnDateChangerListener mListener;
    /**
     * When false, the loop makes one pass that only sets it back to true and fetches nothing;
     * polling then goes on.
     */
    private boolean isload = true;
    /**
     * The polling loop exits once it sees this true, and mThread is created only in onCreate.
     */
    private boolean isError = false;
    private int errorSize;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
         gson = new Gson();
        app = (App) getApplication();
        mHttpUtils = HttpUtils.getHttpUtils(this,app).setContext(this);
        mThread= new Thread(new MyRunnable());
        mThread.start();
    }

    /**
     * Builds the request from FuncTag and the stored token and user id. Success goes to
     * testTagcode; failure sets isError, which ends the poll loop, and reports it. gson and
     * mHttpUtils are created first if missing.
     */
    public void getDate(){
        if (gson == null) {
            gson = new Gson();
        }
        if(mHttpUtils == null){
            mHttpUtils = HttpUtils.getHttpUtils(this, app==null?(App)getApplication():app);
        }
        String Userid = SpUtils.getString(this, "userid");
        String token = SpUtils.getString(this, "tocket");
        JSONObject json = new JSONObject();

        try {
            json.put("FuncTag", Constant.FuncKefuMsgList);
            json.put("token", token);
            json.put("userId", Userid);

            mHttpUtils.getSystemContext(json, new Response.Listener() {
                @Override
                public void onResponse(Object o) {
                    // The response is cast to JSONObject and reparsed by Gson from its string
                    // form.
                    JSONObject mjson = (JSONObject) o;

                    MessageBean mMessageBean  = gson.fromJson(String.valueOf(mjson),MessageBean.class);
                    testTagcode(mMessageBean);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isload= false;
                    isError = true;
                    if(mListener != null){
                            mListener.onErrorChanger(isError);
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any parsed response counts as success and clears the error state for the listener, even when
     * TagCode is not "0"; a non-zero tag only sets isload false.
     */
    private void testTagcode(MessageBean messageList){
        isError = false;
        if(mListener!= null){
            mListener.onErrorChanger(isError);
        }

        if(messageList.TagCode.equals("0")){
            updateDateToActivity(messageList.messageList);
        }else {
            isload = false;
        }
    }


    /**
     * Acts only when app.mList already holds a list; while it is null nothing is delivered and it
     * is not set here. If the last known context is "b", a new list starting with "b" changes
     * nothing, while one starting with "c" goes to the listener and becomes app.mList.
     */
    private void updateDateToActivity(List<MessageListBean> messageList){


        if (app.mList != null && hasNewMessage(messageList,app.mList)) {
            if(mListener!=null){
                mListener.OnDateChanger(messageList);
            }
            app.mList = messageList;
        }

    }

    // Returns true when the first new message differs from the last known one
    public boolean hasNewMessage(List<MessageListBean> newList, List<MessageListBean> oldList){

        // A null or empty list on either side counts as nothing new.
        if(newList == null || oldList == null || newList.size()==0 || oldList.size()==0 ){
            return false;
        }
        if(!newList.get(0).getContext().equals(oldList.get(oldList.size()-1).getContext())){
            return true;
        }

        return false;
    }

    /**
     * Only one listener is kept; a new call replaces it, and null turns the callbacks off.
     */
    public void setOnDateChangerListener(OnDateChangerListener listener){
        mListener = listener;
    }

    /**
     * Gives a bound client this service instance so it can register its listener.
     */
    public class MyBinder extends Binder{
        public MyServiceContextService getService(){
            return  MyServiceContextService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mThread != null){
            // The interrupt makes the loop's current or next sleep throw InterruptedException,
            // which ends polling and reports an error.
            mThread.interrupt();
            mThread = null;
        }
    }

    public interface OnDateChangerListener{
        void OnDateChanger(List<MessageListBean> messageList);
        void onErrorChanger(boolean isError);
    }

    public class MyRunnable implements Runnable{

        @Override
        public void run() {
            try {
                while(!isError) {
                    if(isload) {
                        Thread.sleep(2000);
                        getDate();
                    }else {
                        isload = true;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                isError = true;
                if(mListener != null){
                    mListener.onErrorChanger(isError);
                }

            }
        }
    }
}
