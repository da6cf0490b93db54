/*
 * Checks how DataBaseManager stores and reads sport, sleep and pet rows, all for one pet id, after
 * JobSupport.fresh() runs before each test. The sport and sleep helpers build rows in which only
 * the fields a test cares about vary. The tests cover the order rows come back in for a day, that
 * a failed sport write does not block the next write, and that a pet with an empty owner id can
 * still be updated.
 */
package com.lorbelia.databean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.lorbelia.JobSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {
	/**
	 * Every row in these tests belongs to this pet id.
	 */
	private static final String PET = "901";

	private static ObjectsportInfo sport(String day, String offset, String steps) {
		ObjectsportInfo s = new ObjectsportInfo();
		s.setPetID(PET);
		s.setSportDate(day);
		s.setOffset(offset);
		s.setStepCount(steps);
		// Active time, calories, distance and mode are the same for every sport row, so only day,
		// offset and steps tell rows apart.
		s.setActiveTime("5");
		s.setCalory("1500");
		s.setDistance("3");
		s.setMode("1");
		return s;
	}

	private static ObjectSleepInfo sleep(String day, String minutes, String mode) {
		ObjectSleepInfo s = new ObjectSleepInfo();
		s.setPetID(PET);
		s.setDate(day);
		s.setMinutes(minutes);
		s.setMode(mode);
		return s;
	}

	@Before
	public void setUp() throws Exception {
		JobSupport.fresh();
	}

	@Test
	public void sportAndSleepRowsComeBackForTheirDay() throws Exception {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Two rows fall on 2016-05-02 and are inserted with offset 41 first; the 05-01 row must
		// not come back for that day.
		db.addSportDate2(Arrays.asList(sport("2016-05-02", "41", "50"), sport("2016-05-02", "40", "100"),
				sport("2016-05-01", "40", "7")));
		db.addSleeptDate2(Arrays.asList(sleep("2016-05-02", "100", "1"), sleep("2016-05-02", "60", "3"),
				sleep("2016-05-01", "600", "2")));

		// The rows come back sorted by offset, so "40" is first even though it was inserted
		// second.
		List<HashMap<String, String>> sport = db.getSportData(PET, "2016-05-02", true);
		assertEquals(2, sport.size());
		// The keys are spelled as the manager returns them, for example "offSet".
		assertEquals("40", sport.get(0).get("offSet"));
		assertEquals("100", sport.get(0).get("stepCount"));
		assertEquals("1", sport.get(0).get("mode"));
		assertEquals("41", sport.get(1).get("offSet"));
		assertEquals("50", sport.get(1).get("stepCount"));

		// Minutes is kept as a number, so 60 comes before 100.
		List<HashMap<String, String>> sleep = db.getSleepData(PET, "2016-05-02");
		assertEquals(2, sleep.size());
		assertEquals("60", sleep.get(0).get("Minutes"));
		assertEquals("3", sleep.get(0).get("Mode"));
		assertEquals("100", sleep.get(1).get("Minutes"));
		assertEquals("1", sleep.get(1).get("Mode"));
	}

	/** A server day whose entry has no numeric mode fails alone: the next write, on another thread, goes through. */
	@Test
	public void aSportDayWithABadModeLeavesTheDatabaseFree() throws Exception {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Gson accepts the unquoted names and single quotes. The mode "walk" is not a number,
		// which makes addSportDate throw NumberFormatException.
		ActiveSumBean day = new Gson().fromJson("{sportList:[{offset:'40',stepCount:'9',mode:'walk'}]}", ActiveSumBean.class);
		day.setPetId(PET);
		day.setActiveATime("2016-05-02");
		try {
			db.addSportDate(Arrays.asList(day));
			// Reaching fail() means the bad mode was accepted.
			fail();
		} catch (NumberFormatException expected) {
		}
		Thread next = new Thread(() -> {
			try {
				db.addSportDate2(Arrays.asList(sport("2016-05-02", "40", "100")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		next.start();
		// The join waits at most 10 seconds, and a thread still alive after that means its write
		// was blocked.
		next.join(10000);
		assertFalse(next.isAlive());
		// The other thread's row must have been stored and can be read back.
		assertEquals("100", db.getSportData(PET, "2016-05-02", true).get(0).get("stepCount"));
	}

	/** A pet stored without an owner id still takes its collar's address. */
	@Test
	public void aPetWithoutAnOwnerIdTakesItsCollar() throws Exception {
		DataBaseManager db = DataBaseManager.getInstance(RuntimeEnvironment.getApplication());
		ObjectPetInfo pet = new ObjectPetInfo();
		// The owner id is the empty string.
		pet.setUserID("");
		pet.setPetID(PET);
		pet.setPetName("Rex");
		db.addObjectNode(pet);
		ObjectPetInfo stored = (ObjectPetInfo) db.getObjectNode("PetID", PET);
		stored.setPetDevAddress("AA:BB:CC:DD:EE:FF");
		// The pet is updated by its pet id, and the new collar address must be read back.
		assertEquals(DataBaseManager.ResultCode.SUCCESS, db.updateObject(stored, PET));
		assertEquals("AA:BB:CC:DD:EE:FF", ((ObjectPetInfo) db.getObjectNode("PetID", PET)).getPetDevAddress());
	}
}
