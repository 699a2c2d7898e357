/*
 * Keeps a per-user list of saved doctors and hospitals in SQLite through DatabaseHelper.
 * getInstance caches one helper per user ID in a static field. Every other method locks on that
 * cached helper but works on the helper passed in: it opens the database, runs one insert, delete
 * or query, and closes it again. The select methods rebuild a fresh list from every row. The
 * deleteAll methods empty a table and return a new empty list. The has methods scan all rows,
 * comparing only the part of each ID before the first underscore.
 */
package com.example.askdiseasenetone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.bean.HotDoctors;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
	/**
	 * The helper cached by getInstance, and the lock object for every data method below.
	 */
	private static DatabaseHelper databaseHelper;
	/**
	 * The user ID that databaseHelper was built for, compared on each getInstance call.
	 */
	private static String userID;
	/**
	 * The last list built by selectAllDoctorInfo or deleteAllDoctorInfo; each call assigns a new
	 * list, so a list returned earlier is not refilled later.
	 */
	private static List<HotDoctors> list_doc;
	private static List<HospitalInfo> list_hospital;

	/**
	 * Caches the helper for UserID, building a new one when UserID differs from the cached helper's.
	 * A null UserID returns the cached helper, or null when nothing is cached.
	 */
	public static DatabaseHelper getInstance(Context context, String UserID) {
		// Example: getInstance(ctx, "a") twice returns the same helper; a following
		// getInstance(ctx, "b") builds a new helper for "bmydocter.db" and drops the cached one.
		if (UserID != null && (databaseHelper == null || !UserID.equals(userID))) {
			databaseHelper = new DatabaseHelper(context, UserID);
			userID = UserID;
		}
		return databaseHelper;
	}

	
	/**
	 * 保存医生信息
	 * 
	 * @param databaseHelper
	 * @param doc
	 */
	public static void saveDoctorInfo(DatabaseHelper databaseHelper,
			HotDoctors doc) {
		// Synchronizing on a null field throws NullPointerException, so getInstance must have
		// created the helper before any of these methods run.
		synchronized (DataProvider.databaseHelper) {
			// The first open of a new database file runs DatabaseHelper.onCreate, which creates
			// both tables.
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("DoctorID", doc.getDoctorID());
			values.put("DoctorHeadImageURL", doc.getDoctorHeadImageURL());
			values.put("DoctorName", doc.getDoctorName());
			values.put("DoctorLevel", doc.getDoctorLevel());
			values.put("DoctorHospital", doc.getDoctorHospital());
			values.put("DoctorAbility", doc.getDoctorAbility());
			// DoctorList has no key or unique column, so saving the same doctor twice stores two
			// rows; hasDoctorInfo can be used to check first.
			db.insert("DoctorList", null, values);
			db.close();
		}
	}
	

	/**
	 * 保存医院信息
	 * 
	 * @param databaseHelper
	 * @param hospital
	 */
	public static void saveHospitalInfo(DatabaseHelper databaseHelper,
			HospitalInfo hospital) {
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("HospitalID", hospital.getHospitalID());
			values.put("HospitalHeadImageURL", hospital.getHospitalHeadImageURL());
			values.put("HospitalName", hospital.getHospitalName());
			values.put("HospitalAbility", hospital.getHospitalAbility());
			values.put("CommentValue", hospital.getCommentValue());
			values.put("HospitalLevel", hospital.getHospitalLevel());
			db.insert("HospitalList", null, values);
			db.close();
		}
	}

	/**
	 * 删除医生信息
	 * 
	 * @param databaseHelper
	 * @param Id
	 */
	public static void deleteDoctorInfo(DatabaseHelper databaseHelper,
			String Id) {
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();			
			String[] args = {Id};			
			// This matches the full DoctorID, while hasDoctorInfo compares only the text before
			// "_". For example, a row "12_3" is found by hasDoctorInfo("12") but removed only by
			// deleteDoctorInfo("12_3").
			db.delete("DoctorList", "DoctorID=?", args);		
			db.close();
		}
	}

	/**
	 * 删除医院信息
	 * 
	 * @param databaseHelper
	 * @param Id
	 */
	public static void deleteHospitalInfo(
			DatabaseHelper databaseHelper, String Id) {
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String[] args = {Id};		
			db.delete("HospitalList", "HospitalID=?", args);
			db.close();
		}
	}
	

	/**
	 * 查询出所有保存的项目并返回一个包含该项目内容的集合资源
	 * 
	 * @param databaseHelper
	 */
	public static List<HotDoctors> selectAllDoctorInfo(
			DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			// A new list on every call, so the result holds only the rows read by this query.
			list_doc = new ArrayList<HotDoctors>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "select * from DoctorList";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String DoctorID = cursor.getString(cursor
						.getColumnIndex("DoctorID"));
				String DoctorHeadImageURL = cursor.getString(cursor
						.getColumnIndex("DoctorHeadImageURL"));
				String DoctorName = cursor.getString(cursor
						.getColumnIndex("DoctorName"));
				String DoctorLevel = cursor.getString(cursor
						.getColumnIndex("DoctorLevel"));
				String DoctorHospital = cursor.getString(cursor
						.getColumnIndex("DoctorHospital"));
				String DoctorAbility = cursor.getString(cursor
						.getColumnIndex("DoctorAbility"));
				// The seventh constructor argument has no column in DoctorList, so it is passed as
				// null.
				HotDoctors my_doc = new HotDoctors(DoctorID,
						DoctorHeadImageURL, DoctorName, DoctorLevel,
						DoctorHospital, DoctorAbility, null);
				list_doc.add(my_doc);
			}
			// The cursor is closed before the database that produced it.
			cursor.close();
			db.close();
			return list_doc;
		}
	}
	

	/**
	 * 查询出所有保存的项目并返回一个包含该项目内容的集合资源
	 * 
	 * @param databaseHelper
	 */
	public static List<HospitalInfo> selectAllHospitalInfo(
			DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			list_hospital = new ArrayList<HospitalInfo>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "select * from HospitalList";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String HospitalID = cursor.getString(cursor
						.getColumnIndex("HospitalID"));
				String HospitalHeadImageURL = cursor.getString(cursor
						.getColumnIndex("HospitalHeadImageURL"));
				String HospitalName = cursor.getString(cursor
						.getColumnIndex("HospitalName"));
				String HospitalAbility = cursor.getString(cursor
						.getColumnIndex("HospitalAbility"));
				String CommentValue = cursor.getString(cursor
						.getColumnIndex("CommentValue"));
				String HospitalLevel = cursor.getString(cursor
						.getColumnIndex("HospitalLevel"));
				// Every field is read back as text, matching the text columns that DatabaseHelper
				// creates.
				HospitalInfo my_hospital = new HospitalInfo(HospitalID,
						HospitalHeadImageURL, HospitalName, HospitalAbility,
						CommentValue, HospitalLevel);				
				list_hospital.add(my_hospital);				 
			}
			cursor.close();
			db.close();
			return list_hospital;
		}
	}
	
	
	/**
	 * 删除医生表信息，更新数据
	 * 
	 */
	public static List<HotDoctors> deleteAllDoctorInfo(DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			// The returned empty list can serve as the new, cleared data for a view.
			list_doc = new ArrayList<HotDoctors>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "delete from DoctorList";
			// A delete with no WHERE clause removes every row but keeps the table.
			db.execSQL(sql);
		db.close();
		return list_doc;
		}
	}
	
	
	/**
	 * 删除医院表信息，更新数据
	 * 
	 * @param databaseHelper
	 */ 
	public static List<HospitalInfo> deleteAllHospitalInfo(DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			list_hospital = new ArrayList<HospitalInfo>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "delete from HospitalList";
			db.execSQL(sql);
		db.close();
		return list_hospital;
		}
	}
	
	/**
	 * 检查医生信息表中是否存在指定项目
	 * 
	 * @param databaseHelper
	 * @param doc_id1
	 */
	public static boolean hasDoctorInfo(
			DatabaseHelper databaseHelper, String doc_id1) {

		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			// Reads all rows and columns; the ID match is done in Java instead of SQL.
			Cursor cursor = db.query("DoctorList", null, null, null, null,
					null, null);
			boolean has = false;
			while (cursor.moveToNext()) {
				String DoctorID = cursor.getString(cursor
						.getColumnIndex("DoctorID"));
				// Example: "25_abc" gives "25", and an ID with no underscore is compared whole. A
				// null doc_id1 never matches, so the method returns false.
				String doc_id = DoctorID.split("_")[0];
				if (doc_id.equals(doc_id1)) {
					has = true;
					break;
				}
			}
			cursor.close();
			db.close();
			return has;
		}
	}
	
	/**
	 * 检查医院信息表中是否存在指定项目
	 * 
	 * @param databaseHelper
	 * @param hospital_id1
	 */
	public static boolean hasHospitalInfo(
			DatabaseHelper databaseHelper, String hospital_id1) {

		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			Cursor cursor = db.query("HospitalList", null, null, null, null,
					null, null);
			boolean has = false;
			while (cursor.moveToNext()) {
				String HospitalID = cursor.getString(cursor
						.getColumnIndex("HospitalID"));
				// Same prefix rule as hasDoctorInfo: "7_x" matches hospital_id1 "7".
				String hospital_id = HospitalID.split("_")[0];
				if (hospital_id.equals(hospital_id1)) {
					has = true;
					break;
				}
			}
			cursor.close();
			db.close();
			return has;
		}
	}

}
