/*
 * Lists the hospitals of one department, whose ID and name come from the launching Intent, with
 * swipe-to-refresh and click-to-load-more paging. onRefresh resets page to 1 and requests in mode
 * 0, which clears the rows. A click on the footer increments page and requests in mode 1, which
 * appends. Both modes run through get_allHospital, whose callback fills the list shared with
 * ListViewAdapter and updates the footer text and the hasmore flag. Tapping a row forwards that
 * hospital's fields to HospitalActivity.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.view.CircleImageView;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineHospital extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private ListViewAdapter adapter;
	/**
	 * Created by the ListViewAdapter constructor, so it is null until the adapter exists; the
	 * activity and the adapter share this one list.
	 */
	private List<HospitalInfo> list;
	private BitmapUtils bitmap;
	/**
	 * One-based page number sent as "Page"; reset by onRefresh, raised by a footer click, and
	 * lowered again when a load-more request fails.
	 */
	private int page = 1;
	private TextView footer;
	/**
	 * Set true when each request starts and false when a page returns fewer than 10 hospitals;
	 * while false, footer clicks do nothing.
	 */
	private boolean hasmore;
	private SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.hospital_listView1)
	ListView hospital_listView1;
	
	@ViewInject(R.id.online_image)
	ImageView online_image;
	
	@ViewInject(R.id.online_name)
	TextView noline_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_hospital_activity);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container1);
		// 设置监听事件
		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置主题颜色的显示
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		ViewUtils.inject(this);

		bitmap = new BitmapUtils(this);

		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);

		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);

		// RGB_565 stores 2 bytes per pixel with no alpha, halving memory compared with ARGB_8888.
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// 限定显示的图片最大尺寸（内存缓存）
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		noline_name.setText(getIntent().getStringExtra("DepartmentName"));
		// The response callback uses adapter, list and footer, so all three must exist before it
		// runs; they are created on the lines below.
		onRefresh();

		adapter = new ListViewAdapter(this);

		addFooter(hospital_listView1, R.layout.loading_more);

		hospital_listView1.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		@ViewInject(R.id.hospitals_item_image1)
		CircleImageView hospitals_item_image1;

		@ViewInject(R.id.hospitals_item_textView1)
		TextView hospitals_item_textView1;

		@ViewInject(R.id.hospitals_item_textView3)
		TextView hospitals_item_textView3;

		@ViewInject(R.id.ratingBar1)
		RatingBar ratingBar1;
		
		@ViewInject(R.id.hospitals_item_textView4)
		TextView hospitals_item_textView4;
		
	}
	
	@OnClick(R.id.online_del)
	public void get_del(View view){
		Intent intent = new Intent(this, OfficeActivity.class);
		intent.putExtra("type", "hospital");
		startActivity(intent);
	}
	
	// 点击底部的Footer加载下一页，点击其他条目进入医院详情。
	@OnItemClick(R.id.hospital_listView1)
	public void OnItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The footer is added after all the data rows, so it sits at position list.size(); with 10
		// hospitals, rows are 0–9 and the footer is 10.
		if(position==adapter.getList().size()){
			if(hasmore){
				page++;
				get_allHospital(1);
			}
		}else{
			Intent intent = new Intent();
			intent.setClass(this, HospitalActivity.class);
			intent.putExtra("HospitalID", list.get(position).getHospitalID());
			intent.putExtra("HospitalAbility",list.get(position).getHospitalAbility());
			intent.putExtra("HospitalHeadImageURL",list.get(position).getHospitalHeadImageURL());
			intent.putExtra("HospitalName",list.get(position).getHospitalName());
			intent.putExtra("HospitalLevel",list.get(position).getHospitalLevel());
			intent.putExtra("CommentValue",list.get(position).getCommentValue());
			startActivity(intent);
		}
	}
	
	// 向ListView加入Footer
	private void addFooter(ListView listView, int res) {
		final View view = LayoutInflater.from(this).inflate(res, null);
		listView.addFooterView(view);
		// Callbacks write the paging status into this TextView.
		footer = (TextView) view.findViewById(R.id.loading_textView1);
	}
	
	private class ListViewAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		public ListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			list = new ArrayList<HospitalInfo>();
		}

		public ArrayList<HospitalInfo> getList() {
			return (ArrayList<HospitalInfo>) list;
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
		public View getView(int position, View convertView, ViewGroup view) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hospital_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.hospitals_item_textView1.setText(list.get(position)
					.getHospitalName());
			holder.hospitals_item_textView3.setText("擅长："
					+ list.get(position).getHospitalAbility());
			// CommentValue must be numeric text: "4.5" shows 4.5 stars, while non-numeric text
			// throws NumberFormatException.
			holder.ratingBar1.setRating(Float.parseFloat(list
					.get(position).getCommentValue()));
			// Level "3" gets the top-grade label; any other level gets the generic label.
			if(list.get(position).getHospitalLevel().equals("3")){
				holder.hospitals_item_textView4.setText("三级甲等：");
			}else{
				holder.hospitals_item_textView4.setText("        其他：");
			}
			// Loads asynchronously, showing the loading image meanwhile and the failure image if
			// the download fails, as configured in onCreate.
			bitmap.display(holder.hospitals_item_image1, list.get(position)
					.getHospitalHeadImageURL());
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		get_allHospital(0);
	}

	// 按科室分页获取医院列表，refreshMode为0时先清空已有数据。
	public void get_allHospital(final int refreshMode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "HospitalList");
		params.put("DepartmentID", getIntent().getStringExtra("DepartmentID"));
		params.put("Page", page + "");
		// Reset optimistically before the request; the success callback clears it once a short
		// page arrives.
		hasmore = true;

		HttpUtils http = new HttpUtils();

		http.configCurrentHttpCacheExpiry(10000);

		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// 对于中文字的设置。
							String res = StringEscapeUtils
									.unescapeJava(responseInfo.result);
							JSONObject jsonobjs = new JSONObject(res);
							JSONArray demoJson = jsonobjs
									.getJSONArray("HospitalList");
							// Old rows are cleared only after a successful parse, so a failed
							// refresh keeps the current list visible.
							if (refreshMode == 0) {
								adapter.getList().clear();
								adapter.notifyDataSetChanged();
							}
							// 如果数据不够10条，说明没有更多数据了。
							if (demoJson.length() < 10) {
								footer.setText("没有更多数据");
								hasmore = false;
							} else {
								footer.setText("点击加载更多");
							}
							for (int i = 0; i < demoJson.length(); i++) {
								JSONObject jsonobj = (JSONObject) demoJson
										.getJSONObject(i);
								HospitalInfo hospitalInfo = new HospitalInfo(
										jsonobj);
								list.add(hospitalInfo);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both a successful parse and a JSON error, so the spinner
						// never stays on after a response.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 停止刷新。
						swipeRefreshLayout.setRefreshing(false);
						// 加载更多失败时退回页码，再点Footer时重新请求这一页。
						if (refreshMode == 1) {
							// If loading page 2 fails, page returns to 1, so the next footer click
							// requests page 2 again.
							page--;
						}
						showToast("网络连接失败，请检查网络");
					}
				});
	}

}
