/*
 * Fetches page 1 of the signed-in user's questions from the server and lists them, showing each
 * question's text, time and date. onCreate calls get_Questionlist, whose callback parses the JSON
 * into list and only then attaches the adapter. The adapter, the item-click handler and the two
 * date formatters all read that same list. Tapping a row opens MessageActivity with that
 * question's ID.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.MyQuestionInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionActivity extends BaseActivity{
	/**
	 * Shared between the adapter and the click handler, so row positions match list indexes.
	 * Results are appended; nothing here clears the list.
	 */
	private List<MyQuestionInfo> list = new ArrayList<MyQuestionInfo>();
	private MyQuestionInfo  myquestion;
	@ViewInject(R.id.my_question_list)
	ListView my_question_list;
	private ListViewAdapter adapter;
	private SharedPreferences shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qustion_activity);
		shared = getSharedPreferences("data", MODE_PRIVATE);
		ViewUtils.inject(this);
		get_Questionlist();
	}
	@SuppressWarnings("rawtypes")
	public void get_Questionlist(){
		// The request asks for op PersonalQuestion, the stored UserID and page 1. getURL from
		// BaseActivity turns these into the GET address.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "PersonalQuestion");
		params.put("UserID", shared.getString("UserID", null));
		params.put("Page", "1");
		HttpUtils http = new HttpUtils();
		// HttpUtils may answer a repeated GET from its cache for up to 10 seconds.
		http.configCurrentHttpCacheExpiry(10 * 1000);
        http.send(HttpRequest.HttpMethod.GET, getURL(params),new RequestCallBack<String>() {
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		try {
        			JSONObject resultobj = new JSONObject(responseInfo.result);
        			System.out.println(resultobj+"转换后的json数据");
        			// The response has two levels: each top-level value is re-parsed as an object,
        			// and each of its entries becomes one MyQuestionInfo.
        			Iterator iterator = resultobj.keys();
    				while(iterator.hasNext()){
    					String key = iterator.next().toString();
						String value = resultobj.getString(key);
						JSONObject questions = new JSONObject(value);
						Iterator iterator_obj = questions.keys();
	                   while(iterator_obj.hasNext()){
	                	   String questionKey = iterator_obj.next().toString();
	                       JSONObject  question= questions.getJSONObject(questionKey);
	                       myquestion = new MyQuestionInfo(question);
	                       list.add(myquestion);
	                   }
    				}
    				// The adapter is attached only after every entry is parsed. A JSONException
    				// partway skips this line, leaving no adapter and a partly filled list.
    				adapter = new ListViewAdapter(MyQuestionActivity.this);
		    		my_question_list.setAdapter(adapter);
        		}catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        	@Override
        	public void onFailure(HttpException error, String msg) {
        		showToast("请连接网络");
        	}
		});
	}
	@OnItemClick(R.id.my_question_list)
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes list directly, which holds because the adapter serves rows from the
		// same list.
		Intent intent = new Intent();
		intent.setClass(MyQuestionActivity.this, MessageActivity.class);
		intent.putExtra("QuestionID", list.get(position).getQuestionID());
		startActivity(intent);
	}
	/**
     * 内部类 ListView的适配器
     */
	private class ListViewAdapter extends BaseAdapter{
		/**
		 * Reads the activity's list directly, so the count and rows always reflect its current
		 * contents.
		 */
		private final LayoutInflater mInflater;
		public ListViewAdapter(Context context) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and binds a ViewHolder only for new rows. Recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_qustion_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			// One time string feeds two fields: text2 gets the hour and minute, and text3 gets the
			// day.
			holder.my_qustion_text1.setText(list.get(position).getQuestionDescription());
			holder.my_qustion_text2.setText(strToDateLongss(list.get(position).getQuestionTime()));
			holder.my_qustion_text3.setText(strToDateLongs(list.get(position).getQuestionTime()));
			return convertView;
		}
	}
	/**
     * 内部类 ViewHolder
     */
	private class ViewHolder{
		@ViewInject(R.id.my_qustion_text1)
		TextView my_qustion_text1;
		@ViewInject(R.id.my_qustion_text2)
		TextView my_qustion_text2;
		@ViewInject(R.id.my_qustion_text3)
		TextView my_qustion_text3;
	}
	
    /**
     * Parsing with "yyyy-MM-dd" reads only the leading date and ignores what follows, so a full
     * timestamp is reduced to its day. If the start does not parse, the error is printed and null
     * is returned.
     */
    private String strToDateLongs(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String s = null;
		try {
			s = formatter.format(formatter.parseObject(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Static, unlike strToDateLongs. The input must hold a date followed by hour and minute, or
	 * the parse fails and null comes back.
	 */
	public static String strToDateLongss(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String s = null;
		try {
			// The reformatted string is "yyyy-MM-dd HH:mm", 16 characters long, so indexes 11 to
			// 15 are the hour, colon and minute.
			s = formatter.format(formatter.parseObject(strDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 取出 HH:mm 部分
		return s == null ? null : s.substring(11, 16);
	}
}
