/*
 * Shows one hospital's page from values passed in the starting Intent, then fills in the
 * introduction, address, chat link and comment list from a GET request with op HospitalDetail. The
 * favourite state lives in the checks field. onCreate seeds it from DataProvider when a UserID is
 * stored in the "data" preferences, and collent_Hospital flips it together with the star icon and
 * label. The network callback sets shangwutongs and list_comment, which the link and "more" click
 * handlers read, so those handlers treat the data as absent until a response has been parsed. The
 * inner Adapter draws list_comment rows, reusing each row's views through ViewHolder.
 */
package com.example.askdiseasenetone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HospitalComments;
import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.db.DataProvider;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 医院介绍
 */
public class HospitalActivity extends BaseActivity {

	@ViewInject(R.id.hospital_check_collent)
	LinearLayout hospital_check_collent;
	@ViewInject(R.id.hostipal_btn)
	LinearLayout hostipal_btn;
	@ViewInject(R.id.shangwutong)
	LinearLayout shangwutong;
	@ViewInject(R.id.hospital_pingjia_more)
	LinearLayout hospital_pingjia_more;
	@ViewInject(R.id.hospital_collent_text)
	TextView hospital_collent_text;
	@ViewInject(R.id.hospital_collent_image)
	ImageView hospital_collent_image;
	@ViewInject(R.id.hostpital_Introduction)
	TextView hostpital_Introduction;
	@ViewInject(R.id.hostpital_Ability)
	TextView hostpital_Ability;
	@ViewInject(R.id.hospital_name)
	TextView hospital_name;
	@ViewInject(R.id.hospital_pingjia2)
	TextView hospital_pingjia2;
	@ViewInject(R.id.hospital_pingjia3)
	TextView hospital_pingjia3;
	@ViewInject(R.id.hospital_pingjia1)
	RatingBar hospital_pingjia1;
	@ViewInject(R.id.hospital_ratingbar_list)
	ListView hospital_ratingbar_list;
	@ViewInject(R.id.hostipal_headImage)
	ImageView hostipal_headImage;
	@ViewInject(R.id.ratingbar1)
	RatingBar ratingbar1;
	/**
	 * Image loader configured once in onCreate and used for the hospital's head image.
	 */
	private BitmapUtils bitmap;
	/**
	 * Built from Intent extras alone, so it can be saved as a favourite even if the detail request
	 * fails.
	 */
	private HospitalInfo hostpital;
	private SharedPreferences share;
	/**
	 * Stays null until the first successful parse of the comments array; the Adapter and the
	 * "more" handler both read it.
	 */
	private List<HospitalComments> list_comment;
	private Adapter list_adaAdapter;
	/**
	 * Chat link taken from the detail response; null until that response is parsed.
	 */
	private String shangwutongs;
	/**
	 * True while the hospital is stored as a favourite for the current user; every change to it is
	 * paired with a matching icon and label update.
	 */
	private boolean checks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostipal_activity);
		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving decoded
		// image memory.
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Decoded images are capped at the screen size scaled down by 3.
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this)
				.scaleDown(3));
		share = getSharedPreferences("data", MODE_PRIVATE);
		// With no stored UserID no database lookup is made, and the page starts in the
		// not-collected state.
		if (share.getString("UserID", null) == null) {
			checks = false;
		} else {
			checks = DataProvider.hasHospitalInfo(
					DataProvider.getInstance(getApplicationContext(),
							share.getString("UserID", null)), getIntent()
							.getStringExtra("HospitalID"));
		}
		if (checks) {
			hospital_collent_image.setBackgroundResource(R.drawable.xingxings);
			hospital_collent_text.setText("已收藏");
		} else {
			hospital_collent_image.setBackgroundResource(R.drawable.cc1);
			hospital_collent_text.setText("收藏医院");
		}
		hostpital = new HospitalInfo(getIntent()
				.getStringExtra("HospitalID"), getIntent().getStringExtra(
				"HospitalHeadImageURL"), getIntent().getStringExtra(
				"HospitalName"), getIntent().getStringExtra("HospitalAbility"),
				getIntent().getStringExtra("CommentValue"), getIntent()
						.getStringExtra("HospitalLevel"));
		// The callback fills only the introduction, address and comment views, which the lines
		// below never touch, so starting the request before them is harmless.
		get_hospitalDetail();
		hostpital_Ability.setText(getIntent().getStringExtra("HospitalAbility"));
		hospital_name.setText(hostpital.getHospitalName());
		hospital_pingjia1.setRating(Float.parseFloat(hostpital
				.getCommentValue()));
		// Maps the level code: "1" to 一级甲等, "2" to 二级甲等 and "3" to 三级甲等; null or any other value,
		// e.g. "4", shows 其他. Null is tested first so equals is never called on null.
		if (hostpital.getHospitalLevel() == null) {
			hospital_pingjia2.setText("其他");
		} else if (hostpital.getHospitalLevel().equals("1")) {
			hospital_pingjia2.setText("一级甲等");
		} else if (hostpital.getHospitalLevel().equals("2")) {
			hospital_pingjia2.setText("二级甲等");
		} else if (hostpital.getHospitalLevel().equals("3")) {
			hospital_pingjia2.setText("三级甲等");
		} else {
			hospital_pingjia2.setText("其他");
		}
		bitmap.display(hostipal_headImage, hostpital.getHospitalHeadImageURL());
	}

	public void get_hospitalDetail() {
		// The query carries op=HospitalDetail and the HospitalID extra; getURL turns the map into
		// the request address.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "HospitalDetail");
		params.put("HospitalID", getIntent().getStringExtra("HospitalID"));
		HttpUtils http = new HttpUtils();
		// Responses to the same GET may be served from the xUtils cache for 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, getURL(params), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Expects a root object with a HospitalInfo object holding
							// ShangWuTongURL, HospitalIntroduction, HospitalAddress and a
							// HospitalComments array. A missing key throws JSONException, which is
							// caught below and stops the remaining steps. If HospitalComments is
							// missing, for example, the introduction and address are already shown
							// but list_comment keeps its previous value.
							JSONObject jsonobj = new JSONObject(
									responseInfo.result).getJSONObject
									("HospitalInfo");
							shangwutongs=jsonobj.getString("ShangWuTongURL");
							hostpital_Introduction.setText(jsonobj
									.getString("HospitalIntroduction"));
							hospital_pingjia3.setText(jsonobj
									.getString("HospitalAddress"));
							JSONArray jsonArray = jsonobj
									.getJSONArray("HospitalComments");
							// A fresh list and a fresh adapter are made on each response, so a
							// later response replaces the rows rather than adding to them.
							list_comment = new ArrayList<HospitalComments>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								HospitalComments comment = new HospitalComments(
										jsonObject);
								list_comment.add(comment);
							}
							list_adaAdapter = new Adapter();
							hospital_ratingbar_list.setAdapter(list_adaAdapter);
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

	
	/**
	 * 更多
	 */
	@OnClick(R.id.hospital_pingjia_more)
	public void hospital_pingjia_more(View view) {
		// Opens the full comment list only when at least 3 comments were parsed. With no response
		// yet, or with 2 comments, the no-more-data toast is shown; with 3 comments,
		// AllHospitalPingjiaActivity opens with this hospital's ID.
		if (list_comment == null) {
			showToast("没有更多数据");
		} else if (list_comment.size() < 3) {
			showToast("没有更多数据");
		} else {
			Intent intent = new Intent();
			intent.setClass(HospitalActivity.this,
					AllHospitalPingjiaActivity.class);
			intent.putExtra("HospitalID", hostpital.getHospitalID());
			startActivity(intent);
		}

	}
	
	
	/***
	 * 打开商务通链接
	 * @param view
	 */
	@OnClick(R.id.shangwutong)
	public void shangwutong(View view) {
		// Null before the detail response arrives, or empty if the server sent an empty string;
		// the toast asks the user to tap again.
		if(shangwutongs == null || shangwutongs.length()<=0){
			showToast("请再次点击");
		}else{
			Uri uri = Uri.parse(shangwutongs);
			// ACTION_VIEW lets the system choose an app to handle the URL.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	/**
	 * 收藏或者取消收藏
	 */
	@OnClick(R.id.hospital_check_collent)
	public void collent_Hospital(View view) {
		// Both branches require a stored UserID. Removal goes by the HospitalID extra, while
		// saving stores the whole hostpital object. checks and the icon change only after the
		// DataProvider call has returned.
		if (checks) {
			if (share.getString("UserID", null) == null) {
				showToast("请先登录再取消收藏");
			} else {
				DataProvider.deleteHospitalInfo(DataProvider.getInstance(
						getApplicationContext(),
						share.getString("UserID", null)),
						getIntent().getStringExtra("HospitalID"));
				checks = false;
				hospital_collent_image.setBackgroundResource(R.drawable.cc1);
				hospital_collent_text.setText("收藏医院");
			}
		} else {
			if (share.getString("UserID", null) == null) {
				showToast("请先登录再进行收藏");
			} else {
				DataProvider.saveHospitalInfo(DataProvider.getInstance(
						getApplicationContext(),
						share.getString("UserID", null)), hostpital);
				checks = true;
				hospital_collent_image.setBackgroundResource(R.drawable.xingxings);
				hospital_collent_text.setText("已收藏");
			}

		}
	}

	/**
	 * 点击评价医院
	 */
	@OnClick(R.id.hostipal_btn)
	public void Say_hospital(View view) {
		// Commenting requires a stored UserID; the same HospitalID extra is passed on to
		// CommentHospitalActivity.
		if (share.getString("UserID", null) == null) {
			showToast("请先登录再进行评价");
		} else {
			Intent intent = new Intent();
			intent.setClass(HospitalActivity.this, CommentHospitalActivity.class);
			intent.putExtra("HospitalID", getIntent().getStringExtra(
					"HospitalID"));
			startActivity(intent);

		}
	}

	/**
	 * 
	 * adapter方法
	 * 
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is only created after list_comment has been assigned, so it is non-null
			// here.
			return list_comment.size();
		}

		@Override
		public Object getItem(int position) {
			return list_comment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The first use inflates the row and stores its views in a ViewHolder tag; recycled
			// rows skip the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(HospitalActivity.this)
						.inflate(R.layout.hospital_pingjia_item, null);
				viewHolder.hospital_pingjia_textView1 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView1);
				viewHolder.hospital_pingjia_textView2 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView2);
				viewHolder.hospital_pingjia_textView3 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView3);
				viewHolder.ratingBar1 = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				viewHolder.ratingBar2 = (RatingBar) convertView
						.findViewById(R.id.ratingBar2);
				viewHolder.ratingBar3 = (RatingBar) convertView
						.findViewById(R.id.ratingBar3);
				viewHolder.ratingBar4 = (RatingBar) convertView
						.findViewById(R.id.ratingBar4);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.hospital_pingjia_textView1.setText("患者："
					+ list_comment.get(position).getNickname());
			// CommentTime is parsed as a long and passed to strToDateLong to get the displayed
			// text.
			viewHolder.hospital_pingjia_textView2.setText(strToDateLong(Long
					.parseLong(list_comment.get(position).getCommentTime())));
			viewHolder.hospital_pingjia_textView3.setText(list_comment.get(
					position).getCommentContent());
			// The four sub-scores arrive as strings and are parsed to floats for the rating bars.
			viewHolder.ratingBar1.setRating(Float.parseFloat(list_comment.get(
					position).getOne()));
			viewHolder.ratingBar2.setRating(Float.parseFloat(list_comment.get(
					position).getTwo()));
			viewHolder.ratingBar3.setRating(Float.parseFloat(list_comment.get(
					position).getThree()));
			viewHolder.ratingBar4.setRating(Float.parseFloat(list_comment.get(
					position).getFour()));
			return convertView;
		}

	}

	/**
	 * Per-row cache of the comment item's three text views and four rating bars.
	 */
	private class ViewHolder {
		private TextView hospital_pingjia_textView1;
		private TextView hospital_pingjia_textView2;
		private TextView hospital_pingjia_textView3;
		private RatingBar ratingBar1;
		private RatingBar ratingBar2;
		private RatingBar ratingBar3;
		private RatingBar ratingBar4;
	}
}
