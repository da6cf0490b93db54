/*
 * Checks how the sleep and activity views total a day and compare two days, using rows stored
 * through DataBaseManager as the sync stores them. Each test writes rows, has AccordingDateGetData
 * load a date into views, waits with JobSupport until they are filled, and reads their values by
 * field name with the DataViewsTest helpers.
 */
package com.lorbelia.tools.Utils;

import static com.lorbelia.activity.DataViewsTest.draw;
import static com.lorbelia.activity.DataViewsTest.get;
import static com.lorbelia.activity.DataViewsTest.ints;
import static com.lorbelia.activity.DataViewsTest.n;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.lorbelia.JobSupport;
import com.lorbelia.activity.DataViewsTest;
import com.lorbelia.databean.DataBaseManager;
import com.lorbelia.databean.ObjectSleepInfo;
import com.lorbelia.databean.ObjectsportInfo;
import com.lorbelia.tools.ActivityCompareUI;
import com.lorbelia.tools.ActivityUI;
import com.lorbelia.tools.SleepPandectUI;
import com.lorbelia.tools.SleepUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Day and week rules of the charts, on rows written as the sync writes them (heights in px, 80dp = 80px). */
@RunWith(RobolectricTestRunner.class)
public class AggregationTest {
	/**
	 * DAY and BEFORE are consecutive dates, so BEFORE is DAY's yesterday.
	 */
	private static final String PET = "77", DAY = "2016-05-10", BEFORE = "2016-05-09";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
	}

	/**
	 * Every field is stored as text; calory and distance are fixed because no assertion reads
	 * them.
	 */
	private static ObjectsportInfo sport(String day, int offset, int steps, int active, int mode) {
		ObjectsportInfo s = new ObjectsportInfo();
		s.setPetID(PET);
		s.setSportDate(day);
		s.setOffset("" + offset);
		s.setStepCount("" + steps);
		s.setActiveTime("" + active);
		s.setCalory("1000");
		s.setDistance("3");
		s.setMode("" + mode);
		return s;
	}

	private static ObjectSleepInfo sleep(String day, int minutes, int mode) {
		ObjectSleepInfo s = new ObjectSleepInfo();
		s.setPetID(PET);
		s.setDate(day);
		s.setMinutes("" + minutes);
		s.setMode("" + mode);
		return s;
	}

	@Test
	public void sleepCardAndDetailTrimDeepSleepAfterSteps() throws Exception {
		DataBaseManager db = DataBaseManager.getInstance(app);
		db.addSleeptDate2(Arrays.asList(sleep(DAY, 0, 2), sleep(DAY, 60, 1), sleep(DAY, 120, 3)));
		// 25 steps in the first half hour of the deep sleep (0.83 a minute) end it at 90.
		db.addSportDate2(Arrays.asList(sport(DAY, 4, 20, 0, 0), sport(DAY, 5, 5, 0, 0)));
		SleepPandectUI card = new SleepPandectUI(app);
		SleepUI detail = new SleepUI(app);
		new AccordingDateGetData(app).setDate(DAY).getSleepDate(PET, card).getSleepDate(PET, detail);
		// Waits for all three sleep rows in the detail view; drawing earlier could read none.
		JobSupport.waitFor(() -> ((List<?>) get(detail, "todaydayTemp")).size() == 3);
		for (View v : new View[] {card, detail}) {
			draw(v);
			// Light sleep from minute 0 to 60 gives 1 hour; deep sleep would last 60 minutes up to
			// the awake row at 120, but the steps cut it to 0 h 30 min.
			assertEquals(1, n(v, "sleepTimeSmallHour"));
			assertEquals(0, n(v, "sleepTimeHighHour"));
			assertEquals(30, n(v, "sleepTimeHighMin"));
		}
	}

	@Test
	public void activityDetailShowsASingleSlotAndYesterdayBesideAnEmptyDay() throws Exception {
		DataBaseManager.getInstance(app).addSportDate2(Arrays.asList(sport(BEFORE, 20, 300, 5, 1)));
		ActivityUI day = new ActivityUI(app);
		ActivityCompareUI compare = new ActivityCompareUI(app);
		new AccordingDateGetData(app).setDate(BEFORE).getSportDate(PET, day);
		new AccordingDateGetData(app).setDate(DAY).getTwoDaySportDate(PET, compare);
		// Slot 20 lands at index 10; as the only slot with steps it gets the full 80 px, in
		// yesterday's day view and in the comparison's dataB.
		JobSupport.waitFor(() -> ints(day, "data")[10] == 80 && ints(compare, "dataB")[10] == 80);
		assertEquals(5, n(day, "allDrasticTime"));
		// DAY has no rows, so all 49 heights of dataA stay 0.
		assertArrayEquals(new int[49], ints(compare, "dataA"));
	}

	/** Day steps count calendar days where clocks change (Berlin: forward on 2016-03-27, back on 2016-10-30). */
	@Test
	public void dayStepsCountCalendarDaysAcrossClockChanges() {
		TimeZone zone = TimeZone.getDefault();
		// mTime and the default zone are global; the finally block restores both for later tests.
		String stored = DateUtils.mTime;
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			assertEquals("2016-10-31", DateUtils.getNextDayDate("2016-10-30"));
			assertEquals("2016-03-27", DateUtils.getBefferDayDate("2016-03-28"));
			// Seven calendar days back, though the span is one hour short of 7 × 24 hours.
			assertEquals("2016-03-21", DateUtils.getSevenDaysBeforeTime("2016-03-28", false, false));
			assertEquals("2016-10-31", DateUtils.getSevenDaysBeforeTime("2016-10-29", true, true));
			DateUtils.mTime = "2016-03-28";
			assertEquals("03/27", DateUtils.getCurrentDate(1));
		} finally {
			DateUtils.mTime = stored;
			TimeZone.setDefault(zone);
		}
	}
}
