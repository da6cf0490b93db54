package com.lorbelia.activity;

import static com.lorbelia.JobSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.lorbelia.JobSupport;
import com.lorbelia.R;
import com.lorbelia.app.App;
import com.lorbelia.app.Constant;
import com.lorbelia.sortlist.AddpetDialog;
import com.lorbelia.tools.ActivityCompareUI;
import com.lorbelia.tools.ActivityPandectUI;
import com.lorbelia.tools.ActivityUI;
import com.lorbelia.tools.CircleUI02;
import com.lorbelia.tools.SleepCompareUI;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data views, opened from their controls after a login that downloads these rows (charts hold bar
 * heights in px, the largest at 80dp = 80px):
 * today: sport at offsets 40 (100 steps, 5 min active, walk, 1500 cal), 41 (50, 0, still, 1000), 42 (30, 0,
 * run, 2500); sleep light at 300, deep at 420, awake at 480, light at 600. Yesterday: sport at 20 (300 steps,
 * 700 cal), deep sleep from 1320. Three days back: deep sleep at 1200, light at 1260.
 */
@RunWith(RobolectricTestRunner.class)
public class DataViewsTest {
	private static final String PW = "secret12";
	/** {days back, offset, steps, activeTime, mode, calory} and {days back, minute, mode}. */
	private static final int[][] SPORT = {{0, 40, 100, 5, 1, 1500}, {0, 41, 50, 0, 0, 1000}, {0, 42, 30, 0, 2, 2500},
			{1, 20, 300, 0, 0, 700}};
	private static final int[][] SLEEP = {{3, 1200, 1}, {3, 1260, 2}, {1, 1320, 1}, {0, 300, 2}, {0, 420, 1}, {0, 480, 3},
			{0, 600, 2}};

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
	}

	static String day(int back) {
		return LocalDate.now().minusDays(back).toString();
	}

	/** Logs in a user whose one pet has the given collar address and, on the server, the rows above. */
	private static MainActivity logIn(String email, String mac) throws Exception {
		JobSupport.register(email, PW);
		JSONObject login = JobSupport.call(new JSONObject().put("FuncTag", Constant.FuncLogin).put("email", email)
				.put("p", MD5.md5Password(PW)));
		String user = new JSONObject().put("userId", login.getString("userId")).put("token", login.getString("token")).toString();
		String pet = JobSupport.call(new JSONObject(user).put("FuncTag", Constant.FuncAddPet).put("cateId", "11")
				.put("nickName", "Rex").put("birthday", "2015-01-01").put("macAddress", mac)).getString("id");
		JSONArray sport = new JSONArray(), sleep = new JSONArray();
		for (int[] r : SPORT) {
			sport.put(new JSONObject().put("sportDate", day(r[0])).put("offset", "" + r[1]).put("stepCount", "" + r[2])
					.put("activeTime", "" + r[3]).put("mode", "" + r[4]).put("calory", "" + r[5]).put("distance", "3"));
		}
		for (int[] r : SLEEP) {
			sleep.put(new JSONObject().put("sleepDate", day(r[0])).put("sleepTime", "" + r[1]).put("sleepState", "" + r[2]));
		}
		JobSupport.call(new JSONObject(user).put("FuncTag", Constant.FuncAddData).put("petId", pet).put("sportList", sport));
		JobSupport.call(new JSONObject(user).put("FuncTag", Constant.FuncAddSleepData).put("petId", pet).put("sleepList", sleep));
		return JobSupport.logIn(email, PW);
	}

	/** The main tab once its cards show today's rows. */
	private static MainActivity dashboard(String email) throws Exception {
		MainActivity main = logIn(email, "AA:BB:CC:DD:EE:FF");
		View act = main.findViewById(R.id.actPandectUI);
		// The activity card is the last of the three to get its data.
		JobSupport.waitFor(() -> n(act, "allActiveTime") == 35);
		return main;
	}

	public static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static int n(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	public static int[] ints(Object o, String name) {
		return (int[]) get(o, name);
	}

	/** Sleep views work out their spans and totals while drawing a frame. */
	public static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	/** A sleep view's day of 1440 minutes spans its axis's 96 quarter-hour columns. */
	static void fullDayOnAxis(View v) {
		assertEquals(96 * n(v, "columnWidth"), 1440 * ((Number) get(v, "minWidth")).floatValue(), 0.01);
	}

	/** Taps the control and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, int control, Class<T> screen) throws InterruptedException {
		from.findViewById(control).performClick();
		return Robolectric.buildActivity(screen, JobSupport.next(from, screen)).setup().get();
	}

	/** The trend after tapping a range button, once the server's sums (n points) are drawn. */
	static int[] range(Activity a, int button, View trend, int points) throws Exception {
		a.findViewById(button).performClick();
		JobSupport.waitFor(() -> ints(trend, "tempData").length == points);
		return ints(trend, "tempData");
	}

	@Test
	public void dashboardShowsTheDayAndStepsBetweenDays() throws Exception {
		MainActivity main = dashboard("dash@example.com");
		View act = main.findViewById(R.id.actPandectUI), sleep = main.findViewById(R.id.sleepPandectUI),
				consume = main.findViewById(R.id.consumePandectUI);
		assertEquals(View.VISIBLE, main.findViewById(R.id.viewLayout).getVisibility());
		// Active: 3 slots of 15 min less 10 for the 5 drastic minutes, within the 120 awake minutes.
		assertEquals(35, n(act, "allActiveTime"));
		assertEquals(5, n(act, "allDrasticTime"));
		assertEquals(30, n(act, "allGeneralTime"));
		assertEquals(80, ints(act, "data")[20]);
		assertEquals(16, ints(act, "data")[21]);
		// A record whose 15 active minutes fill its slot counts them all.
		ActivityPandectUI full = new ActivityPandectUI(main);
		full.setSportdataAndShow(rows("offSet", 40, "stepCount", 100, "activeTime", 15, "mode", 1), rows());
		assertEquals(15, n(full, "allDrasticTime"));
		assertEquals(5000, n(consume, "allCalories"));
		assertEquals(2500, n(consume, "generalCalories"));
		assertEquals(2500, n(consume, "drasticCalories"));
		draw(sleep);
		// Deep: 300 carried over from yesterday + 60; light 120.
		assertEquals(6, n(sleep, "sleepTimeHighHour"));
		assertEquals(2, n(sleep, "sleepTimeSmallHour"));
		assertEquals(480, n(sleep, "allSleepTime"));
		fullDayOnAxis(sleep);

		main.findViewById(R.id.linePre).performClick();
		assertEquals(day(1), text(main, R.id.textDate));
		JobSupport.waitFor(() -> ints(act, "data")[10] == 80);
		assertEquals(700, n(consume, "allCalories"));
		draw(sleep);
		assertEquals(120, n(sleep, "allSleepTime"));

		main.findViewById(R.id.lineNext).performClick();
		assertEquals(day(0), text(main, R.id.textDate));
		assertFalse(main.findViewById(R.id.lineNext).isEnabled());
		JobSupport.waitFor(() -> n(act, "allActiveTime") == 35);
		for (int i = 0; i < 6; i++) {
			main.findViewById(R.id.linePre).performClick();
		}
		assertEquals(day(5), text(main, R.id.textDate));
		assertFalse(main.findViewById(R.id.linePre).isEnabled());
	}

	@Test
	public void dashboardRebuiltAndLeftWhileItWaitsCrashesNothing() throws Exception {
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			MainActivity main = logIn("leave@example.com", "AA:BB:CC:DD:EE:FF");
			// The first display of the cards waits 4 s behind a dialog.
			JobSupport.waitFor(() -> main.findViewById(R.id.viewLayout).isShown() && !((App) main.getApplication()).isLoadingDate);
			FragmentManager fragments = main.getFragmentManager();
			Fragment page = fragments.findFragmentById(R.id.fragment_content);
			fragments.beginTransaction().detach(page).commitNow();
			fragments.beginTransaction().attach(page).commitNow();
			main.findViewById(R.id.linePre).performClick(); // its reload comes 600 ms later
			JobSupport.mainScreen.pause().stop().destroy();
			Thread.sleep(4500);
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void petWithoutCollarShowsBindPromptAndNoPetTheAddPetPrompt() throws Exception {
		MainActivity main = logIn("nocollar@example.com", "");
		JobSupport.waitFor(() -> main.findViewById(R.id.bindLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.viewLayout).getVisibility());

		JobSupport.register("nopet@example.com", PW);
		MainActivity empty = JobSupport.logIn("nopet@example.com", PW);
		JobSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddpetDialog);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.bindLayout).getVisibility());
	}

	@Test
	public void activityDetailShowsDayComparisonAndTrends() throws Exception {
		ActActvity detail = open(dashboard("act@example.com"), R.id.actPandectUI, ActActvity.class);
		View day = detail.findViewById(R.id.actUI), compare = detail.findViewById(R.id.activityCompareUI),
				trend = detail.findViewById(R.id.brokenLineUI);
		JobSupport.waitFor(() -> get(trend, "tempData") != null);
		// The today-vs-yesterday curves stand on a baseline inside the view.
		assertEquals(compare.getHeight() - 3 * n(compare, "radios"), n(compare, "heightT"));
		assertEquals(35, n(day, "allMin"));
		assertEquals(5, n(day, "allDrasticTime"));
		assertEquals(30, n(day, "allGeneralTime"));
		assertEquals(80, ints(day, "data")[20]);
		// Today's 150 steps at 10:00 against yesterday's 300 at 05:00, on one scale.
		assertEquals(40, ints(compare, "dataA")[20]);
		assertEquals(80, ints(compare, "dataB")[10]);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 80, 48}, ints(trend, "tempData"));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 80}, range(detail, R.id.dateRange_Amothe, trend, 10));
		assertTrue(range(detail, R.id.dateRange_Ayaer, trend, 12)[11] > 0);
		// Another day: three full slots of vigorous minutes leave no ordinary time, and without
		// today's steps the comparison shows yesterday's alone.
		((ActivityUI) day).setSportdataAndShow(rows("offSet", 40, "stepCount", 100, "activeTime", 15, "mode", 1,
				"offSet", 41, "stepCount", 100, "activeTime", 15, "mode", 1,
				"offSet", 42, "stepCount", 100, "activeTime", 15, "mode", 2));
		assertEquals(45, n(day, "allDrasticMin"));
		assertEquals(0, n(day, "allGeneralMin"));
		((ActivityCompareUI) compare).setSportdataAndShow(rows(), rows("offSet", 20, "stepCount", 300));
		assertEquals(0, ints(compare, "dataA")[20]);
		assertEquals(80, ints(compare, "dataB")[10]);
		leaveWhileLoading(detail);
	}

	/** Opens the detail screen again and leaves it while its month sums are on their way; they still come. */
	static void leaveWhileLoading(Activity detail) throws Exception {
		ActivityController<? extends Activity> gone = Robolectric.buildActivity(detail.getClass(), detail.getIntent()).setup();
		gone.get().findViewById(R.id.dateRange_Amothe).performClick();
		Dialog loading = ((App) detail.getApplication()).diaLog;
		gone.pause().stop().destroy();
		JobSupport.waitFor(() -> !loading.isShowing());
	}

	/** In the day view's ordinary-activity row, the hour's unit starts after the hour as drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void activityDayRowLeavesRoomForTheHour() {
		ActivityUI day = new ActivityUI(RuntimeEnvironment.getApplication());
		day.setallSportTIme(600);
		day.setSportdataAndShow(rows("offSet", 40, "stepCount", 100, "activeTime", 0, "mode", 0));
		day.layout(0, 0, 480, 400);
		List<float[]> spans = new ArrayList<>();
		day.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				spans.add(new float[] {x, x + paint.measureText(text)});
			}
		});
		// The title and the four pieces of the total come first, then the ordinary hour and its unit.
		assertTrue(spans.get(6)[0] >= spans.get(5)[1]);
	}

	@Test
	public void consumptionDetailShowsTotalsAndTrends() throws Exception {
		ConsumeActivity detail = open(dashboard("kcal@example.com"), R.id.consumePandectUI, ConsumeActivity.class);
		View day = detail.findViewById(R.id.sleepUI), trend = detail.findViewById(R.id.consumeBrokenLineUI);
		JobSupport.waitFor(() -> get(trend, "tempData") != null);
		assertEquals(5000, n(day, "allCalories"));
		assertEquals(2500, n(day, "generalCalories"));
		assertEquals(2500, n(day, "drasticCalories"));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 11, 80}, ints(trend, "tempData"));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 80}, range(detail, R.id.dateRange_Amothe, trend, 10));
		assertTrue(range(detail, R.id.dateRange_Ayaer, trend, 12)[11] > 0);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 11, 80}, range(detail, R.id.dateRange_Aweek, trend, 7));
		leaveWhileLoading(detail);
	}

	@Test
	public void sleepDetailShowsDayComparisonAndTrends() throws Exception {
		SleepActivity detail = open(dashboard("sleep@example.com"), R.id.sleepPandectUI, SleepActivity.class);
		View day = detail.findViewById(R.id.sleepUI), compare = detail.findViewById(R.id.sleepCompareUI),
				trend = detail.findViewById(R.id.sleepBrokenLineUI);
		JobSupport.waitFor(() -> get(trend, "tempData") != null);
		draw(day);
		draw(day);
		assertEquals(6, n(day, "sleepTimeHighHour"));
		assertEquals(2, n(day, "sleepTimeSmallHour"));
		assertEquals(8, n(day, "allSleepTimeHour"));
		// One set of bars however many frames: carried-over deep, light, deep.
		assertArrayEquals(new long[] {300, 120, 60}, minutes(day, "rectFArrayList"));
		fullDayOnAxis(day);
		assertEquals((compare.getWidth() - 2 * n(compare, "radios")) / 97, n(compare, "columnWidth"));
		assertTrue(n(compare, "columnWidth") > 0);
		draw(compare);
		draw(compare);
		// Bar lengths in minutes, one set however many frames: today carried-over deep, light, deep;
		// yesterday deep from 1320 to the chart's end at 1430.
		assertArrayEquals(new long[] {300, 120, 60}, minutes(compare, "rectFArrayList"));
		assertArrayEquals(new long[] {110}, minutes(compare, "yestodayrectFArrayList"));
		fullDayOnAxis(compare);
		// A deep span whose first quarter holds 12 steps (0.8 a minute, more than 0.67) starts after it.
		((SleepCompareUI) compare).setSleepdataAndShow(rows(), rows(), rows("Mode", 2, "Minutes", 300, "Mode", 1,
				"Minutes", 420, "Mode", 3, "Minutes", 480), rows(), rows("offSet", 28, "stepCount", 12), rows());
		draw(compare);
		assertArrayEquals(new long[] {120, 45}, minutes(compare, "rectFArrayList"));
		// Yesterday's deep span is rated by yesterday's steps.
		((SleepCompareUI) compare).setSleepdataAndShow(rows(), rows("Mode", 2, "Minutes", 300, "Mode", 1, "Minutes", 420,
				"Mode", 3, "Minutes", 480), rows(), rows(), rows(), rows("offSet", 28, "stepCount", 12));
		draw(compare);
		assertArrayEquals(new long[] {120, 45}, minutes(compare, "yestodayrectFArrayList"));
		// The week's points are the day totals (60, 120, 480 minutes): the last light state of today and of the
		// day before a day without rows does not run on to midnight.
		assertArrayEquals(new int[] {0, 0, 0, 10, 0, 20, 80}, ints(trend, "tempData"));
		// The month's newest spans sum those day totals: 60 minutes three days back, 600 for the last three days.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 8, 80}, range(detail, R.id.dateRange_Amothe, trend, 10));
		assertTrue(range(detail, R.id.dateRange_Ayaer, trend, 12)[11] > 0);
		assertArrayEquals(new int[] {0, 0, 0, 10, 0, 20, 80}, range(detail, R.id.dateRange_Aweek, trend, 7));
		assertEquals(1, n(trend, "mType"));
	}

	/** Rows of key-value pairs, each row starting again at the first key. */
	static ArrayList<HashMap<String, String>> rows(Object... pairs) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].equals(pairs[0])) {
				rows.add(new HashMap<>());
			}
			rows.get(rows.size() - 1).put((String) pairs[i], "" + pairs[i + 1]);
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	static long[] minutes(View v, String bars) {
		float perMinute = ((Number) get(v, "minWidth")).floatValue();
		return ((List<RectF>) get(v, bars)).stream().mapToLong(r -> Math.round(r.width() / perMinute)).toArray();
	}

	@Test
	public void morePageShowsRingsAndAdviceForADay() throws Exception {
		MainActivity main = dashboard("more@example.com");
		draw(main.findViewById(R.id.sleepPandectUI));
		PetMoreActivity more = open(main, R.id.imgMoreActivity, PetMoreActivity.class);
		View sport = more.findViewById(R.id.circleUI03), sleep = more.findViewById(R.id.circleUI04);
		assertEquals(35, n(sport, "allTime"));
		assertEquals(480, n(sleep, "allTime"));
		assertEquals(more.getString(R.string.sleepprompt), text(more, R.id.petMortext2));
		assertEquals(more.getString(R.string.Strive), text(more, R.id.petMortext3));

		// Yesterday: one still slot outside the sleep, and deep sleep from 1320 to midnight; the
		// targets of a past day are 300 and 600 minutes.
		more.findViewById(R.id.line_pre).performClick();
		JobSupport.waitFor(() -> n(sleep, "allTime") == 120);
		assertEquals(day(1), text(more, R.id.tv_date));
		assertEquals(15, n(sport, "allTime"));
		assertEquals("5", get(more.findViewById(R.id.circleUI01), "mText"));
		assertEquals("20", get(more.findViewById(R.id.circleUI02), "mText"));
		// A decimal score ends its count on the whole part.
		CircleUI02 ring = new CircleUI02(more);
		ring.setText("62.5");
		Animation climb = (Animation) get(ring, "anim");
		climb.getTransformation(0, new Transformation());
		climb.getTransformation(2000, new Transformation());
		assertEquals(62, n(ring, "mCount"));
		assertEquals(more.getString(R.string.improveprompt3), text(more, R.id.petMortext1));

		// Today again, by the page's own rules: the awake span before the last slot and two still slots.
		more.findViewById(R.id.line_next).performClick();
		JobSupport.waitFor(() -> n(sport, "allTime") == 150);
		assertEquals(480, n(sleep, "allTime"));

		// Two days back, a day without rows: the rings show 0 and the loading dialog closes.
		more.findViewById(R.id.line_pre).performClick();
		more.findViewById(R.id.line_pre).performClick();
		JobSupport.waitFor(() -> n(sport, "allTime") == 0 && n(sleep, "allTime") == 0);
		JobSupport.waitFor(() -> !((Dialog) get(more, "myDiaLog")).isShowing());
		assertEquals("0", get(more.findViewById(R.id.circleUI01), "mText"));
		// Sport rows without sleep rows: only a slot of the day that passes the activity check counts.
		more.setSportdataAndShow(rows("mode", 1, "activeTime", 5, "offSet", 30, "mode", 0, "activeTime", 0, "offSet", 31,
				"mode", 0, "activeTime", 0, "offSet", 97), new ArrayList<>());
		assertEquals(15, n(sport, "allTime"));

		// A day without sleep rows on the dashboard hands on no sleep time.
		main.findViewById(R.id.linePre).performClick();
		main.findViewById(R.id.linePre).performClick();
		View act = main.findViewById(R.id.actPandectUI);
		JobSupport.waitFor(() -> n(act, "allActiveTime") == 0);
		draw(main.findViewById(R.id.sleepPandectUI));
		main.findViewById(R.id.imgMoreActivity).performClick();
		assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("sleepAllTime", -1));
	}
}
