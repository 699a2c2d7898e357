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
		helper = DataProvider.getInstance(RuntimeEnvironment.getApplication(), "u1");
	}

	private static HotDoctors doctor(String id) {
		return new HotDoctors(id, "url", "王医生", "主任医师", "协和医院", "心脏", "内科");
	}

	@Test
	public void savedDoctorsAndHospitalsComeBackWithTheirFields() {
		DataProvider.saveDoctorInfo(helper, doctor("7"));
		DataProvider.saveHospitalInfo(helper, new HospitalInfo("3", "h", "协和医院", "综合", "4.5", "3"));
		List<HotDoctors> doctors = DataProvider.selectAllDoctorInfo(helper);
		assertEquals(1, doctors.size());
		assertEquals("主任医师", doctors.get(0).getDoctorLevel());
		assertEquals("协和医院", doctors.get(0).getDoctorHospital());
		List<HospitalInfo> hospitals = DataProvider.selectAllHospitalInfo(helper);
		assertEquals("协和医院", hospitals.get(0).getHospitalName());
		assertEquals("3", hospitals.get(0).getHospitalLevel());
	}

	@Test
	public void theCheckComparesTheIdBeforeTheFirstUnderscore() {
		DataProvider.saveDoctorInfo(helper, doctor("12_3"));
		assertTrue(DataProvider.hasDoctorInfo(helper, "12"));
		assertFalse(DataProvider.hasDoctorInfo(helper, "1"));
		assertFalse(DataProvider.hasHospitalInfo(helper, "12"));
	}

	@Test
	public void deletingOneKeepsTheOthers() {
		DataProvider.saveDoctorInfo(helper, doctor("1"));
		DataProvider.saveDoctorInfo(helper, doctor("2"));
		DataProvider.deleteDoctorInfo(helper, "1");
		List<HotDoctors> doctors = DataProvider.selectAllDoctorInfo(helper);
		assertEquals(1, doctors.size());
		assertEquals("2", doctors.get(0).getDoctorID());
	}

	@Test
	public void clearingEmptiesOnlyThatTable() {
		DataProvider.saveDoctorInfo(helper, doctor("1"));
		DataProvider.saveHospitalInfo(helper, new HospitalInfo("3", "h", "协和医院", "综合", "4.5", "3"));
		assertTrue(DataProvider.deleteAllHospitalInfo(helper).isEmpty());
		assertTrue(DataProvider.selectAllHospitalInfo(helper).isEmpty());
		assertEquals(1, DataProvider.selectAllDoctorInfo(helper).size());
	}
}
