/*
 * Collects a phone-consultation request: phone number, city, department, symptoms and sex.
 * onCreate loads city names from the city.txt asset and starts an async download of departments
 * into list. Wheel dialogs let the user pick a department or city, and the shared fields number
 * and de carry the picked index from the dialog to the submit step. On submit, get_telephone first
 * checks for a stored UserID, then validates each field in turn. Only then does get_telephones
 * send everything as one GET request.
 */
package com.example.askdiseasenetone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.DepartmentInfo;
import com.example.askdiseasenetone.view.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneActivity extends BaseActivity {
	@ViewInject(R.id.telephone_tel) EditText telephone_tel;//电话
	@ViewInject(R.id.telephone_city) TextView telephone_city;//地址
	@ViewInject(R.id.telephone_del) TextView telephone_del;//科室
	@ViewInject(R.id.telephone_ed) EditText telephone_ed;//症状
	@ViewInject(R.id.rg_sex) RadioGroup radio;
	@ViewInject(R.id.telephone_btn) Button telephone_btn;
	  /**
	   * Department names copied from list each time a picker opens, so department[i] always
	   * matches list.get(i).
	   */
	  private String[] department;
	/**
	 * Set to "0" or "1" from the radio group at submit time; it stays null while no button is
	 * checked.
	 */
	private String sex=null;
	private SharedPreferences shar;
	/**
	 * Filled asynchronously by get_departments and empty until that response is parsed; the submit
	 * checks rely on this emptiness.
	 */
	private List<DepartmentInfo> list=new ArrayList<DepartmentInfo>();
	private LayoutInflater mInflaters;
	/**
	 * Zero-based wheel selection; it is reset to 0 when a picker opens, so confirming without
	 * scrolling picks the first entry.
	 */
	private int number=0;
	private DepartmentInfo info;
	/**
	 * Index into list of the chosen department; it defaults to 0 and is overwritten on confirm and
	 * again in get_telephones.
	 */
	private int de=0;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.telephone_activity);
	        // Injection must run before any annotated view or click handler is used.
	        ViewUtils.inject(TelephoneActivity.this);
	        shar=getSharedPreferences("data", MODE_PRIVATE);
	        // initJsonData must run before initDatas, which reads mJsonObj and then clears it.
	        initJsonData();
	        initDatas();
	        get_departments();
	        
	 }
	 @OnClick(R.id.telephone_del)
	 public void get_del(View v){
		 // Clears any index left over from an earlier dialog.
		 number=0;
		 department = new String[list.size()];
		 for(int j=0;j<list.size();j++){
			 department[j]=list.get(j).getDepartmentName();
		 }
		 LayoutInflater inflater = LayoutInflater.from(TelephoneActivity.this);
		 WheelView wheelView =new WheelView(this);//设置滚轮对象
		final  Dialog dialog=new Dialog(TelephoneActivity.this, R.style.add_dialog);
			
	 		View textEntryView=inflater.inflate(R.layout.dialog_main_info, null, false);
	 		((TextView)textEntryView.findViewById(R.id.tv_dialog_title)).setText("科室选择");
	 		LinearLayout li=(LinearLayout)textEntryView.findViewById(R.id.dialog_wheelview);//获取滚轮容器
	 		// The wheel's reported index includes this offset, which the listener removes; for
	 		// example, a reported index of 3 gives number 2 and so department[2].
	 		wheelView.setOffset(1);//设置偏移
	 		// Logs whether the container lookup failed, since li is used without a check on the
	 		// next line.
	 		Log.e("mes", (li==null)+"");
	 		li.addView(wheelView);//添加滚轮到当前视图
	 		wheelView.setItems(Arrays.asList(department));//设置显示数据
	 		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {//添加滚动选择监听
				
				@Override
				public void onSelected(int selectedIndex, String item) {
					super.onSelected(selectedIndex, item);
					number=selectedIndex-1;//减1让数据从0开始
					
				}
			});
			dialog.setContentView(textEntryView);
			dialog.setCancelable(true);
			Window dialogWindow=dialog.getWindow();
			// With CENTER gravity, x and y shift the dialog from the centre: 20 to the right and
			// 100 up.
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.x=20;
			lp.y=-100;
			dialogWindow.setWindowAnimations(R.style.style_dialog);
			dialogWindow.setAttributes(lp);
			Button btn_yes=(Button)textEntryView.findViewById(R.id.dialog_yes);
			Button btn_no=(Button)textEntryView.findViewById(R.id.dialog_no);
			btn_yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only an index inside the array is applied; otherwise the dialog closes and
					// the text field is left unchanged.
					if(number<department.length){
						telephone_del.setText(department[number]);
						// Remembers the list position so the submit step can look up the
						// department's ID.
						de=number;
					}
					dialog.cancel();
				}
			});
            btn_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});	
			dialog.show();
	 }
	 /**
	  * Adapter over list that shows each department name, reusing rows through ViewHolders tags;
	  * its constructor assigns the activity-level mInflaters.
	  */
	 private class del_adapter extends BaseAdapter{
		 public del_adapter(Context context){
			 mInflaters = LayoutInflater.from(context);
		 }

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			 ViewHolders holder;
			 // A null v means no recycled row is available, so a row is inflated and its holder is
			 // attached as the tag.
			 if(v==null){
				 holder=new ViewHolders();
				 v=mInflaters.inflate(R.layout.quesition_text_item, null);
				 holder.grid_btns=(TextView) v.findViewById(R.id.grid_btns);
				 v.setTag(holder);
			 }else{
				 holder=(ViewHolders)v.getTag();
			 }
			holder.grid_btns.setText(list.get(position).getDepartmentName());
			return v;
		} 
	 }
	 private class ViewHolders{
		 TextView grid_btns;
		
	 }
	 /**
	  * Same picker dialog as get_del, but the wheel shows mProvinceDatas and confirm writes to
	  * telephone_city.
	  */
	 @OnClick(R.id.telephone_city)
	 public void get_city(View v){
		 number=0;
		 department = new String[list.size()];
		 for(int j=0;j<list.size();j++){
			 department[j]=list.get(j).getDepartmentName();
		 }
		 LayoutInflater inflater = LayoutInflater.from(TelephoneActivity.this);
		 WheelView wheelView =new WheelView(this);//设置滚轮对象
		final  Dialog dialog=new Dialog(TelephoneActivity.this, R.style.add_dialog);
			
	 		View textEntryView=inflater.inflate(R.layout.dialog_main_info, null, false);
	 		((TextView)textEntryView.findViewById(R.id.tv_dialog_title)).setText("城市选择");
	 		LinearLayout li=(LinearLayout)textEntryView.findViewById(R.id.dialog_wheelview);//获取滚轮容器
	 		wheelView.setOffset(1);//设置偏移
	 		Log.e("mes", (li==null)+"");
	 		li.addView(wheelView);//添加滚轮到当前视图
	 		wheelView.setItems(Arrays.asList(mProvinceDatas));//设置显示数据
	 		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {//添加滚动选择监听
				
				@Override
				public void onSelected(int selectedIndex, String item) {
					super.onSelected(selectedIndex, item);
					number=selectedIndex-1;//减1让数据从0开始
					
				}
			});
			dialog.setContentView(textEntryView);
			dialog.setCancelable(true);
			Window dialogWindow=dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.x=20;
			lp.y=-100;
			dialogWindow.setWindowAnimations(R.style.style_dialog);
			dialogWindow.setAttributes(lp);
			Button btn_yes=(Button)textEntryView.findViewById(R.id.dialog_yes);
			Button btn_no=(Button)textEntryView.findViewById(R.id.dialog_no);
			btn_yes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					telephone_city.setText(mProvinceDatas[number]);
					dialog.cancel();
				}
			});
            btn_no.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});	
			dialog.show();
	 }
	 
	 /**
	  * Stops at the first failed check, each with its own toast, in this order: login, sex, phone,
	  * symptoms, department entry, department text. Only when every check passes does it call
	  * get_telephones.
	  */
	 @OnClick(R.id.telephone_btn)
	 public void get_telephone(View v){
		 // With no UserID in the "data" preferences, the user is sent to the login screen instead
		 // of submitting.
		 if(shar.getString("UserID", null)==null){
			 showToast("请先登录再提问");
			 Intent intent=new Intent();
				intent.setClass(TelephoneActivity.this, UnLoginActivity.class);
				startActivity(intent);
		 }else{	
	 int id=radio.getCheckedRadioButtonId();
	 if(id==R.id.radio_0){
		 sex="0";
	 }else if(id==R.id.radio_1){
		sex="1";
	 }
	 if(sex==null){
		showToast("请选择您的性别");
	 }else{
		 if(telephone_tel.getText().toString().equals("")){
			 showToast("请输入您的联系方式");
		 }else{
		 if(telephone_ed.getText().toString().equals("")){
			 showToast("请输入您的症状");
		 }else{
		  // An empty list means departments have not loaded; the entry at de must also carry a
		  // non-empty ID.
		  if(list.isEmpty()||list.get(de).getDepartmentID().equals("")){
			  showToast("请输入选择科室");
		  }else{
			  if(telephone_del.getText().toString().equals("")){
					 showToast("请输入选择科室");
				 }else{
					 get_telephones();
				 }	 
		  }
		}
		}
	   }
		}
		
	 }
		/**
		 * Sends the consultation request as a GET query built by getURL, with the department ID
		 * taken from list.get(de).
		 */
		public void get_telephones(){
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("op", "QuickTelephone");
			 params.put("Sex",sex);
			// Sets de to the list entry whose name matches the displayed department, with the last
			// match winning; if nothing matches, de keeps its earlier value.
			for(int i=0;i<list.size();i++){
				if(telephone_del.getText().toString().equals(list.get(i).getDepartmentName())){
					de=i;
				}
			 }
			 params.put("DepartmentID", list.get(de).getDepartmentID());
			 params.put("City", telephone_city.getText().toString());
			 params.put("Telephone", telephone_tel.getText().toString());
			 params.put("TelephoneDescription", telephone_ed.getText().toString());
			 HttpUtils http=new HttpUtils();
				// Cache expiry is 1000*10 milliseconds, that is, 10 seconds.
				http.configCurrentHttpCacheExpiry(1000*10);
				http.send(HttpRequest.HttpMethod.GET, getURL(params), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						// Shows the whole unescaped response before it is parsed.
						showToast(StringEscapeUtils.unescapeJava(responseinfo.result));
						try {
							JSONObject jsonObject=new JSONObject(StringEscapeUtils.unescapeJava(responseinfo.result));
							// A TelephoneResult of "0" counts as success and leads to
							// MainActivity; any other value only shows the server's description.
							if(jsonObject.getString("TelephoneResult").equals("0")){
								showToast(jsonObject.getString("ResultDescription"));
								Intent intent=new Intent();
								intent.setClass(TelephoneActivity.this, MainActivity.class);
								startActivity(intent);
							}else{
								showToast(jsonObject.getString("ResultDescription"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						showToast("请连接网络");
						
					}
				});	
		} 
		 
	 /**
	  * Requests all departments and appends each DepartmentName/DepartmentID pair to list. Entries
	  * are added, not replaced, and a JSON error keeps whatever was added before it.
	  */
	 public void get_departments(){
		 HashMap<String, String> params=new HashMap<String, String>();
			params.put("op", "AllDepartment");
			HttpUtils http=new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000*10);
			http.send(HttpRequest.HttpMethod.GET, getURL(params), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					try {
						String res=StringEscapeUtils.unescapeJava(responseinfo.result);
						JSONObject jsonObject=new JSONObject(res);
						JSONArray jsonObjs = jsonObject.getJSONArray("Departments");
						for(int i=0;i<jsonObjs.length();i++){
							// A fresh object is made on each pass, so each list entry is distinct
							// even though the field is reused.
							info=new DepartmentInfo();
							JSONObject jsonObj=(JSONObject)jsonObjs.opt(i);
							info.setDepartmentName(jsonObj.getString("DepartmentName"));
							info.setDepartmentID(jsonObj.getString("DepartmentID"));
							list.add(info);
						}
					
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				@Override
				public void onFailure(HttpException e, String s) {
					showToast("请连接网络");
					
				}
			});	
	} 
	 //所有城市
	 private String[] mProvinceDatas;
	 //city.txt 中的城市数据
	 
	 private JSONObject mJsonObj;
		 /**
		  * Reads the whole asset as GBK text in 1024-char chunks and parses it into mJsonObj; on
		  * any I/O or JSON error, mJsonObj stays null.
		  */
		 private void initJsonData(){
			 try {
				 StringBuffer sb=new StringBuffer();
				 InputStreamReader is=new InputStreamReader(getAssets().open("city.txt"),"gbk");
				 int len=-1;
				 char[] buf=new char[1024];
				 while((len=is.read(buf))!= -1){
					 sb.append(buf,0,len);
				 }
				 is.close();
				 mJsonObj=new JSONObject(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		 }
	 /**
	  * Copies the "city" string of each element of the "Citys" array into mProvinceDatas, keeping
	  * the same order.
	  */
	 private void initDatas(){
		 try {
			 JSONArray jsonArray=mJsonObj.getJSONArray("Citys");
			 mProvinceDatas=new String[jsonArray.length()];
			 for(int i=0;i<jsonArray.length();i++){
				 JSONObject jsonObject=jsonArray.getJSONObject(i);
				 String province=jsonObject.getString("city");
				 	mProvinceDatas[i]=province;	 
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // Only the names are needed after this, so the parsed tree is released.
		 mJsonObj=null;
	 }
}
