/*
 * Shows one question and its replies as a chat, and posts new replies. get_message fetches
 * QuestionDetail and puts a copy of the question at index 0 of list_message, followed by the
 * replies. Adapter picks a left or right bubble by comparing each entry's UserID with the one
 * stored in the "data" preferences. send checks the text, and get_send posts it. On a "0" result
 * the reply is appended through Adapter.update.
 */
package com.example.askdiseasenetone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.MessageInfo;
import com.example.askdiseasenetone.bean.QuestionDetail;
import com.example.askdiseasenetone.bean.QuestionMessages;
import com.example.askdiseasenetone.view.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity{
	@ViewInject(R.id.button3)
	Button button3;
	@ViewInject(R.id.editText1)
	EditText editText1;
	@ViewInject(R.id.message_listView1)
	ListView message_listView1;
	private Adapter adapter;
	/**
	 * After get_message: index 0 holds the question copy, and later indexes hold the replies in
	 * reverse server order. Sent replies are added at the end.
	 */
	private List<MessageInfo> list_message = new ArrayList<MessageInfo>();
	/**
	 * One MessageInfo that get_message fills with the question's fields and puts at index 0.
	 */
	private MessageInfo info = new MessageInfo();
	private SharedPreferences shared;
	public static BitmapUtils bitmapUtils;
	private QuestionDetail queston;
	private QuestionMessages questionMessages;
    private String send_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		ViewUtils.inject(this);
		shared = getSharedPreferences("data", MODE_PRIVATE);
		get_message();
	}

	@OnClick(R.id.button3)
	public void send(View v) {
		// Empty text is refused with a toast before any login check or request.
		if (editText1.getText().toString().equals("")) {
			showToast("请输入在发送");
			return;
		}else {
			// The text is kept in send_text for the local bubble. The request below reads
			// editText1 again.
			send_text =editText1.getText().toString();
	    get_send();
		}
	}
	
	public void get_send(){
			// Without a stored UserID no request is made, and the user is sent to UnLoginActivity
			// instead.
			String UserID = shared.getString("UserID", null);
		    if (UserID ==null) {
				showToast("请先登录，再进行回复");
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, UnLoginActivity.class);
				startActivity(intent);
			}else {
		    HashMap<String, String> params = new HashMap<String, String>();
			params.put("op", "QuestionResponse");
			params.put("QuestionID", getIntent().getStringExtra("QuestionID"));
			params.put("UserID", shared.getString("UserID", null));
			params.put("ResponseMessage", editText1.getText().toString());
			// The send time is the device's local clock, formatted like 2024-01-05 09:30:00.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String sendTime = sDateFormat.format(new Date());
			params.put("SendTime", sendTime);
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000 * 10);
			http.send(HttpRequest.HttpMethod.GET, getURL(params),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObjs = new JSONObject(responseInfo.result);
								// A SendResult of "0" counts as success. Any other value shows the
								// failure toast.
								if (jsonObjs.getString("SendResult").equals("0")) {
									showToast("回复成功");
									MessageInfo me =new MessageInfo();
									me.setChatMessage(send_text);
									// The new bubble is the signed-in user's. It is shown once
									// get_message has created the adapter, with index 0 then holding
									// the question, whose avatar it takes when that user asked it.
							        me.setUserID(shared.getString("UserID", null));
									if (adapter != null) {
										if (me.getUserID().equals(list_message.get(0).getUserID())) {
											me.setUserHeadImageURL(list_message.get(0).getUserHeadImageURL());
										}
										adapter.update(me);
									}
							        // The input is cleared only on success, so a failed reply
							        // stays editable.
							        editText1.setText("");
								}else {
									showToast("回复失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							showToast("请连接网络");
						}
					});
	    }

	}
	
   public void get_message() {
	    HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "QuestionDetail");
		params.put("QuestionID", getIntent().getStringExtra("QuestionID"));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						int i;
						try {
							// The question object is parsed first and added as entry 0.
							JSONObject json = new JSONObject(responseInfo.result).getJSONObject("QuestionDetail");
							queston = new QuestionDetail(json);
							list_message.add(queston.getMessageInfo());
							
						// The server sends an empty string when there are no replies. The array is
						// parsed only otherwise.
						if (!new JSONObject(responseInfo.result).getString("QuestionMessages").equals("")) {
							JSONArray jsonArray = new JSONObject(responseInfo.result).getJSONArray("QuestionMessages");
							for (i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								questionMessages = new QuestionMessages(jsonObject);
								list_message.add(questionMessages.getMessageInfo());
					        }
					      }
					    } catch (JSONException e) {
							e.printStackTrace();
						}					
						// Copies five of the question's fields from index 0 into info. This relies
						// on the parse above having added entry 0.
						info.setUserID(list_message.get(0).getUserID());
						info.setQuestionContent(list_message.get(0).getQuestionContent());
						info.setQuestionDetail(list_message.get(0).getQuestionDetail());
						info.setSendTime(list_message.get(0).getSendTime());
						info.setUserHeadImageURL(list_message.get(0).getUserHeadImageURL());
						// Reversing, shifting right and overwriting 0 gives
						// question-then-replies-newest-first. [Q,m1,m2,m3] reverses to
						// [m3,m2,m1,Q], the loop turns that into [m3,m3,m2,m1], and set(0,info)
						// gives [info,m3,m2,m1].
						Collections.reverse(list_message);
						for ( i = list_message.size()-1;i > 0;i--) {
							list_message.set(i,list_message.get(i-1));
						}
						list_message.set(0,info);				
						// A new adapter is created only here, so replies sent before this point
						// are not appended locally.
						adapter =new Adapter();
						message_listView1.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}	
					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请连接网络");
					}
				});		
   	
   }
   private class Adapter extends BaseAdapter{
	/**
	 * Appends to the end of the shared list and refreshes the list view.
	 */
	public void update(MessageInfo me) {
		list_message.add(me);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list_message.size();
	}
	@Override
	public Object getItem(int position) {
		return list_message.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		   // Entries whose UserID matches the stored one use message_activity_item. All others use
		   // message_item_right.
		   if (list_message.get(position).getUserID().equals(shared.getString("UserID", null))) {
			// convertView is not reused, and every call inflates a fresh row.
			convertView =LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_activity_item, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView1);
			ImageView imageView =(ImageView) convertView
					.findViewById(R.id.imageView1);
			MessageActivity.bitmapUtils.display(imageView,list_message .get(position).getUserHeadImageURL());
			// Row 0 shows question content and detail joined together. Later rows show the chat
			// message.
			if (position ==0) {
				textView.setText(list_message .get(position).getQuestionContent()+list_message .get(position).getQuestionDetail());
			}else {
			textView.setText(list_message .get(position).getChatMessage());
		}
		}else {
			// Same filling as above, but with the layout used for other users' messages.
			convertView =LayoutInflater.from(MessageActivity.this).inflate(R.layout.message_item_right, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView1);
			ImageView imageView =(ImageView) convertView
					.findViewById(R.id.imageView1);
			MessageActivity.bitmapUtils.display(imageView,list_message .get(position).getUserHeadImageURL());
			if (position ==0) {
				textView.setText(list_message .get(position).getQuestionContent()+list_message .get(position).getQuestionDetail());
			}else {
			textView.setText(list_message .get(position).getChatMessage());
		}
		}
		return convertView;
	}
   }
}
