/*
 * Shows the signed-in user's favourite doctors from the local DataProvider store and lets them be
 * opened, moved to the top or deleted. onCreate reads UserID from the "data" preferences and loads
 * the list only when it is set. selectAll builds a new adapter on every reload. The edit checkbox
 * turns selection mode on and off and writes a fresh list of flags into the adapter class's static
 * selection. Both action buttons read that selection by row index, so the flags must line up with
 * list_doc.
 */
package com.example.askdiseasenetone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.askdiseasenetone.bean.HotDoctors;
import com.example.askdiseasenetone.db.DataProvider;
import com.example.askdiseasenetone.view.BitmapHelp;
import com.example.askdiseasenetone.view.MyDocterCheckBoxAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class MyDocterActivity extends BaseActivity{
	
	/**
	 * Rows currently shown. Each selectAll replaces this list, and it is the index base for the
	 * selection flags and item clicks. It stays empty when no user is signed in.
	 */
	private List<HotDoctors>  list_doc=new ArrayList<HotDoctors>();
	@ViewInject(R.id.my_docter_listview)
	ListView all_docters_list;
	@ViewInject(R.id.my_docter_chooese)
	CheckBox my_docter_chooese;//编辑按钮
	
	@ViewInject(R.id.login_re1)
	public RelativeLayout login_re1;//编辑RE

	@ViewInject(R.id.btn_my_docter1)
	LinearLayout btn_my_docter1;
	@ViewInject(R.id.btn_my_docter2)
	LinearLayout btn_my_docter2;

	//指定拿出的数据源 用于存放哪些Item被选中
		private static List<Boolean> Selected;
		
	/**
	 * False after onCreate, so the first tap on the edit checkbox selects every row.
	 */
	private boolean chooese = false;// 标志当前列表是否在选择模式
	private MyDocterCheckBoxAdapter adapters;
	private int selectedIndex;
	private HotDoctors hotDoc;
	private List<HotDoctors> list_updata;
	private String  id;
	/**
	 * Static, so it holds whatever the most recently created instance set in onCreate.
	 */
	public static BitmapUtils bitmapUtils;
	private SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = getSharedPreferences("data", MODE_PRIVATE);
		setContentView(R.layout.my_docter_activity);
		ViewUtils.inject(this);
		//获得BitmapUtils
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		//获取UserID
		share = getSharedPreferences("data", MODE_PRIVATE);
		// With no UserID, selectAll is skipped, so no adapter is set and list_doc stays empty.
		if(share.getString("UserID",null)==null){
			  showToast("请先登录再进行收藏");
		}else {
			selectAll();
		}	
	}
	/**
	 * 查询所有的收藏的医生信息
	 */
	private void selectAll(){
		  // The query is scoped to this UserID. A fresh adapter replaces the old one so the
		  // ListView shows the reloaded rows.
		  list_doc = DataProvider.selectAllDoctorInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));
		  adapters = new MyDocterCheckBoxAdapter(list_doc,this);
		  all_docters_list.setAdapter(adapters);
		  adapters.notifyDataSetChanged();
	}
	/**
	 * 初始化checkbox 将所有的item置为未选中状态
	 */
	private void uncheckAll() {
		// Replaces the list instead of clearing it, with one false per row of list_doc. An empty
		// list_doc gives an empty selection.
		Selected = new ArrayList<Boolean>();
		for (int i = 0; i < list_doc.size(); i++) {
			Selected.add(false);
		}
	}
	/**
	 * 将所有的checkbox置为选中状态
	 */
	private void checkAll() {
		Selected = new ArrayList<Boolean>();
		for (int i = 0; i < list_doc.size(); i++) {
			Selected.add(true);
		}
	}
	/**
	 * 点击某个item跳转到该医生信息界面
	 */
	@OnItemClick(R.id.my_docter_listview)
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to the adapter's list size, one past the last row, opens nothing. Any
		// other row opens DocterActivity with that doctor's fields as extras.
		if(position==adapters.getList_doc().size()){
			
		}else {
			 Intent intent=new Intent();
		    	 intent.setClass(MyDocterActivity.this, DocterActivity.class);
		    	 intent.putExtra("DoctorID", list_doc.get(position).getDoctorID());
		    	 intent.putExtra("DoctorHeadImageURL", list_doc.get(position).getDoctorHeadImageURL());
		    	 intent.putExtra("DoctorName", list_doc.get(position).getDoctorName());
		    	 intent.putExtra("DoctorHospital", list_doc.get(position).getDoctorHospital());
		    	 intent.putExtra("DoctorAbility", list_doc.get(position).getDoctorAbility());
		    	 intent.putExtra("DoctorLevel", list_doc.get(position).getDoctorLevel());
		      	 startActivity(intent);
		}
	   
	}
	/**
	 * 编辑按钮，切换选择模式
	 */
	@OnClick(R.id.my_docter_chooese)
	@SuppressLint("NewApi")
	public void chooes(View v) {
		// Entering the mode selects every row and shows the button bar login_re1. Leaving it
		// clears every flag and hides the bar. In both cases the new list is handed to the adapter
		// class through its static setter.
		if (chooese) { // 如果列表在选择模式，则退出选择模式
			my_docter_chooese.isClickable();
			uncheckAll();
			MyDocterCheckBoxAdapter.setIsSelected(Selected);
			login_re1.setVisibility(View.GONE);
			chooese = false;
		} else { // 进入选择模式，全选
			my_docter_chooese.isClickable();
			checkAll();
			MyDocterCheckBoxAdapter.setIsSelected(Selected);
			login_re1.setVisibility(View.VISIBLE);
			chooese = true;
		}
	}
	/**
	 * 将当前所选中的医生排到最前，重新存入数据表
	 */
	@OnClick(R.id.btn_my_docter1)
	public void btn_my_docter1(View v) {
		// Index i is used at once on the flags, list_doc and sqliteList, so all three must be in
		// the same order. That holds while the store is unchanged since the last selectAll.
		list_updata = new ArrayList<HotDoctors>();
		List<HotDoctors>  sqliteList = DataProvider.selectAllDoctorInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));
		for(int i=0;i<MyDocterCheckBoxAdapter.getIsSelected().size();i++){
            if(MyDocterCheckBoxAdapter.getIsSelected().get(i)){
            	// Takes the ID from list_doc and every other field from the stored row, and passes
            	// an empty string as the last constructor argument.
            	hotDoc = new HotDoctors(list_doc.get(i).getDoctorID(), sqliteList.get(i).getDoctorHeadImageURL(),sqliteList.get(i).getDoctorName(),sqliteList.get(i).getDoctorLevel(),sqliteList.get(i).getDoctorHospital(),sqliteList.get(i).getDoctorAbility(),"");
            	selectedIndex = i; 
                list_updata.add(hotDoc);
            }
        }
		// Deletes every row for this user, then rewrites them: selected doctors first, in list
		// order, then the unselected ones. Example: rows A, B, C with only C selected are saved as
		// C, A, B.
		DataProvider.deleteAllDoctorInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));	
		for(int j=0;j<list_updata.size();j++){
			DataProvider.saveDoctorInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),list_updata.get(j));
    	}
		for(int k=0;k<sqliteList.size();k++){
			if(MyDocterCheckBoxAdapter.getIsSelected().get(k)){
				
			}else {
				DataProvider.saveDoctorInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),  sqliteList.get(k));
			}
		}
		// Reloads so the list shows the new order, then hides the button bar.
		selectAll();
    	login_re1.setVisibility(View.GONE);
	}
	/**
	 * 删除当前所选中的医生
	 */
	@OnClick(R.id.btn_my_docter2)
	public void btn_my_docter2(View v) {
		// Deletes each flagged doctor by DoctorID, using positions in list_doc from the last
		// selectAll, then reloads the list.
		int num = MyDocterCheckBoxAdapter.getIsSelected().size();
		for(int i=0;i<num;i++){
            if(MyDocterCheckBoxAdapter.getIsSelected().get(i)){
            	DataProvider.deleteDoctorInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),   list_doc.get(i).getDoctorID());
            }
        }
		selectAll();
	}
}
