package com.lorbelia.tools.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.sortlist.MyDiaLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Locale;

/**
 * Server requests: a Volley GET of Constant.URL followed by the URL-encoded JSON, answered by one
 * JSON object, delivered on the main thread. App.diaLog is the loading dialog of the last Activity
 * an instance was given.
 */
public class HttpUtils {
	public static RequestQueue mRequestQueue;
	private App app;
	private Context dialogOwner;
	private OnDataLoadFaiterListener mListener;

	/** Told when a getSystemContext request fails. */
	public interface OnDataLoadFaiterListener {
		void OnDataLoadFaiter();
	}

	/** Each caller gets its own instance, so its failure listener and dialog stay its own; the queue is shared. */
	public static HttpUtils getHttpUtils(Context context, App app) {
		HttpUtils httpUtils = new HttpUtils(context);
		httpUtils.app = app;
		return httpUtils.setContext(context);
	}

	public HttpUtils(Context context) {
		synchronized (HttpUtils.class) {
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
			}
		}
	}

	/**
	 * An Activity on the main thread gets its own dialog in App.diaLog, already created so that
	 * callers can dismiss it before it was shown. Services and other threads keep the current one.
	 */
	public HttpUtils setContext(Context context) {
		if (context instanceof Activity && context != dialogOwner && Looper.myLooper() == Looper.getMainLooper()) {
			MyDiaLog dialog = new MyDiaLog(context);
			dialog.create();
			app.diaLog = dialog;
			dialogOwner = context;
		}
		return this;
	}

	public void setOnDateLoadListener(OnDataLoadFaiterListener listener) {
		mListener = listener;
	}

	/** Shows App.diaLog, which the caller dismisses; main thread only. */
	public void getHttpData(JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		getData(json, listener, errorListener, true);
	}

	public void getData(JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean showDialog) {
		// A dialog whose Activity is finishing can no longer be shown.
		if (showDialog && app.diaLog != null && !((Activity) dialogOwner).isFinishing()) {
			app.diaLog.show();
		}
		send(json, listener, errorListener);
	}

	/** No dialog, so any thread may call it. */
	public void getSystemContext(JSONObject json, Response.Listener<? super JSONObject> listener, final Response.ErrorListener errorListener) {
		send(json, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				errorListener.onErrorResponse(volleyError);
				if (mListener != null) {
					mListener.OnDataLoadFaiter();
				}
			}
		});
	}

	public void sendTextToService(JSONObject json, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		send(json, listener, errorListener);
	}

	public void getHttpImg(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
		mRequestQueue.add(new ImageRequest(url, listener, 0, 0, Bitmap.Config.ARGB_8888, errorListener));
	}

	/** The categories under categoryId ("" or null: the top level, dog then cat), named in the phone's language. */
	public void getPetTypeData(String categoryId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		JSONObject json = new JSONObject();
		try {
			json.put("FuncTag", Constant.FuncGetType);
			json.put("superId", TextUtils.isEmpty(categoryId) ? "0" : categoryId);
			json.put("languageType", Locale.getDefault().getLanguage().endsWith("zh") ? 1 : 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(json, listener, errorListener);
	}

	/**
	 * A pet's step and calorie sums, newest first: type 1 = 7 days, 2 = 10 spans of 3 days, 3 = 12
	 * months. Shows App.diaLog. The server does the date arithmetic; ParseException is declared
	 * because the callers catch it.
	 */
	public void getMoveDaySportDateFromService(String petId, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws ParseException {
		JSONObject json = new JSONObject();
		try {
			json.put("FuncTag", Constant.FuncGetDayDataCombination);
			json.put("userId", SpUtils.getString(app, "userid"));
			json.put("token", SpUtils.getString(app, "tocket"));
			json.put("petId", petId);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getHttpData(json, listener, errorListener);
	}

	@SuppressWarnings("unchecked")
	private void send(JSONObject json, Response.Listener<? super JSONObject> listener, Response.ErrorListener errorListener) {
		try {
			Request<JSONObject> request = new JsonObjectRequest(Constant.URL + URLEncoder.encode(json.toString(), "UTF-8"), null,
					(Response.Listener<JSONObject>) listener, errorListener);
			// Each call must reach the server: no cached answer, no merging with a like request.
			request.setShouldCache(false);
			mRequestQueue.add(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
