package com.lorbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbelia.activity.DevCtrlActivity;
import com.lorbelia.activity.LoginActivity;
import com.lorbelia.activity.MainActivity;
import com.lorbelia.activity.UartService;
import com.lorbelia.service.MyDfuService;
import com.lorbelia.service.MyServiceContextService;
import com.lorbelia.app.Constant;
import com.lorbelia.stub.ApiServer;
import com.lorbelia.tools.Utils.MD5;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Steps the job tests share: a fresh app and server, waiting for answers, an account, logging in. */
public final class JobSupport {
	/** The app's single instances, and those of the libraries it uses, that would outlive a test. */
	private static final String[][] SINGLETONS = {{"com.lorbelia.databean.DataBaseHelper", "instance"},
			{"com.lorbelia.databean.DataBaseManager", "instance"}, {"com.lorbelia.tools.Utils.HttpUtils", "mRequestQueue"},
			{"com.lorbelia.tools.Utils.SpUtils", "mSharedPreferences"},
			{"com.lorbelia.tools.Utils.PetImageLoader", "mImageLoader"}, {"com.lorbelia.databean.MessageDataHelpler", "message"},
			{"com.lorbelia.tools.Utils.ImageUtils", "mInfoBitmap"}, {"com.lorbelia.tools.Utils.ImageLoaderUtils", "image"},
			{"android.support.v4.content.LocalBroadcastManager", "mInstance"},
			{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}};
	/** The main screen the last logIn opened, to pause and resume it. */
	public static ActivityController<MainActivity> mainScreen;
	private static final List<Service> services = new ArrayList<>();

	/**
	 * Ends the previous test's services, clears the app's single instances, which would keep the previous
	 * test's context, and (re)starts the server.
	 */
	public static void fresh() throws Exception {
		List<Service> previous = new ArrayList<>(services);
		services.clear();
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		DevCtrlActivity.list.clear();
		// A test in another Robolectric sandbox (such as native graphics) has its own ApiServer class: the
		// server's stop is kept where every sandbox sees it.
		AutoCloseable serving = (AutoCloseable) System.getProperties().get("stub.server");
		if (serving != null) {
			serving.close();
		}
		ApiServer.start(8089);
		System.getProperties().put("stub.server", (AutoCloseable) ApiServer::stop);
		for (Class<? extends Service> bound : Arrays.asList(UartService.class, MyDfuService.class, MyServiceContextService.class)) {
			bind(bound);
		}
		// Only now, so that a screen of the previous test that rebinds on the error this causes finds a binder.
		for (Service service : previous) {
			service.onDestroy();
		}
	}

	/** Lets bindService reach a real instance of the service, as the system would create it. */
	public static <T extends Service> T bind(Class<T> bound) {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<T> controller = Robolectric.buildService(bound);
		T service = controller.get();
		Intent intent = new Intent(app, bound);
		// Bound before onCreate, which runs the looper, where a bindService may already wait.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		services.add(controller.create().get());
		return service;
	}

	/** Runs the main looper until the condition holds, for 10 seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	/** Waits for the next screen that from starts, which must be of that type. */
	public static Intent next(Activity from, Class<? extends Activity> type) throws InterruptedException {
		final Intent[] intent = new Intent[1];
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Calls the server as the app does, outside any screen. */
	public static JSONObject call(JSONObject json) throws Exception {
		try (InputStream in = new URL(Constant.URL + URLEncoder.encode(json.toString(), "UTF-8")).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Registers an account on the server, as MyRegisterActivity does. */
	public static void register(String email, String password) throws Exception {
		assertEquals(0, call(new JSONObject().put("FuncTag", Constant.FuncReg).put("email", email)
				.put("p", MD5.md5Password(password)).put("userType", "2")).getInt("TagCode"));
	}

	/** Logs in on the login screen and returns the MainActivity it opens. */
	public static MainActivity logIn(String email, String password) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edt_phone)).setText(email);
		((EditText) login.findViewById(R.id.edt_pwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		mainScreen = Robolectric.buildActivity(MainActivity.class, next(login, MainActivity.class)).setup();
		return mainScreen.get();
	}
}
