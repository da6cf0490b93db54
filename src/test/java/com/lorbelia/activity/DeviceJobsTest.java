/*
 * Exercises the app's collar features end to end under Robolectric. Each test registers a fresh
 * account, creates pets on the server through JobSupport.call, sets up a Collar with the shared
 * address, logs in, and then clicks through the real screens: dashboard, scan list, device list,
 * device page, firmware update window and settings. Results are checked in three places: the app's
 * database (read on its executor), the server (queried with the same token), and the UI, toasts,
 * dialogs and notifications. setUp must run first, because call() takes userId and token from the
 * reply it stores in user. Every wait goes through until(), which advances the main looper's clock
 * alongside real time so that background threads and scheduled timeouts both move on.
 */
package com.lorbelia.activity;

import static com.lorbelia.JobSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbelia.JobSupport;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectPetInfo;
import com.lorbelia.dfu.DfuActivity;
import com.lorbelia.dfu.DfuService;
import com.lorbelia.fragment.WdzzFragment;
import com.lorbelia.service.MyLossService;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.stub.ApiServer;
import com.lorbelia.stub.Collar;
import com.lorbelia.tools.ActivityPandectUI;
import com.lorbelia.tools.Utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Scan and bind, sync, the device page, firmware update, unbind and anti-loss, against the collar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	/**
	 * The single collar address used by every test; list rows, the database and the server are all
	 * compared against it.
	 */
	private static final String MAC = "C0:11:22:33:44:55";
	private final App app = (App) RuntimeEnvironment.getApplication();
	/**
	 * Made unique with System.nanoTime() in setUp, so each test registers a new account.
	 */
	private String email;
	/**
	 * Reply to the 40000001 request in setUp; call() copies its userId and token into every later
	 * request.
	 */
	private JSONObject user;
	/**
	 * main and dashboard are set only by logIn, so settings() and deviceList() need logIn to have
	 * run first, or main is null.
	 */
	private MainActivity main;
	private WdzzFragment dashboard;

	@Before
	public void setUp() throws Exception {
		// Each test starts from JobSupport.fresh(). The lines below then give the phone Bluetooth
		// switched on, BLE support and coarse location; individual tests take one of these away to
		// test its absence.
		JobSupport.fresh();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		email = "dev" + System.nanoTime() + "@example.com";
		JobSupport.register(email, "secret12");
		// The password goes out hashed with MD5.md5Password, the same call used for the login in
		// setUp.
		user = JobSupport.call(new JSONObject().put("FuncTag", 40000001).put("email", email).put("p", MD5.md5Password("secret12")));
	}

	/** Adds a pet on the server (wearing mac, or nothing for ""), as the add-pet form does; returns its id. */
	private String addPet(String name, String mac) throws Exception {
		// Category, weight, birthday and sex are fixed values; only the nickname and the mac
		// differ between the pets the tests create.
		return call(new JSONObject().put("FuncTag", 40000006).put("nickName", name).put("cateId", "11").put("weight", "12.5")
				.put("birthday", "2019-03-04").put("sex", "1").put("macAddress", mac)).getString("id");
	}

	private JSONObject call(JSONObject q) throws Exception {
		// put returns the same JSONObject, so the caller's query is sent with the credentials
		// added to it.
		return JobSupport.call(q.put("userId", user.get("userId")).put("token", user.get("token")));
	}

	private String macOnServer(String pet) throws Exception {
		// Reads the first entry of petList. After an unbind or a move, the tests expect "0" here
		// rather than "".
		return call(new JSONObject().put("FuncTag", 40000010).put("petId", pet)).getJSONArray("petList").getJSONObject(0).getString("macAddress");
	}

	/** Logs in and waits for the dashboard to take up the pet and its collar address, if any. */
	private void logIn(String pet) throws Exception {
		main = JobSupport.logIn(email, "secret12");
		// Casts whatever fragment sits in fragment_content, so a different fragment there fails
		// the test with a ClassCastException.
		dashboard = (WdzzFragment) main.getFragmentManager().findFragmentById(R.id.fragment_content);
		// Waits up to 20 s until the dashboard shows this pet and has settled its collar state.
		// For a pet added with mac "", petDevAddress stays null, and the condition holds once
		// bindLayout is shown.
		until(() -> dashboard.shownPetId == Integer.parseInt(pet) && (dashboard.petDevAddress != null || dashboard.bindLayout.isShown()), 20);
	}

	/**
	 * Runs the main looper's clock along with real time, so that the app's timeouts (on that clock)
	 * and its busy-waits (in real time) keep their order, until the condition holds.
	 */
	private static void until(BooleanSupplier condition, int seconds) throws InterruptedException {
		until(condition, seconds, 100);
	}

	/** As until, the clock running step ms per 100 ms of real time. */
	private static void until(BooleanSupplier condition, int seconds, int step) throws InterruptedException {
		// The deadline is measured in real time, not in looper time, so a faster clock step does
		// not shorten the wait.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			// The check runs before each advance, and the failure message carries the latest
			// toast, which is often the app's own error text.
			assertTrue("timed out; toast " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			// With step 1000 and the 100 ms sleep below, the clock runs ten times faster than real
			// time: a 30 s wait covers 300 s of the app's timeouts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Thread.sleep(100);
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// A one-element array lets the lambda store the intent it polls for.
		final Intent[] intent = new Intent[1];
		// getNextStartedActivity consumes each intent it returns. The first one found is the one
		// checked, so an unrelated activity started earlier fails the assertion below.
		until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, 10);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// Robolectric does not launch started activities by itself, so the screen is built from
		// the intent and taken through setup().
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** Reads the app's database on the app's own executor, after the writes queued there. */
	private <T> T db(Callable<T> query) throws Exception {
		// get() blocks this thread until the query has run, and rethrows any failure wrapped in an
		// ExecutionException.
		return app.mExecutorService.submit(query).get();
	}

	/** The pet's collar address in the app's database, "" for none (the database gives null or ""). */
	private String macInDb(String pet) throws Exception {
		// Throws a NullPointerException if the pet has no row in the app's database.
		String mac = db(() -> ((ObjectPetInfo) DataBaseManager.getInstance(app).getObjectNode("PetID", pet)).getPetDevAddress());
		return mac == null ? "" : mac;
	}

	/** A list of one day's items the server holds for the pet (40000018 sport, 40000014 sleep). */
	private JSONArray onServer(int funcTag, String pet, LocalDate day, String list) throws Exception {
		// Both sportDate and sleepDate are sent, so one helper serves both request types.
		return call(new JSONObject().put("FuncTag", funcTag).put("petId", pet).put("sportDate", day).put("sleepDate", day)).getJSONArray(list);
	}

	private String string(int id) {
		return app.getString(id);
	}

	private static String dialogText() {
		// Throws a NullPointerException when no dialog has been shown or the latest one has no
		// tv_value view.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_value)).getText().toString();
	}

	/** The settings tab → settings. */
	private MainsetActivity settings() throws Exception {
		main.findViewById(R.id.lineSetting).performClick();
		// The settings row only exists after the tab switch has run on the looper, so the test
		// waits for it before clicking.
		until(() -> main.findViewById(R.id.relaSetting) != null, 10);
		main.findViewById(R.id.relaSetting).performClick();
		return next(main, MainsetActivity.class);
	}

	/** Settings → device management: the list of bound and unbound pets. */
	private ListView deviceList() throws Exception {
		MainsetActivity settings = settings();
		settings.findViewById(R.id.relaDevManage).performClick();
		BoundDevActivity devices = next(settings, BoundDevActivity.class);
		// One list holds both groups: row 0 is the bound heading and row 1 the first bound pet;
		// with one bound and one unbound pet, the unbound one is row 3.
		ListView rows = devices.findViewById(R.id.lv_nobound_pet);
		until(() -> rows.getAdapter() != null, 10);
		// Lays out the list's children so that getChildAt returns real rows.
		shadowOf(rows).populateItems();
		return rows;
	}

	/** Taps the row'th entry of the device list (0 is the "bound" heading) and returns the screen it opens. */
	private <T extends Activity> T openRow(ListView rows, int row, Class<T> type) throws Exception {
		// The click goes to the row's item_rela view, not to the list itself, because the screen
		// reacts to that view's click.
		rows.getChildAt(row).findViewById(R.id.item_rela).performClick();
		// The rows' context is the device-management screen, which is the activity that starts the
		// next one.
		return next((Activity) rows.getContext(), type);
	}

	@Test
	public void bindTheCollarFromTheDashboard() throws Exception {
		// A pet without a collar makes the dashboard show btnBind.
		String pet = addPet("Rex", "");
		new Collar(MAC, "PetKollar01");
		logIn(pet);
		main.findViewById(R.id.btnBind).performClick();
		ScanActivity scan = next(main, ScanActivity.class);
		ListView found = scan.findViewById(R.id.lv_dev);
		// Exactly one collar is in range, so the scan list is expected to settle at one row.
		until(() -> found.getAdapter().getCount() == 1, 10);
		shadowOf(found).populateItems();
		assertEquals(MAC, ((TextView) found.getChildAt(0).findViewById(R.id.tv_dev_no)).getText().toString());
		shadowOf(found).performItemClick(0);
		// The scan screen finishes once binding is done; the database is checked only after that.
		until(scan::isFinishing, 30);
		assertEquals(MAC, macInDb(pet));
		// The server may update after the database does, so its value is polled rather than read
		// once.
		until(() -> MAC.equals(unchecked(() -> macOnServer(pet))), 10);
	}

	@Test
	public void decliningBluetoothClosesTheBindDialog() throws Exception {
		// With Bluetooth off, BindDialogActivity must ask to enable it before doing anything else.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// No login happens in this test, so the token is set directly on the app.
		app.setToken(user.getString("token"));
		BindDialogActivity bind = Robolectric.buildActivity(BindDialogActivity.class, new Intent().putExtra("dev", MAC)).setup().get();
		Intent ask = shadowOf(bind).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(bind).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindACollarThatAnotherPetWearsMovesIt() throws Exception {
		String rex = addPet("Rex", MAC), mia = addPet("Mia", "");
		// boundTo makes the collar report Rex as its wearer, which the scan row shows as the
		// binding text followed by "Rex".
		new Collar(MAC, "PetKollar01").boundTo(rex);
		logIn(rex);
		ScanActivity scan = openRow(deviceList(), 3, ScanActivity.class); // Mia, the unbound pet
		ListView found = scan.findViewById(R.id.lv_dev);
		until(() -> found.getAdapter().getCount() == 1, 10);
		shadowOf(found).populateItems();
		assertEquals(string(R.string.binding) + "Rex", ((TextView) found.getChildAt(0).findViewById(R.id.tv_dev_isbind)).getText().toString());
		shadowOf(found).performItemClick(0);
		// ScanActivity shows this dialog from its handler thread: wait until it is built
		until(() -> ShadowDialog.getLatestDialog() instanceof AddpetDialog && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null, 10);
		assertEquals(string(R.string.isChangeDev), dialogText());
		// Confirming the change moves the collar: Mia gets the address, and Rex is left with none
		// locally and "0" on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		until(scan::isFinishing, 30);
		assertEquals(MAC, macInDb(mia));
		assertEquals("", macInDb(rex));
		until(() -> MAC.equals(unchecked(() -> macOnServer(mia))) && "0".equals(unchecked(() -> macOnServer(rex))), 10);
	}

	@Test
	public void aCollarThatRefusesTheBindShowsBindFail() throws Exception {
		String pet = addPet("Rex", "");
		new Collar(MAC, "PetKollar01").refuseBind();
		logIn(pet);
		// Opens the scan screen directly with the petID extra, skipping the dashboard's bind
		// button.
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class).putExtra("petID", pet)).setup().get();
		ListView found = scan.findViewById(R.id.lv_dev);
		until(() -> found.getAdapter().getCount() == 1, 10);
		shadowOf(found).performItemClick(0);
		until(() -> string(R.string.bind_fail).equals(dialogText()), 30);
		// A refused bind must leave the local record without an address.
		assertEquals("", macInDb(pet));
	}

	/** The scan screen once location is granted at its prompt, and on a phone without Bluetooth. */
	@Test
	public void scanAfterTheLocationGrantAndWithoutBluetooth() throws Exception {
		Collar collar = new Collar(MAC, "PetKollar01");
		Intent open = new Intent(app, ScanActivity.class).putExtra("petID", "1");
		// Location is denied at creation, so the screen asks for it. The grant is then made and
		// the result delivered by hand with request code 1, as the system would.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, open).setup().get();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		scan.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		ListView found = scan.findViewById(R.id.lv_dev);
		until(() -> found.getAdapter().getCount() == 1, 10);

		// The collar is put out of range and BLE support is removed, so the second screen must
		// give up with the ble_not_supported toast instead of listing a device.
		collar.inRange(false);
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ScanActivity none = Robolectric.buildActivity(ScanActivity.class, open).setup().get();
		// A flag posted to the screen's handler becomes true only after the work queued before it
		// has run.
		boolean[] idle = {false};
		none.handler.post(() -> idle[0] = true); // runs once the screen's own scan start is done
		until(() -> idle[0], 10);
		assertTrue(none.isFinishing());
		assertEquals(string(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The one full sync: a first try with the collar out of range ends in the error alert; the second,
	 * in range, binds the collar (not bound to the pet yet) on the way.
	 */
	@Test
	public void syncBringsTheCollarsRecordsToTheDashboardAndServer() throws Exception {
		String pet = addPet("Rex", MAC);
		LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
		// In the asserts below, sport's second argument comes back as offSet, its fourth as
		// stepCount (300 for offset 41), and its fifth is summed into today's hard-activity total
		// (3 + 5 + 1 = 9). Sleep's second argument comes back as Minutes.
		Collar collar = new Collar(MAC, "PetKollar01")
				.sport(yesterday, 95, 1, 100, 2, 200, 50).sport(today, 40, 1, 120, 3, 250, 90)
				.sport(today, 41, 2, 300, 5, 400, 200).sport(today, 95, 1, 60, 1, 90, 30)
				.sleep(yesterday, 1380, 1).sleep(today, 60, 2).sleep(today, 300, 3).sleep(today, 420, 1);
		// The first sync runs with the collar out of range and must end in the error_ble alert.
		collar.inRange(false);
		logIn(pet);
		main.findViewById(R.id.imgTongBu).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& string(R.string.error_ble).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString()), 30);
		// The alert is dismissed before the second tap, so the next sync is not blocked behind it.
		ShadowDialog.getLatestDialog().dismiss();
		collar.inRange(true);
		main.findViewById(R.id.imgTongBu).performClick();
		ActivityPandectUI card = main.findViewById(R.id.actPandectUI);
		until(() -> card.getSportAllTime() == 3 + 5 + 1, 60); // minutes of hard activity today
		// offsets keeps the row order, so this also checks the order the database returns: 40, 41,
		// 95 for today.
		assertEquals("[40, 41, 95]", offsets(db(() -> DataBaseManager.getInstance(app).getSportData(pet, today.toString(), true)), "offSet"));
		assertEquals("[95]", offsets(db(() -> DataBaseManager.getInstance(app).getSportData(pet, yesterday.toString(), true)), "offSet"));
		assertEquals("[60, 300, 420]", offsets(db(() -> DataBaseManager.getInstance(app).getSleepData(pet, today.toString())), "Minutes"));
		assertEquals("[1380]", offsets(db(() -> DataBaseManager.getInstance(app).getSleepData(pet, yesterday.toString())), "Minutes"));
		// Each list must reach three entries for today; yesterday's single records do not count
		// towards them.
		until(() -> unchecked(() -> onServer(40000018, pet, today, "sportList").length() == 3
				&& onServer(40000014, pet, today, "sleepList").length() == 3), 10);
		// Entry 1 of today's sport list is the one with offset 41, which carries 300 steps.
		assertEquals("300", onServer(40000018, pet, today, "sportList").getJSONObject(1).getString("stepCount"));
	}

	/** Taps the update row once the page offers the update; returns the update window it starts. */
	private ShadowActivity.IntentForResult startUpdate(DevCtrlActivity page) throws Exception {
		// tv_verson shows dfu_found only after the page has compared the collar's firmware with
		// the one on offer.
		until(() -> string(R.string.dfu_found).equals(text(page, R.id.tv_verson)), 30);
		page.findViewById(R.id.ll_pat_dfu).performClick();
		ShadowActivity.IntentForResult[] dfu = new ShadowActivity.IntentForResult[1];
		// Each poll consumes one started activity. Anything started for a result before the DFU
		// window is dropped until DfuActivity comes up.
		until(() -> (dfu[0] = shadowOf(page).getNextStartedActivityForResult()) != null
				&& dfu[0].intent.getComponent().getClassName().equals(DfuActivity.class.getName()), 30);
		assertEquals(MAC, dfu[0].intent.getStringExtra("device"));
		return dfu[0];
	}

	/**
	 * Opens the update window and runs DfuService as the system would, handing it each of its starts
	 * (the library starts it again to retry) until the window closes; the page gets and this returns its result.
	 */
	private Intent update(DevCtrlActivity page, ShadowActivity.IntentForResult dfu) throws Exception {
		ActivityController<DfuActivity> window = Robolectric.buildActivity(DfuActivity.class, dfu.intent).setup();
		// The service is only created here; each start is handed to it by hand in the loop below.
		ServiceController<DfuService> service = Robolectric.buildService(DfuService.class).create();
		int[] starts = {0};
		until(() -> {
			// Drains every service started since the last step. Starts of other services are
			// consumed and ignored.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (DfuService.class.getName().equals(i.getComponent().getClassName())) {
					// startId counts up from 1, one per start the library makes, including its
					// retries.
					service.get().onStartCommand(i, 0, ++starts[0]);
				}
			}
			return window.get().isFinishing();
		}, 60, 1000);
		service.destroy();
		window.pause().stop().destroy();
		assertEquals(Activity.RESULT_OK, shadowOf(window.get()).getResultCode());
		Intent result = shadowOf(window.get()).getResultIntent();
		// Delivers the window's result to the page as its onActivityResult would receive it.
		shadowOf(page).receiveResult(dfu.intent, Activity.RESULT_OK, result);
		return result;
	}

	@Test
	public void devicePageShowsTheCollarAndUpdatesItsFirmware() throws Exception {
		String pet = addPet("Rex", MAC);
		Collar collar = new Collar(MAC, "PetKollar01").battery(75).versions("H1", "F1");
		logIn(pet);
		ListView rows = deviceList();
		// This first page is built and then destroyed. The final assertion checks that it did not
		// start an update of its own.
		rows.getChildAt(1).findViewById(R.id.item_rela).performClick(); // a page opened and closed first
		// JobSupport.next returns the intent, not a built activity, so this page can be taken
		// through its whole life cycle here.
		Intent first = JobSupport.next((Activity) rows.getContext(), DevCtrlActivity.class);
		Robolectric.buildActivity(DevCtrlActivity.class, first).setup().pause().stop().destroy();
		DevCtrlActivity page = openRow(rows, 1, DevCtrlActivity.class);
		ShadowActivity.IntentForResult dfu = startUpdate(page);
		assertEquals("75%", text(page, R.id.tv_pat_energy));
		assertEquals("H1", text(page, R.id.tv_pat_type));
		assertEquals("F1", text(page, R.id.tv_pat_verson));
		// The firmware file on offer. It must match both the file the page downloaded and the
		// image the collar ends up holding.
		byte[] file = Files.readAllBytes(Paths.get("stubs/server/data/H1-F2.bin"));
		assertArrayEquals(file, Files.readAllBytes(Paths.get(dfu.intent.getStringExtra("path"))));
		// The default of 0 makes a missing "dfu" extra fail this check; the failure test below
		// uses a default of 1 for the same reason.
		assertEquals(1, update(page, dfu).getIntExtra("dfu", 0));
		until(() -> string(R.string.dfu_success).equals(ShadowToast.getTextOfLatestToast()), 5);
		assertArrayEquals(file, collar.image());
		assertNull(shadowOf(page).getNextStartedActivityForResult()); // the closed page started no update of its own
	}

	@Test
	public void anUpdateWithTheCollarOutOfRangeFails() throws Exception {
		String pet = addPet("Rex", MAC);
		Collar collar = new Collar(MAC, "PetKollar01").versions("H1", "F1");
		logIn(pet);
		DevCtrlActivity page = openRow(deviceList(), 1, DevCtrlActivity.class);
		ShadowActivity.IntentForResult dfu = startUpdate(page);
		collar.inRange(false);
		assertEquals(0, update(page, dfu).getIntExtra("dfu", 1));
		until(() -> string(R.string.dfu_fail).equals(ShadowToast.getTextOfLatestToast()), 5);
	}

	@Test
	public void anUpdateWhoseDownloadFailsSaysSoAndClosesTheProgress() throws Exception {
		String pet = addPet("Rex", MAC);
		new Collar(MAC, "PetKollar01").versions("H1", "F1");
		logIn(pet);
		DevCtrlActivity page = openRow(deviceList(), 1, DevCtrlActivity.class);
		until(() -> string(R.string.dfu_found).equals(text(page, R.id.tv_verson)), 30);
		// The server is stopped after the update is offered, so the download started by the tap
		// fails.
		ApiServer.stop();
		page.findViewById(R.id.ll_pat_dfu).performClick();
		until(() -> string(R.string.dfu_fail).equals(ShadowToast.getTextOfLatestToast()), 10);
		// The latest dialog is the download progress, which must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void devicePageWithTheLatestFirmwareOffersNoUpdate() throws Exception {
		String pet = addPet("Rex", MAC);
		new Collar(MAC, "PetKollar01").battery(80).versions("H1", "F2");
		logIn(pet);
		DevCtrlActivity page = openRow(deviceList(), 1, DevCtrlActivity.class);
		// With the collar already at F2, the page shows Nosengji instead of offering an update.
		until(() -> string(R.string.Nosengji).equals(text(page, R.id.tv_verson)), 30);
	}

	@Test
	public void aCollarOutOfRangeIsReportedLostAndCanBeUnbound() throws Exception {
		String pet = addPet("Rex", MAC);
		new Collar(MAC, "PetKollar01").inRange(false);
		logIn(pet);
		DevCtrlActivity page = openRow(deviceList(), 1, DevCtrlActivity.class);
		until(() -> string(R.string.PetLoss).equals(ShadowToast.getTextOfLatestToast()), 30);
		page.findViewById(R.id.btn_del_dev).performClick();
		// The page finishes right after the click, before any waiting is needed.
		assertTrue(page.isFinishing());
		assertEquals("", macInDb(pet));
		until(() -> "0".equals(unchecked(() -> macOnServer(pet))), 10);
	}

	@Test
	public void antiLossTellsWhenTheCollarGoesOutOfRangeAndIsFound() throws Exception {
		String pet = addPet("Rex", MAC);
		Collar collar = new Collar(MAC, "PetKollar01");
		collar.inRange(false);
		logIn(pet);
		MainsetActivity settings = settings();
		settings.findViewById(R.id.togBtnLoss).performClick();
		assertEquals(string(R.string.lossInform), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		Intent started;
		// Consumes started services until MyLossService comes up; it throws a NullPointerException
		// if that service was never started.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!MyLossService.class.getName().equals(started.getComponent().getClassName()));
		// The service is driven by hand with startId 1, because Robolectric does not run started
		// services.
		ServiceController<MyLossService> loss = Robolectric.buildService(MyLossService.class, started).create().startCommand(0, 1);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> notice(notices, R.string.petbeyondRange) != null, 30, 1000); // 20 s scans: a faster clock
		// The out-of-range notice's text must end with the pet's nickname.
		assertTrue(notice(notices, R.string.petbeyondRange).extras.getString(Notification.EXTRA_TEXT).endsWith("Rex"));
		collar.inRange(true);
		until(() -> notice(notices, R.string.petFound) != null, 30, 1000);

		// Tapping the toggle again must stop the service.
		settings.findViewById(R.id.togBtnLoss).performClick();
		assertEquals(MyLossService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		loss.destroy(); // within the scan window that found the collar: the scan ends with the service
		// The service's mLeScanCallback, read through DataViewsTest.get, must no longer be
		// registered with the adapter.
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(DataViewsTest.get(loss.get(), "mLeScanCallback")));
	}

	private Notification notice(NotificationManager notices, int title) {
		// Returns the first notification whose title matches the string, or null if there is none,
		// so callers can poll with it.
		for (Notification n : shadowOf(notices).getAllNotifications()) {
			if (string(title).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Parses each row's value for key as an int, in the order the rows came, for a compact
	 * comparison such as "[40, 41, 95]". A missing or non-numeric value throws a
	 * NumberFormatException.
	 */
	private static String offsets(List<HashMap<String, String>> rows, String key) {
		List<Integer> values = new ArrayList<>();
		for (HashMap<String, String> row : rows) {
			values.add(Integer.parseInt(row.get(key)));
		}
		return values.toString();
	}

	/**
	 * Wraps checked exceptions so that server calls can be used inside BooleanSupplier conditions.
	 * Any failure ends the surrounding until() with that exception.
	 */
	private static <T> T unchecked(Callable<T> c) {
		try {
			return c.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
