/*
 * Drives the chat, system-message and settings screens of a newly registered user through
 * Robolectric, after JobSupport.fresh() runs before each test. The tap helper clicks a view, waits
 * for the click to start the wanted activity, and builds that activity, so each screen is reached
 * the way a user reaches it. The chat helper turns a chat list into one string for comparison. The
 * chat tests plant staff replies through ApiServer, then check what the chat screen, the server's
 * message list and the main screen's badge show.
 */
package com.lorbelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorbelia.JobSupport;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.MessageListBean;
import com.lorbelia.service.MyServiceContextService;
import com.lorbelia.sortlist.CleanDialog2;
import com.lorbelia.stub.ApiServer;
import com.lorbelia.tools.Utils.SpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MessagesSettingsTest {
	/**
	 * Both fields are set by logIn and read by every test after it, so each test must call logIn
	 * first.
	 */
	private MainActivity main;
	private int userId;

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
	}

	private void logIn(String email) throws Exception {
		JobSupport.register(email, "abc12345");
		main = JobSupport.logIn(email, "abc12345");
		// The user id comes from the "userid" preference saved at login; parseInt throws if that
		// preference is missing or not a number.
		userId = Integer.parseInt(SpUtils.getString(main, "userid"));
	}

	/** Taps a view and sets up the screen it starts. */
	private static <T extends Activity> ActivityController<T> tap(Activity from, int view, Class<T> screen) throws Exception {
		// Waits until the view exists, because findViewById returns null before that and clicking
		// null would throw.
		JobSupport.waitFor(() -> from.findViewById(view) != null);
		from.findViewById(view).performClick();
		// The lambda can only read effectively final locals, so this one-element array carries the
		// found intent out of it.
		Intent[] next = new Intent[1];
		// Each getNextStartedActivity call takes one intent off the shadow's queue, so intents for
		// other screens are used up and skipped until one names the wanted screen.
		JobSupport.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
				&& new ComponentName(from, screen).equals(next[0].getComponent()));
		// setup() brings the screen through create, start and resume and makes it visible, so the
		// caller gets a shown screen it can later pause, stop and destroy.
		return Robolectric.buildActivity(screen, next[0]).setup();
	}

	/** The chat as shown, oldest first, each message followed by '|'. */
	private static String chat(Activity chat) {
		ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
		StringBuilder text = new StringBuilder();
		// Before the adapter is set, list is null, the loop does not run and "" comes back, so a
		// waiting check simply polls again.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			// For example, "hello" then "hi there" gives "hello|hi there|".
			text.append(((MessageListBean) list.getItem(i)).getContext()).append('|');
		}
		return text.toString();
	}

	@Test
	public void chatShowsHistorySendsAndReceivesRepliesAndFallsBackToLocalMessages() throws Exception {
		logIn("chat@example.com");
		// The reply is planted before the chat opens, so it is part of the history the screen
		// loads first.
		ApiServer.staffReply(userId, "hello");
		// Switches the main screen to the part that holds relaKeFu, which tap then waits for.
		main.findViewById(R.id.lineWywt).performClick();
		ActivityController<MyServiceContextActivity> open = tap(main, R.id.relaKeFu, MyServiceContextActivity.class);
		Activity chat = open.get();
		JobSupport.waitFor(() -> chat(chat).equals("hello|"));

		((EditText) chat.findViewById(R.id.edit_msg)).setText("hi there");
		// Sending must add the text after the loaded history, giving "hello|hi there|".
		chat.findViewById(R.id.btn_send).performClick();
		JobSupport.waitFor(() -> chat(chat).equals("hello|hi there|"));
		ListView list = chat.findViewById(R.id.listview);
		// Row 1 is the user's own message, and it must be right-aligned; the mask keeps only the
		// horizontal bits, so any vertical gravity on the row does not affect the check.
		LinearLayout row = (LinearLayout) list.getAdapter().getView(1, null, list);
		assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Index 0 of the server's list has to be the message just sent, ahead of the older
		// "hello", and it must carry userFlag 1.
		JSONObject last = JobSupport.call(new JSONObject().put("FuncTag", 40000016).put("userId", userId)
				.put("token", SpUtils.getString(main, "tocket"))).getJSONArray("messageList").getJSONObject(0);
		assertEquals("hi there", last.getString("context"));
		assertEquals(1, last.getInt("userFlag"));

		// This reply arrives while the chat is open, so the open screen must pick it up without
		// being reopened.
		ApiServer.staffReply(userId, "reply");
		JobSupport.waitFor(() -> chat(chat).equals("hello|hi there|reply|"));

		chat.findViewById(R.id.linePre).performClick();
		open.pause().stop().destroy();
		// With ApiServer stopped, the reopened chat still has to list the earlier messages
		// (endsWith allows extra entries before them), and a SweetAlertDialog must be showing.
		ApiServer.stop();
		Activity offline = tap(main, R.id.relaKeFu, MyServiceContextActivity.class).get();
		JobSupport.waitFor(() -> chat(offline).endsWith("hi there|reply|") && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void staffReplyWhileTheChatIsClosedRaisesTheBadgeUntilTheChatOpens() throws Exception {
		logIn("badge@example.com");
		ApiServer.staffReply(userId, "welcome");
		main.findViewById(R.id.lineWywt).performClick();
		ActivityController<MyServiceContextActivity> chat = tap(main, R.id.relaKeFu, MyServiceContextActivity.class);
		JobSupport.waitFor(() -> chat(chat.get()).equals("welcome|"));
		chat.get().findViewById(R.id.linePre).performClick();
		chat.pause().stop().destroy();
		// The system destroys the service once nothing is bound to it, which ends its polling.
		MyServiceContextService[] service = new MyServiceContextService[1];
		// The one-element array carries the service instance out of the connection callback, so
		// onDestroy can be called on it directly.
		main.getApplication().bindService(new Intent(main, MyServiceContextService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = ((MyServiceContextService.MyBinder) binder).getService();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, 0);
		JobSupport.waitFor(() -> service[0] != null);
		service[0].onDestroy();

		// With the chat closed and the service's polling ended, this reply can only show up
		// through the main screen's own check.
		ApiServer.staffReply(userId, "news");
		View badge = ((App) main.getApplication()).getBadgeView();
		// onResume is called directly to run the main screen's check; the second call proves that
		// resuming again keeps the badge visible until relaKeFu is tapped.
		main.onResume();
		JobSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		main.onResume();
		assertEquals(View.VISIBLE, badge.getVisibility());
		main.findViewById(R.id.relaKeFu).performClick();
		// The badge is hidden by the tap itself, before any chat screen is built.
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void tappingASystemMessageMarksItReadAndFindsNoUpdate() throws Exception {
		logIn("sysmsg@example.com");
		main.findViewById(R.id.lineWywt).performClick();
		Activity messages = tap(main, R.id.relaSysMsg, SystemMsgActivity.class).get();
		ListView list = messages.findViewById(R.id.list_sys_msg);
		// The new user has exactly one system message.
		JobSupport.waitFor(() -> list.getChildCount() == 1);
		assertEquals(messages.getString(R.string.systemMsg),
				((TextView) list.getChildAt(0).findViewById(R.id.tv_sysmsg_title)).getText().toString());
		// SysMsgAdapter gives an unread message icon_xiaoxi_yidu_3x and a read one icon_xiaoxi_3x.
		assertEquals(R.mipmap.icon_xiaoxi_yidu_3x, icon(list));
		// Clicking the row disables it at once. The icon then turns to the read one and a "no
		// update" toast shows, and only after that is the row enabled again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(list.getChildAt(0).isEnabled());
		JobSupport.waitFor(() -> icon(list) == R.mipmap.icon_xiaoxi_3x);
		assertEquals(messages.getString(R.string.noupdate), ShadowToast.getTextOfLatestToast());
		// With no update dialog to answer, the row takes taps again.
		assertTrue(list.getChildAt(0).isEnabled());
	}

	/**
	 * Compares the resource id the row icon's background was created from, which the shadow
	 * drawable records, instead of comparing images.
	 */
	private static int icon(ListView list) {
		return shadowOf(list.getChildAt(0).findViewById(R.id.img_msg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void clearCacheEmptiesTheCacheAndShowsTheNewSize() throws Exception {
		logIn("cache@example.com");
		// 2048 zero bytes in the cache directory should show as 2048 / 1024 = "2.0 kb".
		Files.write(new File(main.getCacheDir(), "picture").toPath(), new byte[2048]);
		main.findViewById(R.id.lineSetting).performClick();
		Activity settings = tap(main, R.id.relaSetting, MainsetActivity.class).get();
		TextView size = settings.findViewById(R.id.cleantext);
		assertEquals("2.0 kb", size.getText().toString());
		settings.findViewById(R.id.relaClearChat).performClick();
		// The clean button of the confirmation dialog starts clearing, and the dialog shown after
		// that must be a CleanDialog2.
		ShadowDialog.getLatestDialog().findViewById(R.id.clean).performClick();
		Dialog clearing = ShadowDialog.getLatestDialog();
		assertTrue(clearing instanceof CleanDialog2 && clearing.isShowing());
		// The files are already gone right after the click, while the dialog is still showing; the
		// "0 kb" label and the dialog closing come later, so only those are waited for.
		assertEquals(0, main.getCacheDir().list().length);
		JobSupport.waitFor(() -> "0 kb".equals(size.getText().toString()) && !clearing.isShowing());
	}

	@Test
	public void aboutShowsTheAppVersion() throws Exception {
		logIn("about@example.com");
		main.findViewById(R.id.lineSetting).performClick();
		Activity settings = tap(main, R.id.relaSetting, MainsetActivity.class).get();
		Activity about = tap(settings, R.id.relaAbout, SettingAboutActivity.class).get();
		// The about screen must show the same version label as the login screen.
		assertEquals(about.getString(R.string.version) + " 1.6", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
