/*
 * A progress dialog that downloads a URL to a file path and shows the percentage done. The
 * download starts on a new thread as soon as the views exist. The thread writes the body in
 * 1024-byte chunks, pausing 200 ms before each, and posts the running byte count to mHandler as
 * message 1. On the main thread, mHandler updates the bar and text and calls OnLoadIngEnd when the
 * count reaches the content length. Message 2 shows a toast and closes the dialog. dismiss clears
 * isLoad, so any later chunks are read but not written, and drops the handler so the thread stops
 * posting.
 */
package com.lorbelia.sortlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class LoadTextProDialog extends Dialog {
     
	private ProgressBar mProgressBar;
	private TextView mTextView;

	private String mUrl;
	private boolean isend;
	private Context mContext;
    private onLoadingListener mListener;

	private int mLength;
	private String mPath;
	private int contentLength;
	FileOutputStream fos;
	InputStream inputStream;
	TimerTask task;
	Timer time;
    private Handler mHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
				int contentLength2 = (Integer) msg.obj;
			    mProgressBar.setMax(contentLength);
			    mProgressBar.setProgress(contentLength2);
			    // Integer percentage: with contentLength 2048 and 1024 bytes received, this shows
			    // 50/100.
			    mTextView.setText(contentLength2*100/contentLength+"/100");
			    if(contentLength2==contentLength || contentLength2 > contentLength){
			    	isend=true;
			    	mTextView.setText("100/100");
			    	mListener.OnLoadIngEnd();
			    }
				break;
			case 2:
				// The download failed: the dialog closes and says so.
				Toast.makeText(getContext(), R.string.dfu_fail, Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			}
    	}
    };
	private boolean isLoad=true;

	public LoadTextProDialog(Context context, int theme) {
		// The theme argument is not applied; R.style.progress_dialog is used instead.
		super(context, R.style.progress_dialog);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing isLoad after the window closes makes the download thread stop writing chunks.
		isLoad=false;
		if(mHandler!=null){
		mHandler.removeCallbacksAndMessages(null);
		// The download thread checks mHandler for null before posting, so nulling it here stops
		// all further progress and failure messages.
		mHandler=null;
		}
	}
	
	public LoadTextProDialog(Context context, String string,String path) {
		this(context, 0);
		this.mContext=context;
		this.mPath=path;
		this.mUrl=string;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loadtext_prodialog);
		initView();
	}

	private void initView() {
		this.mProgressBar=(ProgressBar) this.findViewById(R.id.progressBar2);
		this.mTextView=(TextView)this.findViewById(R.id.textView8);
		// The download starts as soon as the views exist, so mUrl and mPath must already be set by
		// the constructor.
		LoadingService(mUrl);
	}
    
	
	public void LoadingService(final String url){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		try {
			time = new Timer();
			URL http=new URL(url);
			HttpURLConnection mHttp=(HttpURLConnection) http.openConnection();
			mHttp.setRequestMethod("GET");
			// Only the read gets a 5000 ms timeout, and only status 200 writes anything; any other
			// status fails the download.
			mHttp.setReadTimeout(5000);
			if(mHttp.getResponseCode()==200){
     	      inputStream = mHttp.getInputStream();
			   contentLength = mHttp.getContentLength();
			  // FileOutputStream truncates any existing file at mPath before writing.
			  fos = new FileOutputStream(mPath);
			   byte[] b = new byte[1024];
			   int x=0;
			   while ((x=inputStream.read(b))!=-1) {
				 if(isLoad){
					// Pausing 200 ms per 1024-byte chunk limits the rate to about 5 KB per second.
					Thread.sleep(200);
				   fos.write(b, 0, x);
				    mLength+=x;
				     // Progress is posted only while the end has not been reached and the length
				     // is known.
				     if(!isend && mHandler!=null && contentLength>0)
				      Message.obtain(mHandler, 1, mLength).sendToTarget();
				 }
			   }
			   // Without a length (-1) or with 0 the file ends where the stream ends.
			   if(contentLength<=0 && mLength>0){
				   contentLength=mLength;
				   if(mHandler!=null)
				      Message.obtain(mHandler, 1, mLength).sendToTarget();
			   }
			}else{
				throw new IOException("HTTP " + mHttp.getResponseCode());
			}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				new File(mPath).delete();
				if(mHandler!=null)
				 Message.obtain(mHandler, 2).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				new File(mPath).delete();
				if(mHandler!=null)
				 Message.obtain(mHandler, 2).sendToTarget();
			}finally{
				   // Both streams are closed whether the download finished or failed; a failure
				   // removes the partial file and closes the dialog.
				   if(fos!=null){
				    try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				   }
				   if(inputStream!=null){
				    try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				   }
			}
			}

		}).start();
	}

	/**
	 * Must be set before the download ends, because the handler calls OnLoadIngEnd without a null
	 * check.
	 */
	public void setOnLoadingListener(onLoadingListener Listener){
		  this.mListener=Listener;
	}
 public interface onLoadingListener{
	  void  OnLoadIngEnd();
	}
}
