package com.example.askdiseasenetone.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int version = 1;
	private static final String DB_NAME = "mydocter.db";
	public DatabaseHelper(Context context,String UserID) {
		// The file name is the UserID followed by DB_NAME, so each user gets its own
		// database. For example, "abc" opens "abcmydocter.db".
		super(context,UserID+DB_NAME,null,version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Every column is text with no key or constraint, so IDs are stored and compared as
        // strings.
        String sql="create table DoctorList" +
        		"(" +
        		"DoctorID text," +
        		"DoctorHeadImageURL text ," +
        		"DoctorName text," +   //姓名
        		"DoctorLevel text ," +  //评价等级
        		"DoctorHospital text," +  //所在医院
        		"DoctorAbility text" +  //擅长
        		");"; 
        String sqll="create table HospitalList" +
        		"(HospitalID text," +
        		"HospitalHeadImageURL text," +
        		"HospitalName text," +
        		"HospitalAbility text," +
        		"CommentValue text," +
        		"HospitalLevel text " +
        		");";       
        db.execSQL(sql);
        db.execSQL(sqll);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
}
