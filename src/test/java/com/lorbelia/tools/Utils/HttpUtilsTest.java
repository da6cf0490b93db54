/*
 * Sends requests through HttpUtils to the ApiServer stub: an account is registered and then logged
 * in, and a system call with the server stopped must reach the failure listener. Replies arrive on
 * the main looper, so the test idles it while polling.
 */
package com.lorbelia.tools.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorbelia.JobSupport;
import com.lorbelia.app.App;
import com.lorbelia.stub.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpUtils http;

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
		// The activity is both the context and, through getApplication, the App the utility needs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		http = HttpUtils.getHttpUtils(activity, (App) activity.getApplication()).setContext(activity);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		// The password goes out as its MD5.md5Password hash; a wrong one gets TagCode 1010002.
		String email = "ann@example.com", p = MD5.md5Password("secret12");
		assertEquals(0, call(account(40000002, email, p)).getInt("TagCode"));
		JSONObject login = call(account(40000001, email, p));
		assertEquals(0, login.getInt("TagCode"));
		assertFalse(login.getString("userId").isEmpty());
		assertFalse(login.getString("token").isEmpty());
		assertEquals(1010002, call(account(40000001, email, MD5.md5Password("wrong123"))).getInt("TagCode"));
	}

	@Test
	public void failedSystemCallReachesOnDataLoadFaiter() throws Exception {
		// With the server stopped the request fails.
		ApiServer.stop();
		final boolean[] failed = {false};
		http.setOnDateLoadListener(new HttpUtils.OnDataLoadFaiterListener() {
			@Override
			public void OnDataLoadFaiter() {
				failed[0] = true;
			}
		});
		http.getSystemContext(new JSONObject().put("FuncTag", 40000016), r -> { }, e -> { });
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper so posted callbacks run.
		for (int i = 0; i < 500 && !failed[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Cleared so the listener does not outlive this test.
		http.setOnDateLoadListener(null);
		assertTrue(failed[0]);
	}

	private static JSONObject account(int funcTag, String email, String p) throws Exception {
		return new JSONObject().put("FuncTag", funcTag).put("email", email).put("p", p).put("userType", "2");
	}

	private JSONObject call(JSONObject json) throws InterruptedException {
		final JSONObject[] answer = new JSONObject[1];
		http.getHttpData(json, r -> answer[0] = r, e -> { });
		for (int i = 0; i < 500 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull(answer[0]);
		return answer[0];
	}
}
