/*
 * Drives the account screens end to end against the ApiServer stub: registering, logging in,
 * resetting and changing the password, editing the profile and logging out. Each screen is built
 * by Robolectric from the intent the previous one started, so a test follows the user's own path.
 * After that, the server is asked directly whether the change landed. Each test begins with
 * JobSupport.fresh() and uses its own address, so server accounts from other tests cannot answer
 * in its place. Requests to the server are JSON objects keyed by FuncTag, and most carry the
 * userId and token from a log-in answer.
 */
package com.lorbelia.activity;

import static com.lorbelia.JobSupport.next;
import static com.lorbelia.JobSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorbelia.JobSupport;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.fragment.WdzzFragmentOne;
import com.lorbelia.service.MyLossService;
import com.lorbelia.stub.ApiServer;
import com.lorbelia.tools.Utils.ImageUtils;
import com.lorbelia.tools.Utils.MD5;
import com.lorbelia.tools.Utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Cast to App in onDbThread to reach the app's executor.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so every test gets an address of its own from
	 * nanoTime.
	 */
	private final String email = "acc" + System.nanoTime() + "@example.com";

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
		// This is the call the profile test makes before its restart to leave nothing cached, so
		// no picture from an earlier test is shown.
		ImageUtils.saveBitmapToCache(null);
	}

	/**
	 * Throws ClassCastException if the id names a view that is not an EditText.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks and returns the text of the toast that follows. */
	private static String toastOf(View view) throws InterruptedException {
		// Without the reset, a toast left over from an earlier click would satisfy the wait at
		// once and the wrong text would be returned.
		ShadowToast.reset();
		view.performClick();
		JobSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The server's answer to a log-in with this password. */
	private JSONObject serverLogIn(String password) throws Exception {
		// The password goes as its MD5.md5Password form under "p"; the tests read TagCode 0 as
		// success and Constant.CodeLoginFailed as a refused password.
		return JobSupport.call(new JSONObject().put("FuncTag", Constant.FuncLogin).put("email", email)
				.put("p", MD5.md5Password(password)).put("userType", "2"));
	}

	private static JSONObject as(JSONObject user, int funcTag) throws Exception {
		// Takes a log-in answer and starts a request on that user's behalf; callers add the
		// function's own fields. Throws JSONException if the answer has no userId or token.
		return new JSONObject().put("FuncTag", funcTag).put("userId", user.getString("userId")).put("token", user.getString("token"));
	}

	/** A condition for JobSupport.waitFor that may throw. */
	private static BooleanSupplier checked(Callable<Boolean> condition) {
		// BooleanSupplier cannot throw checked exceptions. Wrapping them in AssertionError makes a
		// failing server call fail the test with its cause instead of being ignored.
		return () -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	/** Runs on the app's database thread, after the writes queued there. */
	private <T> T onDbThread(Callable<T> read) throws Exception {
		// get() blocks the test until the task has run, and it rethrows any failure inside it as
		// an ExecutionException.
		return ((App) app).mExecutorService.submit(read).get();
	}

	private MainsetActivity openSettings(MainActivity main) throws Exception {
		// Switches to the tab that holds the settings entry; the idle lets the queued fragment
		// change run so relaSetting exists before it is clicked.
		main.findViewById(R.id.lineSetting).performClick();
		shadowOf(main.getMainLooper()).idle();
		main.findViewById(R.id.relaSetting).performClick();
		// next(main, ...) takes the intent main started for MainsetActivity, so the settings
		// screen gets what the app passed it.
		return Robolectric.buildActivity(MainsetActivity.class, next(main, MainsetActivity.class)).setup().get();
	}

	/** Whether the view shows the 3 x 2 picture the profile test picks. */
	private static boolean showsPicture(ImageView view) {
		// Any other drawable, or none, counts as not showing the picture.
		Bitmap shown = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		// The profile test writes a 3 x 2 PNG, so these sizes tell that exact picture apart from a
		// default image.
		return shown != null && shown.getWidth() == 3 && shown.getHeight() == 2;
	}

	@Test
	public void registerFillsInTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvRegister).performClick();
		// Registration is started for a result, which is what lets the result be handed back to
		// the login screen below.
		ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		MyRegisterActivity register = Robolectric.buildActivity(MyRegisterActivity.class, started.intent).setup().get();
		type(register, R.id.edtPhone, email);
		type(register, R.id.edtPwd, "secret12");
		type(register, R.id.edtPwdagine, "secret12");
		register.findViewById(R.id.lineSure).performClick();
		// Registration finishes only after the server answers, so the test waits rather than
		// checking at once.
		JobSupport.waitFor(register::isFinishing);

		// Checks the account exists on the server before checking what the login screen shows.
		assertEquals(0, serverLogIn("secret12").getInt("TagCode"));
		// Delivers the register screen's result code and intent to the login screen's
		// onActivityResult, which fills in the address and password.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(email, text(login, R.id.edt_phone));
		assertEquals("secret12", text(login, R.id.edt_pwd));
	}

	@Test
	public void registerRejectsBadInput() throws Exception {
		// The address is registered first so the last case meets an existing account.
		JobSupport.register(email, "secret12");
		MyRegisterActivity register = Robolectric.buildActivity(MyRegisterActivity.class).setup().get();
		// Each row is {address, password, repeat, expected toast}. For example, "abc" twice is
		// refused as too short, and an empty repeat gives the same message as an empty password.
		String[][] cases = {{"no-mail", "secret12", "secret12", app.getString(R.string.notMailboxtype)},
				{"", "secret12", "secret12", app.getString(R.string.phoneNotNull)},
				{"new@example.com", "", "", app.getString(R.string.donRequestPasswoord)},
				{"new@example.com", "abc", "abc", app.getString(R.string.inValidPasswd)},
				{"new@example.com", "secret12", "", app.getString(R.string.donRequestPasswoord)},
				{"new@example.com", "secret12", "secret13", app.getString(R.string.notconsistent)},
				{email, "secret12", "secret12", app.getString(R.string.phoneExist)}};
		// One screen serves all cases; each row overwrites all three fields before the click.
		for (String[] c : cases) {
			type(register, R.id.edtPhone, c[0]);
			type(register, R.id.edtPwd, c[1]);
			type(register, R.id.edtPwdagine, c[2]);
			// The message names the inputs, so a failure shows which row broke.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toastOf(register.findViewById(R.id.lineSure)));
		}
		// No bad input may close the screen.
		assertFalse(register.isFinishing());
	}

	@Test
	public void logInStoresTheUserAndLoadsItsData() throws Exception {
		JobSupport.register(email, "secret12");
		JSONObject user = serverLogIn("secret12");
		String pet = JobSupport.call(as(user, Constant.FuncAddPet).put("nickName", "Rex").put("cateId", "11")
				.put("weight", "12.5").put("birthday", "2019-03-04").put("sex", "1")).getString("id");
		// Rows two days back and nine days back; the asserts below expect the log-in download to
		// bring only the recent day.
		String recent = LocalDate.now().minusDays(2).toString(), old = LocalDate.now().minusDays(9).toString();
		for (String day : new String[] {recent, old}) {
			JobSupport.call(as(user, Constant.FuncAddData).put("petId", pet).put("sportList", new JSONArray().put(new JSONObject()
					.put("sportDate", day).put("offset", "40").put("stepCount", "300").put("activeTime", "15")
					.put("calory", "20").put("distance", "1").put("mode", "2")).toString()));
			JobSupport.call(as(user, Constant.FuncAddSleepData).put("petId", pet).put("sleepList", new JSONArray()
					.put(new JSONObject().put("sleepDate", day).put("sleepTime", "60").put("sleepState", "1")).toString()));
		}
		MainActivity main = JobSupport.logIn(email, "secret12");

		// The preference keys "userid" and "tocket" are used as the app spells them.
		assertEquals(user.getString("userId"), SpUtils.getString(main, "userid"));
		assertEquals(user.getString("token"), SpUtils.getString(main, "tocket"));
		assertEquals(0, main.FragmengTag);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof WdzzFragmentOne);
		DataBaseManager db = DataBaseManager.getInstance(main);
		// Waits until both tables hold the recent day, read on the database thread, so the reads
		// below do not race the download.
		JobSupport.waitFor(checked(() -> onDbThread(() -> !db.getSleepData(pet, recent).isEmpty()
				&& !db.getSportData(pet, recent, true).isEmpty())));
		assertEquals("Rex", onDbThread(() -> db.getPetDateWithUserid(user.getString("userId"))));
		assertEquals("300", onDbThread(() -> db.getSportData(pet, recent, true)).get(0).get("stepCount"));
		// Neither table may hold the nine-day-old rows.
		assertTrue(onDbThread(() -> db.getSportData(pet, old, true).isEmpty() && db.getSleepData(pet, old).isEmpty()));
	}

	@Test
	public void logInRejectsBadInput() throws Exception {
		JobSupport.register(email, "secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String[][] cases = {{"no-mail", "secret12", app.getString(R.string.notMailboxtype)},
				{email, "", app.getString(R.string.dataEmpty)},
				{email, "secret13", app.getString(R.string.loginFail)}};
		for (String[] c : cases) {
			type(login, R.id.edt_phone, c[0]);
			type(login, R.id.edt_pwd, c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], toastOf(login.findViewById(R.id.btnLogin)));
		}
		// None of the refused log-ins may start a next screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		JobSupport.register(email, "secret12");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvForget).performClick();
		Intent forgot = next(login, ResetPasswordActivity.class);
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, forgot).setup().get();
		type(reset, R.id.edtEmail, email);
		assertEquals(app.getString(R.string.screens_code_sent), toastOf(reset.findViewById(R.id.btnGetCode)));
		// The stub hands out the code it issued for this address, in place of the mail a user
		// would read.
		type(reset, R.id.edtCode, ApiServer.resetCode(email));
		type(reset, R.id.edtPwd, "newpass34");
		type(reset, R.id.edtPwdagine, "newpass34");
		assertEquals(app.getString(R.string.screens_reset_success), toastOf(reset.findViewById(R.id.lineSure)));

		assertTrue(reset.isFinishing());
		// The new password works and the old one is refused afterwards.
		assertEquals(0, serverLogIn("newpass34").getInt("TagCode"));
		assertEquals(Constant.CodeLoginFailed, serverLogIn("secret12").getInt("TagCode"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		JobSupport.register(email, "secret12");
		MainsetActivity settings = openSettings(JobSupport.logIn(email, "secret12"));
		settings.findViewById(R.id.relaResetPswd).performClick();
		// The change screen is built from the intent settings started, as in a real tap.
		ResetPwdActivity change = Robolectric.buildActivity(ResetPwdActivity.class, next(settings, ResetPwdActivity.class)).setup().get();
		type(change, R.id.edtOldPwd, "secret12");
		type(change, R.id.edtPwd, "newpass34");
		type(change, R.id.edtPwdagine, "newpass34");
		assertEquals(app.getString(R.string.screens_change_success), toastOf(change.findViewById(R.id.lineSure)));

		assertTrue(change.isFinishing());
		assertEquals(0, serverLogIn("newpass34").getInt("TagCode"));
		assertEquals(Constant.CodeLoginFailed, serverLogIn("secret12").getInt("TagCode"));
	}

	@Test
	public void passwordScreensReportWrongDetails() throws Exception {
		JobSupport.register(email, "secret12");
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.edtEmail, "nobody@example.com");
		assertEquals(app.getString(R.string.screens_email_not_exist), toastOf(reset.findViewById(R.id.btnGetCode)));
		type(reset, R.id.edtEmail, email);
		toastOf(reset.findViewById(R.id.btnGetCode));
		// Picks a six-digit code that cannot match the issued one: "000001" when the issued code
		// is "000000", else "000000".
		String wrong = ApiServer.resetCode(email).equals("000000") ? "000001" : "000000";
		type(reset, R.id.edtCode, wrong);
		type(reset, R.id.edtPwd, "newpass34");
		type(reset, R.id.edtPwdagine, "newpass34");
		assertEquals(app.getString(R.string.varcodeError), toastOf(reset.findViewById(R.id.lineSure)));

		JobSupport.logIn(email, "secret12");
		// This change screen is built directly after a log-in rather than reached through
		// settings.
		ResetPwdActivity change = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(change, R.id.edtOldPwd, "secret13");
		type(change, R.id.edtPwd, "newpass34");
		type(change, R.id.edtPwdagine, "newpass34");
		assertEquals(app.getString(R.string.screens_old_pwd_wrong), toastOf(change.findViewById(R.id.lineSure)));
		// Neither failed attempt may have changed the password on the server.
		assertEquals(0, serverLogIn("secret12").getInt("TagCode"));
	}

	@Test
	public void profileChangesNameSexAndPicture() throws Exception {
		JobSupport.register(email, "secret12");
		JSONObject user = serverLogIn("secret12");
		JobSupport.logIn(email, "secret12");
		ActivityController<MainActivity> controller = JobSupport.mainScreen;
		MainActivity main = controller.get();
		// A missing key reads as null, and "".equals(null) is false, so this waits until the
		// log-in has stored the still empty nickname.
		JobSupport.waitFor(() -> "".equals(SpUtils.getString(main, "nickNAme")));
		main.findViewById(R.id.lineSetting).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals(email, text(main, R.id.userId));
		// A user without a nickname sees the setNickName prompt.
		assertEquals(app.getString(R.string.setNickName), text(main, R.id.textPersonNickName));

		SpUtils.setData(main, "Address", "Elm St"); // kept on the phone from an earlier edit
		main.findViewById(R.id.relaPersonInfo).performClick();
		// Pausing main here and resuming it at the end mirrors leaving and coming back, which lets
		// the me tab show the saved profile.
		controller.pause();
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, next(main, PersonInfoActivity.class)).setup().get();
		// A new user has no sex set, so the field is empty.
		assertEquals("", text(info, R.id.textSexContent));
		info.findViewById(R.id.relaPersonName).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.addpet_name_edittext)).setText("Kiki 猫");
		dialog.findViewById(R.id.addpet_name_yes).performClick();
		info.findViewById(R.id.relaPersonSex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSexWoman).performClick();

		File file = new File(app.getCacheDir(), "picked.png");
		// This file is the album's answer; its 3 x 2 size is what showsPicture looks for.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		info.findViewById(R.id.relaPersonPic).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answering the pick makes the screen start a crop request, read next.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		// Plays the crop app: the picture at the crop intent's URI is decoded and returned as the
		// "data" extra.
		Bitmap cropped = BitmapFactory.decodeStream(info.getContentResolver().openInputStream(crop.intent.getData()));
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The picture is uploaded on its own; the test waits for the server to hold it before
		// pressing save.
		JobSupport.waitFor(checked(() -> !JobSupport.call(as(user, Constant.FuncGetUsetInfo)).getString("userpic").isEmpty()));
		info.findViewById(R.id.btnSetInfo).performClick();
		JobSupport.waitFor(info::isFinishing);

		JSONObject saved = JobSupport.call(as(user, Constant.FuncGetUsetInfo));
		assertEquals("Kiki 猫", saved.getString("nickName"));
		// Choosing btnSexWoman is stored on the server as "2".
		assertEquals("2", saved.getString("sex"));
		controller.resume();
		assertEquals("Kiki 猫", text(main, R.id.textPersonNickName));
		assertTrue(showsPicture(main.findViewById(R.id.personPic)));

		// The next start syncs the profile; with nothing cached the me tab fetches the uploaded picture.
		ImageUtils.saveBitmapToCache(null);
		// A fresh MainActivity stands for the next start of the app.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The start-up sync stores the picture's location under "userPic" before the tab can fetch
		// it.
		JobSupport.waitFor(() -> !TextUtils.isEmpty(SpUtils.getString(again, "userPic")));
		again.findViewById(R.id.lineSetting).performClick();
		shadowOf(again.getMainLooper()).idle();
		JobSupport.waitFor(() -> showsPicture(again.findViewById(R.id.personPic)));
	}

	@Test
	public void profileCameraAsksForThePermissionAfterADenial() throws Exception {
		// Uses the profile screen's picture control; the static helper lets other screens run the
		// same check with their own id.
		cameraAfterADenial(Robolectric.buildActivity(PersonInfoActivity.class).setup(), R.id.relaPersonPic);
	}

	/**
	 * Taps the picture and then the camera as a user who once denied the camera (a rationale is due):
	 * the permission is asked for instead of opening the camera. The screen turns while the prompt shows, and
	 * the new one hears the denial.
	 */
	static void cameraAfterADenial(ActivityController<? extends Activity> screen, int picture) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A due rationale marks a user who denied the camera before.
		shadowOf(screen.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		screen.get().findViewById(picture).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		// The tap must end in a request for CAMERA, not a started camera intent.
		ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		// The denial goes to the recreated instance, as after a turn of the screen; the check
		// passes if handling it throws nothing.
		screen.recreate().get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
	}

	@Test
	public void logOutStopsTheLossServiceAndShowsLogin() throws Exception {
		JobSupport.register(email, "secret12");
		MainsetActivity settings = openSettings(JobSupport.logIn(email, "secret12"));
		settings.findViewById(R.id.togBtnLoss).performClick();
		// btn_yes confirms the switch that turns the loss service on.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		ComponentName loss = new ComponentName(app, MyLossService.class);
		assertTrue(shadowOf(settings).getAllStartedServices().stream().anyMatch(i -> loss.equals(i.getComponent())));
		// Robolectric's ActivityManager lists no running services unless it is told, so the loss
		// service is entered as running by hand.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = loss;
		shadowOf((ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		settings.findViewById(R.id.btnExit).performClick();
		Intent stopped;
		// Other services may be stopped first; the loop skips them until the loss service appears
		// or the queue runs out as null.
		do {
			stopped = shadowOf(settings).getNextStoppedService();
		} while (stopped != null && !loss.equals(stopped.getComponent()));
		assertNotNull(stopped);
		Intent exit = next(settings, LoginActivity.class);
		// CLEAR_TASK drops the old screens, so back cannot return to the logged-out user.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(settings.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, exit).setup().get();
		// After log-out the login screen shows no address.
		assertEquals("", text(login, R.id.edt_phone));
	}
}
