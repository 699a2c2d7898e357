/*
 * Shows the signed-in user's favourite hospitals from the local DataProvider store and lets them
 * be opened, moved to the top or deleted. onCreate reads UserID from the "data" preferences and
 * calls selectAll only when it is set. selectAll rebuilds the adapter from the store on every
 * reload. Tapping the edit checkbox moves in and out of selection mode, and each time it stores a
 * new flag list in the adapter class's static selection. The two action buttons walk that
 * selection by index against the loaded rows, so a change to the store between selecting and
 * acting would shift the rows they touch.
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

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.db.DataProvider;
import com.example.askdiseasenetone.view.BitmapHelp;
import com.example.askdiseasenetone.view.MyHospitalCheckBoxAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class MyHospitalActivity extends BaseActivity{
	
	/**
	 * Rows currently displayed. selectAll replaces this list, and item clicks and deletes index
	 * into it. It stays empty if no user is signed in.
	 */
	private List<HospitalInfo>  list_hospital=new ArrayList<HospitalInfo>();
	@ViewInject(R.id.my_hospital_listview)
	ListView my_hospital_listview;
	@ViewInject(R.id.my_hospital_chooese)
	CheckBox my_hospital_chooese;//编辑按钮
	@ViewInject(R.id.dots2)
	CheckBox dots1;
	@ViewInject(R.id.login_re2)
	public RelativeLayout login_re2;//编辑RE

	@ViewInject(R.id.btn_my_hospital1)
	LinearLayout btn_my_hospital1;
	@ViewInject(R.id.btn_my_hospital2)
	LinearLayout btn_my_hospital2;

	//指定拿出的数据源 用于存放哪些Item被选中
		private static List<Boolean> Selected;
		
	/**
	 * Starts false, so the first tap on the edit checkbox selects every row.
	 */
	private boolean chooese = false;// 标志当前列表是否在选择模式
	private MyHospitalCheckBoxAdapter adapters;
	private int selectedIndex;
	private HospitalInfo hospitalInfo;
	private List<HospitalInfo> list_updata;
	private String  id;
	private SharedPreferences share;
	/**
	 * Static, so it keeps the value set by the latest onCreate of any instance.
	 */
	public static BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_hospital_activity);
		//获取UserID
		share = getSharedPreferences("data", MODE_PRIVATE);
		ViewUtils.inject(this);
		//获得BitmapUtils
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		

		// Without a UserID nothing is loaded and no adapter is attached; only a toast is shown.
		if(share.getString("UserID",null)==null){
			  showToast("请先登录再进行收藏");
		}else {
			selectAll();
		}
		
	}
	/**
	 * 获得所有的收藏的医院信息数据和设置自定义适配器
	 */
	private void selectAll(){
		 // Loads this user's hospitals and attaches a new adapter built on that list, so the
		 // ListView and list_hospital hold the same rows.
		 list_hospital = DataProvider.selectAllHospitalInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));
		 adapters = new MyHospitalCheckBoxAdapter(list_hospital,this);
		 my_hospital_listview.setAdapter(adapters);
		 adapters.notifyDataSetChanged();
	}
	/**
	 * 将chekbox设置为未选中状态
	 */
	private void uncheckAll() {
		Selected = new ArrayList<Boolean>();
		// The size follows list_hospital, so every row gets exactly one flag. An empty list gives an
		// empty selection.
		for (int i = 0; i < list_hospital.size(); i++) {
			Selected.add(false);
		}
	}
	/**
	 * 将chekbox设置为选中状态
	 */
	private void checkAll() {
		// Fresh list with one true per loaded hospital; zero rows give an empty selection.
		Selected = new ArrayList<Boolean>();
		for (int i = 0; i < list_hospital.size(); i++) {
			Selected.add(true);
		}
	}
	/**
	 * 点击某个item跳转到该医院信息界面
	 */
	@OnItemClick(R.id.my_hospital_listview)
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position equal to the adapter's list size, one past the last real row, is ignored. Other
		// rows open HospitalActivity, passing six fields of that hospital as extras.
		if(position==adapters.getList_hospital().size()){
			
		}else {
			 Intent intent=new Intent();
		    	 intent.setClass(MyHospitalActivity.this, HospitalActivity.class);
		    	 intent.putExtra("HospitalID", list_hospital.get(position).getHospitalID());
		    	 intent.putExtra("HospitalHeadImageURL", list_hospital.get(position).getHospitalHeadImageURL());
		    	 intent.putExtra("HospitalName", list_hospital.get(position).getHospitalName());
		    	 intent.putExtra("HospitalAbility", list_hospital.get(position).getHospitalAbility());
		    	 intent.putExtra("CommentValue", list_hospital.get(position).getCommentValue());
		    	 intent.putExtra("HospitalLevel",list_hospital.get(position).getHospitalLevel());
		      	 startActivity(intent);
		}		
	}
	/**
	 * 编辑按钮，是否勾选的选择框出现的按钮
	 */
	@OnClick(R.id.my_hospital_chooese)
	@SuppressLint("NewApi")
	public void chooes(View v) {
		// Leaving selection mode clears all flags and hides login_re2. Entering it flags every row
		// and shows login_re2. The chosen list reaches the adapter class through its static
		// setter, not through this instance.
		if (chooese) { // 如果列表在选择模式，则退出选择模式
			my_hospital_chooese.isClickable();
			uncheckAll();
			MyHospitalCheckBoxAdapter.setIsSelected(Selected);
			login_re2.setVisibility(View.GONE);
			chooese = false;
		} else { // 进入选择模式，全选
			my_hospital_chooese.isClickable();
			checkAll();
			MyHospitalCheckBoxAdapter.setIsSelected(Selected);
			login_re2.setVisibility(View.VISIBLE);
			chooese = true;
		}
	}
	/**
	 * 从数据表中拿出所有的数据源放到List
	 * 将当前所选中的医院排到最前，重新存入数据表
	 */
	@OnClick(R.id.btn_my_hospital1)
	public void btn_my_hospital1(View v) {
		// Reads the stored rows again. Flag i is matched to sqliteList row i, so the flags must
		// follow the order of the store.
		list_updata = new ArrayList<HospitalInfo>();
		List<HospitalInfo>  sqliteList = DataProvider.selectAllHospitalInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));
		for(int i=0;i<MyHospitalCheckBoxAdapter.getIsSelected().size();i++){
            if(MyHospitalCheckBoxAdapter.getIsSelected().get(i)){
            	// Every field of the copy, including HospitalID, comes from the stored row.
            	hospitalInfo = new HospitalInfo(sqliteList.get(i).getHospitalID(), sqliteList.get(i).getHospitalHeadImageURL(),sqliteList.get(i).getHospitalName(),sqliteList.get(i).getHospitalAbility(),sqliteList.get(i).getCommentValue(),sqliteList.get(i).getHospitalLevel());
            	selectedIndex = i; 
                list_updata.add(hospitalInfo);
            }
        }
		
		// Empties this user's hospital table, then saves the selected hospitals first and the rest
		// after, each group keeping its old relative order. Example: rows A, B, C, D with B and D
		// selected are saved as B, D, A, C.
		DataProvider.deleteAllHospitalInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID",null)));	
		for(int j=0;j<list_updata.size();j++){
			DataProvider.saveHospitalInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),list_updata.get(j));
    	}
		for(int k=0;k<sqliteList.size();k++){
			if(MyHospitalCheckBoxAdapter.getIsSelected().get(k)){
				
			}else {
				DataProvider.saveHospitalInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),  sqliteList.get(k));
			}
		}
		// Reloads the list in its new order and hides the button bar.
		selectAll();
    	login_re2.setVisibility(View.GONE);
	}
	/**
	 * 删除当前所选中的医院
	 */
	@OnClick(R.id.btn_my_hospital2)
	public void btn_my_hospital2(View v) {
		// The loop count comes from the selection, not from list_hospital, so both must be the
		// same length.
		int num = MyHospitalCheckBoxAdapter.getIsSelected().size();
		for(int i=0;i<num;i++){
            if(MyHospitalCheckBoxAdapter.getIsSelected().get(i)){
            	// Deletes by HospitalID. Positions come from list_hospital as it was when the selection
            	// was made.
            	DataProvider.deleteHospitalInfo(DataProvider.getInstance(getApplicationContext(),share.getString("UserID",null)),   list_hospital.get(i).getHospitalID());
            }
        }
		// Reloads from the store after the deletes so the list drops the removed rows.
		selectAll();
	}
}
