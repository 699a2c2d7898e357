/*
 * Shows a paged list of comments for the hospital whose ID comes in the launching intent, fetched
 * as JSON through getURL. Pull-to-refresh resets to page 1 and replaces the rows (mode 0). Tapping
 * the footer row below the last comment requests the next page and appends it (mode 1). The
 * activity and its inner Adapter share list_comment: the adapter creates it, the request callback
 * fills it and getView reads it, while page, hasmore and the footer text track paging state
 * between requests.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HospitalComments;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllHospitalPingjiaActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.all_hospitalpingjia_list)
	ListView all_hospitalpingjia_list;
	private Adapter adapter;
	private TextView footer;
	/**
	 * Page number sent to the server; set to 1 by onRefresh, raised by footer clicks and lowered
	 * again when a load-more request fails.
	 */
	private int page = 1;
	/**
	 * True while another page may exist; each request sets it true up front and onSuccess clears
	 * it when a page comes back short.
	 */
	private boolean hasmore;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Shared by the activity and its Adapter: the Adapter constructor creates it, onSuccess
	 * appends to it, and getCount, getItem and getView read it.
	 */
	private List<HospitalComments> list_comment;

	private BitmapUtils bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_hospitalpingjia_activity);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		ViewUtils.inject(this);

		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this)
				.scaleDown(3));
		// Starts the first load; its callbacks use footer, adapter and list_comment, which the
		// following lines assign.
		onRefresh();
		adapter = new Adapter(this);
		addFooter(all_hospitalpingjia_list, R.layout.loading_more);
		all_hospitalpingjia_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void addFooter(ListView v, int res) {
		View view = LayoutInflater.from(this).inflate(res, null);
		v.addFooterView(view);

		// Kept so the request callbacks can show loading, more-available or end-of-data text in
		// the footer row.
		footer = (TextView) view.findViewById(R.id.loading_textView1);

	}

	@Override
	public void onRefresh() {
		page = 1;
		get_allComments(0);
	}

	// 点击底部的Footer加载下一页
	@OnItemClick(R.id.all_hospitalpingjia_list)
	public void OnItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer sits after all rows, so its position equals the item count: with 10 comments
		// at positions 0 to 9, the footer is position 10. Taps on comment rows, or on the footer
		// once hasmore is false, do nothing.
		if (position == adapter.getList().size() && hasmore) {
			page++;
			get_allComments(1);
		}
	}

	/** mode 0 clears the current list before adding the loaded page. */
	public void get_allComments(final int mode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "HospitalComment");
		params.put("HospitalID", getIntent().getStringExtra("HospitalID"));
		params.put("Page", page + "");
		// A failed request leaves this true, so the footer stays clickable for a retry.
		hasmore = true;
		HttpUtils http = new HttpUtils();
		// Identical GET URLs may be answered from the xUtils cache for 10 seconds.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						swipeRefreshLayout.setRefreshing(true);
						footer.setText("数据加载中");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonobj = new JSONObject(responseInfo.result);
							JSONArray demoJson = jsonobj.getJSONArray("HospitalComments");
							// A refresh clears the old rows only once new data has arrived, so a
							// failed refresh keeps the current list on screen.
							if (mode == 0) {
								adapter.getList().clear();
								adapter.notifyDataSetChanged();
							}
							// A full page holds 10 comments: a page of 7 ends paging, while
							// exactly 10 keeps the footer clickable even if the next page turns
							// out empty.
							if (demoJson.length() < 10) {
								footer.setText("没有更多数据");
								hasmore = false;
							} else {
								footer.setText("点击加载更多");
							}
							for (int i = 0; i < demoJson.length(); i++) {
								JSONObject json = demoJson.getJSONObject(i);
								HospitalComments comment = new HospitalComments(json);
								list_comment.add(comment);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sits outside the try, so a malformed response still stops the refresh
						// spinner.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeRefreshLayout.setRefreshing(false);
						// 加载更多失败时退回页码，再点Footer时重新请求这一页。
						if (mode == 1) {
							page--;
						}
						showToast("网络连接失败，请检查网络");
					}
				});
	}

	private class Adapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Creating the list here means the adapter must exist before any onSuccess appends to
			// list_comment.
			list_comment = new ArrayList<HospitalComments>();
		}

		public ArrayList<HospitalComments> getList() {
			return (ArrayList<HospitalComments>) list_comment;
		}

		@Override
		public int getCount() {
			return list_comment.size();
		}

		@Override
		public Object getItem(int position) {
			return list_comment.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change when the list is cleared and reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
			// run only for newly inflated rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AllHospitalPingjiaActivity.this).inflate(
						R.layout.hospital_pingjia_item, null);
				viewHolder.hospital_pingjia_textView1 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView1);

				viewHolder.hospital_pingjia_textView2 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView2);
				viewHolder.hospital_pingjia_textView3 = (TextView) convertView
						.findViewById(R.id.hospital_pingjia_textView3);
				viewHolder.ratingBar1=(RatingBar)convertView.findViewById(R.id.ratingBar1);
				viewHolder.ratingBar2=(RatingBar)convertView.findViewById(R.id.ratingBar2);
				viewHolder.ratingBar3=(RatingBar)convertView.findViewById(R.id.ratingBar3);
				viewHolder.ratingBar4=(RatingBar)convertView.findViewById(R.id.ratingBar4);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.hospital_pingjia_textView1.setText("患者："
					+ list_comment.get(position).getNickname());
			viewHolder.hospital_pingjia_textView2.setText(list_comment
					.get(position).getCommentTime());
			viewHolder.hospital_pingjia_textView3.setText(list_comment
					.get(position).getCommentContent());
			// Each of the four score strings must parse as a float; a non-numeric value makes
			// Float.parseFloat throw from getView.
			viewHolder.ratingBar1.setRating(Float.parseFloat(list_comment
					.get(position).getOne()));
			viewHolder.ratingBar2.setRating(Float.parseFloat(list_comment
					.get(position).getTwo()));
			viewHolder.ratingBar3.setRating(Float.parseFloat(list_comment
					.get(position).getThree()));
			viewHolder.ratingBar4.setRating(Float.parseFloat(list_comment
					.get(position).getFour()));

			return convertView;
		}
	}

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
