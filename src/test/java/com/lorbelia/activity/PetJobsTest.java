/*
 * Exercises the pet features for a freshly registered user: listing, viewing, adding, editing,
 * deleting and switching pets from their screens, and also the breed side bar's section lookup and
 * the birthday wheels on their own. Each test starts after JobSupport.fresh(), using a new email,
 * and logIn registers and logs in that account. Helpers seed pets through call, which adds the
 * user id and token from preferences, and read them back with pets. The started and next helpers
 * wait for a screen to be launched and then build it, while text, resource and rows read what a
 * screen shows. Screens are driven by clicks, dialogs and synthetic touches, and results are
 * checked on screen, on the server and in the local DataBaseManager.
 */
package com.lorbelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbelia.JobSupport;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.fragment.WdzzFragmentOne;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.sortlist.AddpetItemView;
import com.lorbelia.sortlist.SortAdapter;
import com.lorbelia.sortlist.SortModel;
import com.lorbelia.sortlist.showBirthtodayView;
import com.lorbelia.tools.Utils.DateUtils;
import com.lorbelia.tools.Utils.MD5;
import com.lorbelia.tools.Utils.SpUtils;
import com.lorbelia.tools.Utils.UploadUtil;
import com.lorbelia.tools.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The pet jobs, each from its screen, for a user of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest {
	/**
	 * Every account these tests register uses this password.
	 */
	private static final String PASSWORD = "secret12";
	private App app;
	private String email;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
		app = (App) RuntimeEnvironment.getApplication();
		// nanoTime makes the address differ from test to test, so no test registers an email an
		// earlier one used.
		email = "pets" + System.nanoTime() + "@example.com";
	}

	private void logIn() throws Exception {
		JobSupport.register(email, PASSWORD);
		main = JobSupport.logIn(email, PASSWORD);
	}

	/**
	 * Lets a check throw checked exceptions, such as the JSONException the pets calls can raise.
	 */
	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(Condition condition) throws Exception {
		JobSupport.waitFor(() -> {
			try {
				return condition.holds();
			} catch (Exception e) {
				// Any exception is rethrown as IllegalStateException, so a failing check ends the
				// wait with that error instead of counting as false.
				throw new IllegalStateException(e);
			}
		});
	}

	/** Waits for a screen of that type to be started, passing over others (such as the Bluetooth prompt). */
	private static Intent started(Activity from, Class<?> type) throws Exception {
		Intent[] intent = new Intent[1];
		// Intents with no component, such as implicit ones, and intents for other classes are
		// consumed and passed over; comparing class names avoids building a ComponentName with a
		// package.
		waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null
				&& intent[0].getComponent().getClassName().equals(type.getName()));
		// The returned intent has already left the queue, so a later wait only sees screens
		// started after it.
		return intent[0];
	}

	/** Waits for the screen that from opens, and creates it. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, started(from, type)).setup();
	}

	/** Calls the server as the logged-in user. */
	private JSONObject call(JSONObject request) throws Exception {
		// put changes the given request and returns it, so callers can build a request inline. The
		// user id and token are the strings saved at login under "userid" and "tocket".
		return JobSupport.call(request.put("userId", SpUtils.getString(app, "userid")).put("token", SpUtils.getString(app, "tocket")));
	}

	/** The pet with that id on the server, or with 0 all the user's pets, oldest first. */
	private JSONArray pets(int petId) throws Exception {
		return call(new JSONObject().put("FuncTag", 40000010).put("petId", petId)).getJSONArray("petList");
	}

	private int addPet(String name, String cateId, String birthday, int sex, String mac) throws Exception {
		// Every seeded pet weighs "12.5", and sex is sent as a string, so 2 becomes "2". The new
		// pet's id is read from the "id" field of the reply.
		return call(new JSONObject().put("FuncTag", 40000006).put("nickName", name).put("cateId", cateId).put("weight", "12.5")
				.put("birthday", birthday).put("sex", "" + sex).put("macAddress", mac)).getInt("id");
	}

	private static String text(View root, int id) {
		View view = root.findViewById(id);
		// Form rows are AddpetItemView, whose text comes from getTextContext; any other view is
		// cast to TextView, so an id for some other kind of view would throw.
		return view instanceof AddpetItemView ? ((AddpetItemView) view).getTextContext() : ((TextView) view).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int resource(View view, boolean background) {
		// With background true the view's background is read, otherwise its ImageView drawable;
		// either way the shadow reports the resource id it was loaded from.
		return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static ListView rows(Activity activity, int count) throws Exception {
		ListView rows = activity.findViewById(R.id.list_item);
		// Waits for exactly count items; populateItems then builds the row views, so getChildAt
		// returns real rows in a list that is not laid out.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		shadowOf(rows).populateItems();
		return rows;
	}

	private MyPetAddActivity openPetList() throws Exception {
		main.findViewById(R.id.lineSetting).performClick();
		// relaMypet appears only after the settings part is shown, so the click waits for it.
		waitFor(() -> main.findViewById(R.id.relaMypet) != null);
		main.findViewById(R.id.relaMypet).performClick();
		return next(main, MyPetAddActivity.class).get();
	}

	private static void setName(Activity form, String name) {
		// The name dialog is taken as the latest dialog. Its text is set, then its yes button is
		// pressed to hand the name to the form.
		form.findViewById(R.id.relaPetName).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.addpet_name_edittext)).setText(name);
		dialog.findViewById(R.id.addpet_name_yes).performClick();
	}

	private static void touch(View view, int action, float x, float y) {
		// One synthetic touch at (x, y), with zero down time, event time and meta state,
		// dispatched like a real touch so the view's own touch handling runs.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void listMyPetsAndOpenOne() throws Exception {
		logIn();
		addPet("Rex", "11", "2019-03-04", 1, "");
		// Mia is added after Rex, and the list screen shows her in row 0 and Rex in row 1.
		int mia = addPet("Mia", "21", "2021-06-07", 2, "");
		File png = new File(app.getCacheDir(), "mia.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The upload finishes later, so the test waits until the server reports a non-empty
		// headImg for Mia.
		new UploadUtil().setPic(png.getPath(), app, mia);
		waitFor(() -> !pets(mia).getJSONObject(0).getString("headImg").isEmpty());

		MyPetAddActivity list = openPetList();
		ListView rows = rows(list, 2);
		View row = rows.getChildAt(0);
		assertEquals("Rex", text(rows.getChildAt(1), R.id.tv_pet_name));
		// Category 21 must show as Persian. The age is this year minus 2021, so in 2024 it reads
		// "3 years old".
		assertEquals("Mia|Persian|" + (Calendar.getInstance().get(Calendar.YEAR) - 2021) + " years old", text(row, R.id.tv_pet_name)
				+ "|" + text(row, R.id.tv_pet_type) + "|" + text(row, R.id.tv_pet_age));
		// Sex 2 shows the woman icon in the row.
		assertEquals(R.mipmap.icon_woman_3x, resource(row.findViewById(R.id.img_pet_sex), false));

		shadowOf(rows).performItemClick(0);
		MypetActivity pet = next(list, MypetActivity.class).get();
		// The weight is the server's "12.5" with " KG" added, and the birthday is shown unchanged.
		assertEquals("Mia|Persian|12.5 KG|2021-06-07", text(pet, R.id.mypet_nick) + "|" + text(pet, R.id.mypet_type)
				+ "|" + text(pet, R.id.mypet_weight) + "|" + text(pet, R.id.mypet_PetBrith));
		assertEquals(R.mipmap.icon_pet_women_s, resource(pet.findViewById(R.id.activity_mypet_image_Woman), true));
		// The picture is the one stored for her picture's URL (cached under its MD5).
		String url = pets(mia).getJSONObject(0).getString("headImg");
		Bitmap picture = ((BitmapDrawable) ((ImageView) pet.findViewById(R.id.imgAddPet)).getDrawable()).getBitmap();
		// The shadow bitmap's description ends with the file name it was decoded from, so the
		// ending proves the image came from the MD5-named cache entry.
		assertTrue(shadowOf(picture).getDescription().endsWith(MD5.md5Password(url)));
	}

	@Test
	@Config(qualifiers = "zh")
	public void addPetThroughTheForm() throws Exception {
		logIn();
		MyPetAddActivity list = openPetList();
		list.findViewById(R.id.imgAdd).performClick();
		ActivityController<AddPetNewActivity> form = next(list, AddPetNewActivity.class);
		AddPetNewActivity add = form.get();
		setName(add, "Bobo");

		// Type: dog, then a breed, found through the side bar, from the list sorted by pinyin.
		add.findViewById(R.id.relaPetType).performClick();
		MyselectpatActivity select = next(add, MyselectpatActivity.class).get();
		// The dog button is clicked again on every poll until the select screen finishes.
		waitFor(() -> {
			select.findViewById(R.id.img_dog).performClick(); // ignored until the categories are in
			return select.isFinishing();
		});
		MySortListActivity sort = next(select, MySortListActivity.class).get();
		ListView breeds = sort.findViewById(R.id.country_lvcountry);
		waitFor(() -> breeds.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < breeds.getAdapter().getCount(); i++) {
			names.add(((SortModel) breeds.getAdapter().getItem(i)).getName());
		}
		// By pinyin these begin with C, G, H, J, K and L, so 柯基 is item 4.
		assertEquals("[柴犬, 贵宾, 哈士奇, 金毛, 柯基, 拉布拉多]", names.toString());
		View bar = sort.findViewById(R.id.sidrbar);
		// The side bar has 26 letter slots, and 10.5 / 26 of its height lands in the middle of
		// slot 10 (A is 0), which is K; touching it must select the first K row, item 4.
		touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 10.5f / 26); // K
		assertEquals(4, breeds.getSelectedItemPosition());
		shadowOf(breeds).performItemClick(4);
		// The chosen breed comes back to the form that is already open, so it is delivered as a
		// new intent instead of a new screen.
		form.newIntent(started(sort, AddPetNewActivity.class));

		// Weight: the ruler dragged 2.5 kg up from 20.
		add.findViewById(R.id.relaPetWeigth).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ruler = dialog.findViewById(R.id.tuneWheelView);
		// One kilogram on the ruler is 10 × 8 dp in pixels; at density 1 that is 80 px. Dragging
		// left by 2.5 of these from the start value of 20 gives 22.5.
		float kg = 10 * 8 * add.getResources().getDisplayMetrics().density;
		touch(ruler, MotionEvent.ACTION_DOWN, 300, 5);
		touch(ruler, MotionEvent.ACTION_MOVE, 300 - 2.5f * kg, 5);
		touch(ruler, MotionEvent.ACTION_UP, 300 - 2.5f * kg, 5);
		dialog.findViewById(R.id.dialog_weight_button1).performClick();

		// Birthday: 5 March three years ago.
		add.findViewById(R.id.relatPetBirth).performClick();
		// Year item 97 is three years ago, because item 100 is the current year (see the wheel
		// test below); month item 2 is March and day item 4 is the 5th.
		dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(97);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(4);
		dialog.findViewById(R.id.qd).performClick();
		// Choosing woman should store sex 2.
		add.findViewById(R.id.linePetSexWoman).performClick();

		// Photo: picked from the album, then cropped.
		add.findViewById(R.id.imgAddPet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
		// The album result is a content URI. The form then starts a crop, and that crop's result
		// carries a 200 × 200 bitmap under "data".
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		add.findViewById(R.id.lineSure).performClick();
		MyPetAddActivity after = next(add, MyPetAddActivity.class).get();
		String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 3) + "-03-05";
		// The pet and its picture reach the server after the form has closed, so both are waited
		// for.
		waitFor(() -> pets(0).length() == 1 && !pets(0).getJSONObject(0).getString("headImg").isEmpty());
		JSONObject pet = pets(0).getJSONObject(0);
		// Category 15 is the corgi (the prompt test below passes "Corgi" with "15"), the weight is
		// 22.5 from the ruler, and sex 2 comes from the woman button.
		assertEquals("Bobo 15 22.5 " + birthday + " 2", pet.getString("nickName") + " " + pet.getString("cateId") + " "
				+ pet.getString("weight") + " " + pet.getString("birthday") + " " + pet.getInt("sex"));
		// The new pet must also be written to the local database under its PetID.
		waitFor(() -> DataBaseManager.getInstance(app).getObjectNode("PetID", pet.getString("id")) != null);
		assertEquals("Bobo", text(rows(after, 1).getChildAt(0), R.id.tv_pet_name));
	}

	@Test
	public void addPetCameraAsksForThePermissionAfterADenial() throws Exception {
		// The form is built directly with islist "0", without logging in.
		AccountJobsTest.cameraAfterADenial(Robolectric.buildActivity(AddPetNewActivity.class,
				new Intent().putExtra("islist", "0")).setup(), R.id.imgAddPet);
	}

	@Test
	public void addPetFromTheDashboardPromptSendsNothingWhileAFieldIsMissing() throws Exception {
		logIn();
		// After login the dashboard shows an AddpetDialog, and its yes button opens the form.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddpetDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		ActivityController<AddPetNewActivity> form = next(main, AddPetNewActivity.class);
		AddPetNewActivity add = form.get();
		add.findViewById(R.id.lineSure).performClick();
		// With nothing filled in, the missing name is reported first.
		assertEquals(add.getString(R.string.nickIsNull), ShadowToast.getTextOfLatestToast());

		// Everything but the birthday, which the server would not need.
		setName(add, "Bobo");
		// Hands the form a breed the way the sort screen's intent does.
		form.newIntent(new Intent().putExtra("PetSort", "Corgi").putExtra("cateId", "15"));
		add.findViewById(R.id.relaPetWeigth).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ruler = dialog.findViewById(R.id.tuneWheelView);
		// The ruler is dragged 100 px left and never lifted before the weight is confirmed.
		touch(ruler, MotionEvent.ACTION_DOWN, 300, 5);
		touch(ruler, MotionEvent.ACTION_MOVE, 200, 5);
		dialog.findViewById(R.id.dialog_weight_button1).performClick();
		add.findViewById(R.id.lineSure).performClick();
		// With name, breed and weight filled in, the missing birthday is what gets reported.
		assertEquals(add.getString(R.string.birthIsNull), ShadowToast.getTextOfLatestToast());
		// Sending would keep the button off until the answer.
		assertTrue(add.findViewById(R.id.lineSure).isEnabled());
		// Nothing reached the server.
		assertEquals(0, pets(0).length());
	}

	@Test
	public void editPet() throws Exception {
		logIn();
		int rex = addPet("Rex", "11", "2019-03-04", 1, "");
		MyPetAddActivity list = openPetList();
		shadowOf(rows(list, 1)).performItemClick(0);
		MypetActivity pet = next(list, MypetActivity.class).get();
		pet.findViewById(R.id.activity_mypet_update).performClick();
		Intent editing = started(pet, AddPetNewActivity.class);

		// Nothing changed: the form closes at once (after sending it would wait for the answer).
		AddPetNewActivity edit = Robolectric.buildActivity(AddPetNewActivity.class, editing).setup().get();
		edit.findViewById(R.id.lineSure).performClick();
		// An unchanged form finishes at once, without waiting for any server answer.
		assertTrue(edit.isFinishing());

		// A second form is built from the same intent, so it starts from the server's values
		// again.
		edit = Robolectric.buildActivity(AddPetNewActivity.class, editing).setup().get();
		assertEquals("Rex|12.5 KG", text(edit, R.id.relaPetName) + "|" + text(edit, R.id.relaPetWeigth));
		setName(edit, "Rexy");
		edit.findViewById(R.id.linePetSexWoman).performClick();
		edit.findViewById(R.id.lineSure).performClick();
		MypetActivity shown = next(edit, MypetActivity.class).get();
		// Category 11 shows as Golden Retriever. The name and sex changed, while breed, weight and
		// birthday stayed as they were.
		assertEquals("Rexy|Golden Retriever|12.5 KG|2019-03-04", text(shown, R.id.mypet_nick) + "|" + text(shown, R.id.mypet_type)
				+ "|" + text(shown, R.id.mypet_weight) + "|" + text(shown, R.id.mypet_PetBrith));
		assertEquals(R.mipmap.icon_pet_women_s, resource(shown.findViewById(R.id.activity_mypet_image_Woman), true));
		JSONObject server = pets(rex).getJSONObject(0);
		// The server must have sex 2 and keep category 11 and weight 12.5.
		assertEquals("Rexy 2 11 12.5", server.getString("nickName") + " " + server.getInt("sex") + " "
				+ server.getString("cateId") + " " + server.getString("weight"));
	}

	@Test
	public void deletePet() throws Exception {
		logIn();
		int rex = addPet("Rex", "11", "2019-03-04", 1, "");
		int mia = addPet("Mia", "21", "2021-06-07", 2, "");
		MyPetAddActivity list = openPetList();
		// Row 1 is Rex, since the list shows the newer Mia first.
		shadowOf(rows(list, 2)).performItemClick(1);
		MypetActivity pet = next(list, MypetActivity.class).get();
		DataBaseManager db = DataBaseManager.getInstance(app);
		// Rex has to be in the local database before deleting, so that its removal there can be
		// checked.
		waitFor(() -> db.getObjectNode("PetID", "" + rex) != null);
		pet.findViewById(R.id.btnDelPet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.clean).performClick();

		// Confirming the delete returns to the pet list, and only Mia remains on the server.
		MyPetAddActivity after = next(pet, MyPetAddActivity.class).get();
		assertEquals(1, pets(0).length());
		assertEquals(mia, pets(0).getJSONObject(0).getInt("id"));
		waitFor(() -> db.getObjectNode("PetID", "" + rex) == null);
		ListView rows = rows(after, 1);
		assertEquals("Mia", text(rows.getChildAt(0), R.id.tv_pet_name));

		// A delete the server refuses (a stale token) keeps the pet here too.
		shadowOf(rows).performItemClick(0);
		pet = next(after, MypetActivity.class).get();
		// The real token is kept so it can be put back after the server is made to refuse with
		// "stale".
		String token = SpUtils.getString(app, "tocket"), notExist = pet.getString(R.string.codePetNotExist);
		SpUtils.setData(app, "tocket", "stale");
		pet.findViewById(R.id.btnDelPet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.clean).performClick();
		waitFor(() -> notExist.equals(ShadowToast.getTextOfLatestToast()));
		// The wait gives any late local delete time to run before the test checks that Mia is
		// still stored.
		Thread.sleep(500);
		assertTrue(db.getObjectNode("PetID", "" + mia) != null);
		SpUtils.setData(app, "tocket", token);
		// Clearing toasts means the next wait can only be satisfied by a new toast.
		ShadowToast.reset();

		// A pet the server no longer knows.
		assertEquals(0, call(new JSONObject().put("FuncTag", 40000009).put("petId", mia)).getInt("TagCode"));
		pet.findViewById(R.id.btnDelPet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.clean).performClick();
		waitFor(() -> notExist.equals(ShadowToast.getTextOfLatestToast()));
		// The pet screen stays open, and the app's shared dialog is not left showing.
		assertFalse(pet.isFinishing());
		assertFalse(app.diaLog.isShowing());
	}

	/** Native graphics, where the dashboard really decodes the pet's picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void switchTheCurrentPet() throws Exception {
		logIn();
		addPet("Rex", "11", "2019-03-04", 1, "");
		// Only Mia has a collar address.
		int mia = addPet("Mia", "21", "2021-06-07", 2, "AA:BB:CC:DD:EE:FF");
		// Logging in again finds the two pets.
		main = JobSupport.logIn(email, PASSWORD);
		WdzzFragmentOne dashboard = (WdzzFragmentOne) main.getFragmentManager().findFragmentById(R.id.fragment_content);
		waitFor(() -> main.findViewById(R.id.Switch).getVisibility() == View.VISIBLE);
		// Before the switch, the dashboard shows some pet other than Mia.
		assertTrue(dashboard.shownPetId != mia);

		main.findViewById(R.id.Switch).performClick();
		PetListActivity pets = next(main, PetListActivity.class).get();
		ListView rows = rows(pets, 2);
		// The order of the rows is not relied on; Mia is found by her name.
		shadowOf(rows).performItemClick(text(rows.getChildAt(0), R.id.tv_pet_name).equals("Mia") ? 0 : 1);
		assertTrue(pets.isFinishing());
		// The "pet_id" preference changes at once, while the database's current pet changes later
		// and is waited for.
		assertEquals("" + mia, SpUtils.getString(app, "pet_id"));
		DataBaseManager db = DataBaseManager.getInstance(app);
		waitFor(() -> ("" + mia).equals(db.getCurrentPetId()));

		// Back on the dashboard: Mia's data, and her collar's charts instead of the bind prompt.
		JobSupport.mainScreen.pause().resume();
		waitFor(() -> dashboard.shownPetId == mia && main.findViewById(R.id.viewLayout).getVisibility() == View.VISIBLE);
		// Mia has a collar address, so the bind prompt must stay hidden.
		assertEquals(View.GONE, main.findViewById(R.id.bindLayout).getVisibility());
	}

	@Test
	public void sideBarLetterWithoutARowGivesMinusOne() {
		List<SortModel> list = new ArrayList<>();
		// The adapter gets the letters C, G, G, L and an empty one. 'G' must map to position 1,
		// the first of the two G rows, and 'A', which no row has, must map to -1.
		for (String letter : new String[] {"C", "G", "G", "L", ""}) {
			SortModel model = new SortModel();
			model.setSortLetters(letter);
			list.add(model);
		}
		SortAdapter adapter = new SortAdapter(app, list, new ListView(app), SortAdapter.Dog);
		assertEquals(1, adapter.getPositionForSection('G'));
		assertEquals(-1, adapter.getPositionForSection('A'));
	}

	/** Turns a wheel by whole rows, as a finger would. */
	private static void roll(View wheel, int rows) {
		// Each row is taken as a fifth of the wheel's height. The drag goes up from the middle by
		// that much per row, so for a 250 px wheel one row is 50 px.
		float y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, 5, y);
		touch(wheel, MotionEvent.ACTION_MOVE, 5, y - rows * wheel.getHeight() / 5f);
		touch(wheel, MotionEvent.ACTION_UP, 5, y - rows * wheel.getHeight() / 5f);
	}

	@Test
	public void birthdayWheelsGiveARealDayNotAfterToday() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] picked = new String[1];
		showBirthtodayView wheels = new showBirthtodayView(activity);
		wheels.setOnValueChanger(value -> picked[0] = value);
		wheels.show();
		// roll needs the wheel's height, so the test waits for layout first.
		waitFor(() -> wheels.findViewById(R.id.year).getHeight() > 0);
		WheelView year = wheels.findViewById(R.id.year), month = wheels.findViewById(R.id.month), day = wheels.findViewById(R.id.day);
		// 31 December of this year, which is later than today unless today is that day.
		year.setCurrentItem(100);
		month.setCurrentItem(11);
		day.setCurrentItem(30);
		wheels.findViewById(R.id.qd).performClick();
		// A date after today comes back as today, in the same format DateUtils.getCurrentDate()
		// uses.
		assertEquals(DateUtils.getCurrentDate(), picked[0]);

		// 29 February of a leap year, then the year turned on by one: February has 28 days there.
		int leap = Calendar.getInstance().get(Calendar.YEAR) - 2;
		// The year two before now is rounded down to a multiple of 4, so 2025 gives 2023 and then
		// 2020.
		leap -= leap % 4;
		// Year items run from 100 years back up to this year, so 2020 in 2025 is item 100 − 2025 +
		// 2020 = 95.
		year.setCurrentItem(100 - Calendar.getInstance().get(Calendar.YEAR) + leap);
		month.setCurrentItem(0);
		// The month is set to January (item 0) and dragged one row on to February, and day item 28
		// is the 29th.
		roll(month, 1);
		day.setCurrentItem(28);
		// Rolling the year one row on reaches leap + 1, whose February has 28 days, so the picked
		// day must drop to 28.
		roll(year, 1);
		wheels.findViewById(R.id.qd).performClick();
		assertEquals((leap + 1) + "-02-28", picked[0]);
	}
}
