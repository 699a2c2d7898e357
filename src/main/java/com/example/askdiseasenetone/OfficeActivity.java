/*
 * Shows the server's medical departments as a grid of buttons and, on a tap, opens either the
 * doctor list or the hospital list for that department. onCreate injects the views, then
 * get_departments sends one GET request whose callback parses the "Departments" array into the
 * shared list field and attaches the grid adapter. The adapter reads that same list. The launching
 * Intent's "type" extra decides where a tap leads.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.example.askdiseasenetone.bean.DepartmentInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeActivity extends BaseActivity{
	
	/**
	 * Created only after a response has been parsed, so it stays null while the request is pending
	 * or if it fails.
	 */
	private GridViewAdapters adapter;
	/**
	 * Backs the grid and is read by position in onItemClick, so a tapped position always indexes
	 * this list.
	 */
	private List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
	/**
	 * Reassigned for every parsed department; each list entry is a separate object.
	 */
	private DepartmentInfo info;
	private Intent intent;
	
	@ViewInject(R.id.gridviews)
	GridView gridviews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.office_activity);
		
		intent = getIntent();
		
		// Fills the @ViewInject fields and binds the @OnItemClick handler from the layout set just
		// above, so it has to come after setContentView and before the request whose callback uses
		// gridviews.
		ViewUtils.inject(this);
		
		get_departments();
	}
	
	@OnItemClick(R.id.gridviews)
	public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		Intent intents = new Intent();
		// The launching Intent must carry "type": "doctor" opens AllDocterActivity, "hospital"
		// opens AllHospitalActivity, and any other value does nothing.
		if(intent.getStringExtra("type").equals("doctor")){
			intents.putExtra("DepartmentID", list.get(position).getDepartmentID());
			intents.putExtra("DepartmentName", list.get(position).getDepartmentName());
			intents.setClass(this,AllDocterActivity.class);
			startActivity(intents);
		}else if(intent.getStringExtra("type").equals("hospital")){
			intents.putExtra("DepartmentID", list.get(position).getDepartmentID());
			intents.putExtra("DepartmentName",list.get(position).getDepartmentName());
			intents.setClass(this,AllHospitalActivity.class);
			startActivity(intents);
		}
	}
	
	
	
	public void get_departments(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "AllDepartment");
		HttpUtils http = new HttpUtils();
		
		// Repeated identical GETs within 10000 ms can be answered from the xUtils response cache
		// instead of the network.
		http.configCurrentHttpCacheExpiry(10000);
		
		http.send(HttpRequest.HttpMethod.GET,getURL(params),
				new RequestCallBack<String>() {
			
					@Override
					public void onStart() {
						
					}
			
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
					
					}
			
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							//对于中文字的设置。
							String res = StringEscapeUtils.unescapeJava(responseInfo.result);
							JSONObject jsonobj = new JSONObject(res);
							JSONArray jsonObjs = jsonobj.getJSONArray("Departments");
							for(int i=0;i<jsonObjs.length();i++){
								info = new DepartmentInfo();
								JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
								// getString throws if a key is missing; if the third element
								// lacked DepartmentName, the first two would already be in the
								// list but no adapter would be set.
								info.setDepartmentName(jsonObj.getString("DepartmentName"));
								info.setDepartmentID(jsonObj.getString("DepartmentID"));
								list.add(info);
							}
							// The grid stays empty until the first successful response. The list
							// is only appended to, so calling get_departments again would duplicate every
							// department.
							adapter = new GridViewAdapters(OfficeActivity.this);
							gridviews.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}	 
					}
			
					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a toast is shown; the list and grid stay as they were.
						showToast("请连接网络");			
					}
			
		});
	}
	
	
	private class GridViewAdapters extends BaseAdapter{

		private final LayoutInflater mInflater;
		
		public GridViewAdapters(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			// Recycled cells keep their ViewHolder in the view tag, so injection runs only once
			// per inflated cell.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.office_gridview_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.grid_btn.setText(list.get(position).getDepartmentName());
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		@ViewInject(R.id.gridview_btn)
		Button grid_btn;
	}
	
	
}
