package com.example.askdiseasenetone.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.bean.HotDoctors;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The favourites' rules: DataProvider over the per-user database of DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	private DatabaseHelper helper;

	@Before
	public void openUsersDatabase() {
		ReflectionHelpers.setStaticField(DataProvider.class, "databaseHelper", null);
		helper = DataProvider.getinstant(RuntimeEnvironment.getApplication(), "u1");
	}

	private static HotDoctors doctor(String id) {
		return new HotDoctors(id, "url", "王医生", "主任医师", "协和医院", "心脏", "内科");
	}

	@Test
	public void savedDoctorsAndHospitalsComeBackWithTheirFields() {
		DataProvider.saveProblemItemInfo(helper, doctor("7"));
		DataProvider.saveHospitalInfo(helper, new HospitalInfo("3", "h", "协和医院", "综合", "4.5", "3"));
		List<HotDoctors> doctors = DataProvider.selctAllProblemItemInfo(helper);
		assertEquals(1, doctors.size());
		assertEquals("主任医师", doctors.get(0).getDoctorLevel());
		assertEquals("协和医院", doctors.get(0).getDoctorHospital());
		List<HospitalInfo> hospitals = DataProvider.selctAllHospitalInfo(helper);
		assertEquals("协和医院", hospitals.get(0).getHospitalName());
		assertEquals("3", hospitals.get(0).getHospitalLevel());
	}

	@Test
	public void theCheckComparesTheIdBeforeTheFirstUnderscore() {
		DataProvider.saveProblemItemInfo(helper, doctor("12_3"));
		assertTrue(DataProvider.checkProblemItemInfoHasUnread(helper, "12"));
		assertFalse(DataProvider.checkProblemItemInfoHasUnread(helper, "1"));
		assertFalse(DataProvider.checkHospitalHasUnread(helper, "12"));
	}

	@Test
	public void deletingOneKeepsTheOthers() {
		DataProvider.saveProblemItemInfo(helper, doctor("1"));
		DataProvider.saveProblemItemInfo(helper, doctor("2"));
		DataProvider.saveProblemItemInfoDTE(helper, "1");
		List<HotDoctors> doctors = DataProvider.selctAllProblemItemInfo(helper);
		assertEquals(1, doctors.size());
		assertEquals("2", doctors.get(0).getDoctorID());
	}

	@Test
	public void clearingEmptiesOnlyThatTable() {
		DataProvider.saveProblemItemInfo(helper, doctor("1"));
		DataProvider.saveHospitalInfo(helper, new HospitalInfo("3", "h", "协和医院", "综合", "4.5", "3"));
		assertTrue(DataProvider.selctAllHospitalDelete(helper).isEmpty());
		assertTrue(DataProvider.selctAllHospitalInfo(helper).isEmpty());
		assertEquals(1, DataProvider.selctAllProblemItemInfo(helper).size());
	}
}
