package com.example.askdiseasenetone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.bean.HotDoctors;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the DoctorList and HospitalList tables. Every method locks on the helper
 * cached in the static field, not on the helper passed in.
 */
public class DataProvider {
	private static DatabaseHelper databaseHelper;
	private static String phone;
	private static List<HotDoctors> list_doc;
	private static List<HospitalInfo> list_docs;

	/**
	 * Caches the helper for Phone, building a new one when Phone differs from the cached helper's.
	 * A null Phone returns the cached helper, or null when nothing is cached.
	 */
	public static DatabaseHelper getinstant(Context context, String Phone) {
		if (Phone != null && (databaseHelper == null || !Phone.equals(phone))) {
			databaseHelper = new DatabaseHelper(context, Phone);
			phone = Phone;
		}
		return databaseHelper;
	}

	
	/**
	 * 保存医生信息
	 * 
	 * @param databaseHelper
	 * @param doc
	 */
	public static void saveProblemItemInfo(DatabaseHelper databaseHelper,
			HotDoctors doc) {
		// Synchronizing on a null field throws NullPointerException, so getinstant must have
		// created the helper before any of these methods run.
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("DoctorID", doc.getDoctorID());
			values.put("DoctorHeadImageURL", doc.getDoctorHeadImageURL());
			values.put("DoctorName", doc.getDoctorName());
			values.put("DoctorLevel", doc.getDoctorLevel());
			values.put("DoctorHospital", doc.getDoctorHospital());
			values.put("DoctorAbility", doc.getDoctorAbility());
			// The schema has no key on DoctorID, so saving the same doctor twice stores two rows.
			db.insert("DoctorList", null, values);
			db.close();
		}
	}
	

	/**
	 * 保存医院信息
	 * 
	 * @param databaseHelper
	 * @param doc
	 */
	public static void saveHospitalInfo(DatabaseHelper databaseHelper,
			HospitalInfo doc) {
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("HospitalID", doc.getHospitalID());
			values.put("HospitalHeadImageURL", doc.getHospitalHeadImageURL());
			values.put("HospitalName", doc.getHospitalName());
			values.put("HospitalAbility", doc.getHospitalAbility());
			values.put("CommentValue", doc.getCommentValue());
			values.put("HospitalLevel", doc.getHospitalLevel());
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
	public static void saveProblemItemInfoDTE(DatabaseHelper databaseHelper,
			String Id) {
		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();			
			String[] args = {Id};			
			// Deletes every row whose DoctorID equals Id exactly, duplicates included.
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
	public static void saveHospitalInfoDTE(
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
	public static List<HotDoctors> selctAllProblemItemInfo(
			DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			// Each call puts a new list in the static field, so a list returned earlier does not
			// see later reads.
			list_doc = new ArrayList<HotDoctors>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "select * from DoctorList";
			Cursor cursor = db.rawQuery(sql, null);
			for (int i = 0; cursor.moveToNext(); i++) {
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
				// The last constructor argument is always null here because the table has no
				// column for it.
				HotDoctors my_doc = new HotDoctors(DoctorID,
						DoctorHeadImageURL, DoctorName, DoctorLevel,
						DoctorHospital, DoctorAbility, null);
				list_doc.add(my_doc);
			}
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
	public static List<HospitalInfo> selctAllHospitalInfo(
			DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			list_docs = new ArrayList<HospitalInfo>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "select * from HospitalList";
			Cursor cursor = db.rawQuery(sql, null);
			for (int i = 0; cursor.moveToNext(); i++) {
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
				HospitalInfo my_doc = new HospitalInfo(HospitalID,
						HospitalHeadImageURL, HospitalName, HospitalAbility,
						CommentValue, HospitalLevel);				
				list_docs.add(my_doc);				 
			}
			cursor.close();
			db.close();
			return list_docs;
		}
	}
	
	
	/**
	 * 删除医生表信息，更新数据
	 * 
	 */
	public static List<HotDoctors> selctAllProblemItemDelete(DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			// Empties the whole table and returns a new empty list that the caller can display.
			list_doc = new ArrayList<HotDoctors>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "delete from DoctorList";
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
	public static List<HospitalInfo> selctAllHospitalDelete(DatabaseHelper databaseHelper) {
		synchronized (DataProvider.databaseHelper) {
			list_docs = new ArrayList<HospitalInfo>();
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			String sql = "delete from HospitalList";
			db.execSQL(sql);
		db.close();
		return list_docs;
		}
	}
	
	/**
	 * 检查医生信息表中是否存在指定项目
	 * 
	 * @param databseHelper
	 * @param doc_id1
	 */
	public static boolean checkProblemItemInfoHasUnread(
			DatabaseHelper databseHelper, String doc_id1) {

		synchronized (DataProvider.databaseHelper) {
			// Scans all rows and stops at the first match. An empty table gives false.
			SQLiteDatabase db = databseHelper.getReadableDatabase();
			Cursor cursor = db.query("DoctorList", null, null, null, null,
					null, null);
			boolean has = false;
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				String DoctorID = cursor.getString(cursor
						.getColumnIndex("DoctorID"));
				// Only the text before the first underscore is compared. For example, a stored
				// "12_3" matches doc_id1 "12", while an ID without an underscore is compared
				// whole.
				String doc_id = DoctorID.split("_")[0];
				if (doc_id.equals(doc_id1)) {
					has = true;
					break;
				}
			}
			System.out.println();
			cursor.close();
			db.close();
			return has;
		}
	}
	
	/**
	 * 检查医院信息表中是否存在指定项目
	 * 
	 * @param databseHelper
	 * @param doc_id1
	 */
	public static boolean checkHospitalHasUnread(
			DatabaseHelper databseHelper, String doc_id1) {

		synchronized (DataProvider.databaseHelper) {
			SQLiteDatabase db = databseHelper.getReadableDatabase();
			Cursor cursor = db.query("HospitalList", null, null, null, null,
					null, null);
			boolean has = false;
			int i = 0;
			while (cursor.moveToNext()) {
				i++;
				String HospitalID = cursor.getString(cursor
						.getColumnIndex("HospitalID"));
				// Hospital IDs follow the same prefix rule, e.g. "7_a" matches "7".
				String doc_id = HospitalID.split("_")[0];
				if (doc_id.equals(doc_id1)) {
					has = true;
					break;
				}
			}
			System.out.println();
			cursor.close();
			db.close();
			return has;
		}
	}

}
