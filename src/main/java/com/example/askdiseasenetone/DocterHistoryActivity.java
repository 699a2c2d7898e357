/*
 * Lists a doctor's answered questions from the op=DoctorResponse service, one page per request.
 * Pull-to-refresh and the first load call get_history(0), which resets page to 1 and replaces the
 * list. Tapping the footer row calls get_history(1), which appends the next page. page, hasmore
 * and page_num are shared between the request callbacks and the click handler. list_history is
 * created by the Adapter and filled directly by the callbacks. Tapping a question opens
 * MessageActivity with its QuestionID.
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
import android.widget.ListView;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HistoryInfo;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocterHistoryActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(R.id.all_history_listView1)
	ListView all_history_listView1;
	/**
	 * Looked up with findViewById rather than injected; onCreate registers this activity as its
	 * refresh listener.
	 */
	private SwipeRefreshLayout swipeRefreshLayout;

	private Adapter adapter;
	private BitmapUtils bitmap;
	private List<HistoryInfo> list_history;
	/**
	 * One-based page sent as "Page". It is reset by onRefresh, raised before a load-more and
	 * lowered again if that load-more fails.
	 */
	private int page = 1;

	private TextView footer;
	private HistoryInfo historyInfo;
	/**
	 * Number of entries in the latest response, reset to 0 at the start of each request.
	 */
	private int page_num = 0;
	/**
	 * Cleared when a response has fewer than 10 entries, which makes footer clicks do nothing.
	 */
	private boolean hasmore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_activity);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container1);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		// The initial load reuses onRefresh, so it starts from page 1 with type 0.
		onRefresh();
		adapter = new Adapter(this);
		// The footer sits after all items, so its position in the list equals the item count,
		// which OnItemClick relies on.
		addFooter(all_history_listView1, R.layout.loading_more);
		all_history_listView1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void addFooter(ListView listView, int layoutID) {
		View footerView = LayoutInflater.from(this).inflate(layoutID, null);
		listView.addFooterView(footerView);
		footer = (TextView) footerView.findViewById(R.id.loading_textView1);
	}

	@Override
	public void onRefresh() {
		page = 1;
		get_history(0);
	}

	private class ViewHolder {
		private TextView history_title;
		private TextView history_time;
	}

	/**
	 * type 0 replaces the list, and type 1 appends a further page.
	 */
	public void get_history(final int type) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("op", "DoctorResponse");
		params.put("DoctorID", getIntent().getStringExtra("DoctorID"));
		params.put("Page", page + "");
		hasmore = true;
		page_num = 0;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						swipeRefreshLayout.setRefreshing(true);
						footer.setText("数据加载中");
					}

					@Override
					public void onSuccess(ResponseInfo<String> message) {
						JSONObject result;
						try {
							result = new JSONObject(message.result);
							if (type == 0) {
								adapter.getList().clear();
								adapter.notifyDataSetChanged();
							}

							// each top-level value is a JSON object holding the question entries
							Iterator<?> iter = result.keys();
							while (iter.hasNext()) {
								String keyStr = iter.next().toString();
								String value = result.getString(keyStr);
								JSONObject questions = new JSONObject(value);
								Iterator<?> iter2 = questions.keys();
								while (iter2.hasNext()) {
									page_num++;
									String questionKey = iter2.next().toString();
									JSONObject question = questions.getJSONObject(questionKey);
									historyInfo = new HistoryInfo(question);
									
									list_history.add(historyInfo);
								}
							}
							adapter.notifyDataSetChanged();
							// A page with fewer than 10 entries is taken as the last one. For
							// example, 7 entries sets "没有更多数据" and hasmore to false, while exactly
							// 10 still offers another load.
							if (page_num < 10) {
								footer.setText("没有更多数据");
								hasmore = false;
							} else
								footer.setText("点击加载更多");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						swipeRefreshLayout.setRefreshing(false);
						// 加载更多失败时退回页码，再点Footer时重新请求这一页。
						if (type == 1) {
							page--;
						}
						showToast("网络连接失败，请检查网络");
					}

				});

	}

	@OnItemClick(R.id.all_history_listView1)
	public void OnItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With 10 items, positions 0–9 are questions and position 10 is the footer, which triggers
		// the next page.
		if (position == adapter.getList().size()) {

			if (hasmore == true) {

				// The page is raised before the request, and onFailure lowers it again for type 1,
				// so a retry asks for the same page.
				page++;
				get_history(1);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(DocterHistoryActivity.this, MessageActivity.class);
			intent.putExtra("QuestionID", list_history.get(position)
					.getQuestionID());
			startActivity(intent);
		}
	}

	/**
	 * Reads list_history directly, so callbacks that change that list must call
	 * notifyDataSetChanged for the rows to update.
	 */
	private class Adapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The adapter creates the shared list_history. getList returns that same list, which
			// the request callbacks fill.
			list_history = new ArrayList<HistoryInfo>();
		}

		public ArrayList<HistoryInfo> getList() {
			// The cast holds because the constructor assigns an ArrayList to list_history.
			return (ArrayList<HistoryInfo>) list_history;
		}

		@Override
		public int getCount() {
			return list_history.size();
		}

		@Override
		public Object getItem(int position) {
			return list_history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the two TextViews are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DocterHistoryActivity.this)
						.inflate(R.layout.history_item, null);
				holder.history_title = (TextView) convertView
						.findViewById(R.id.history_title);
				holder.history_time = (TextView) convertView
						.findViewById(R.id.history_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.history_title.setText(list_history.get(position).getQuestionDescription());
			holder.history_time.setText(list_history.get(position).getQuestionTime());
			return convertView;
		}

	}
}
