/*
 * Shows a paged, pull-to-refresh list of doctors for the department whose ID and name arrive as
 * Intent extras, fetched as JSON over HTTP GET. onRefresh resets to page 1 and requests in mode 0,
 * which clears the list before appending. A footer tap raises the page and requests in mode 1,
 * which only appends. The list field is created by the adapter constructor and is shared by the
 * adapter, the request callback and the click handler. Tapping a doctor row opens DocterActivity
 * with that doctor's fields as extras.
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

import com.example.askdiseasenetone.bean.HotDoctors;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 所有名医的列表
 */
public class AllDocterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener// 所有名医的列表Activity类
{
	@ViewInject(R.id.all_docter_names)
	TextView all_docter_names;
	@ViewInject(R.id.all_docter_listView1)
	ListView all_docter_listView1;

	/**
	 * One-based page number sent as "Page". It is reset to 1 by onRefresh, raised before a
	 * load-more request and lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Set true at the start of every request and false once a page returns fewer than 10 doctors.
	 * Footer taps only load more while it is true.
	 */
	private boolean hasmore;
	private TextView footer;
	private ListViewAdapter adapter;// ListView适配器缓存变量
	private List<HotDoctors> list; // 动态数组
	private SwipeRefreshLayout swipeRefreshLayout;

	// 图片加载工具
	private BitmapUtils bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_docter_activity); // 加载xml资源文件

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container1);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(
				R.color.holo_blue_bright,
				R.color.holo_green_light,
				R.color.holo_orange_light,
				R.color.holo_red_light);
		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);// 默认背景图片
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);// 加载失败图片
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片压缩类型
		// Caps decoded head images at the screen size scaled down by 3, which keeps cached bitmaps
		// small.
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));// 设置缓存图片大小

		onRefresh(); // 调用获取网络数据的方法
		adapter = new ListViewAdapter(this); // 创建适配器
		addFooter(all_docter_listView1, R.layout.loading_more);
		all_docter_listView1.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The title comes from the same Intent that supplies DepartmentID for the request.
		all_docter_names.setText(getIntent().getStringExtra("DepartmentName"));
	}

	private void addFooter(ListView listView, int layoutRes) {
		// Inflated without a parent; the footer is appended after the last doctor row.
		View view = LayoutInflater.from(this).inflate(layoutRes, null);
		listView.addFooterView(view);
		this.footer = ((TextView) view.findViewById(R.id.loading_textView1));
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		get_allDoctor(0);
	}

	/**
	 * A mode of 0 replaces the list contents with the current page, and 1 appends the page to what
	 * is shown.
	 */
	public void get_allDoctor(final int mode) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", "DoctorList");
		map.put("DepartmentID", getIntent().getStringExtra("DepartmentID"));
		map.put("Page", page + "");
		this.hasmore = true;

		// 建立连接，获取网络资源
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this request to 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, getURL(map), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				swipeRefreshLayout.setRefreshing(true);
				footer.setText("数据加载中");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Java-style escapes in the body are unescaped before parsing. If
					// "DepartmentDoctors" is missing, getJSONArray throws before the clear below,
					// so the old rows stay.
					JSONObject data = new JSONObject(StringEscapeUtils.unescapeJava(responseInfo.result));
					JSONArray demoJson = data.getJSONArray("DepartmentDoctors");
					if (mode == 0) {
						adapter.getList().clear();
						adapter.notifyDataSetChanged();
					}
					// The page size is taken to be 10. With 25 doctors, pages 1 and 2 return 10
					// each and show "点击加载更多"; page 3 returns 5, so the footer reads "没有更多数据" and
					// hasmore becomes false.
					if (demoJson.length() < 10) {
						footer.setText("没有更多数据");
						hasmore = false;
					}else{
						footer.setText("点击加载更多");
					}
					for (int i = 0; i < demoJson.length(); i++) {
						JSONObject jsonobj = demoJson.getJSONObject(i);
						HotDoctors hotDoctor = new HotDoctors();
						hotDoctor.setFromJson(jsonobj);
						// Appends to the activity's list, which is the same list the adapter
						// reads, so one notify afterwards shows every new row.
						list.add(hotDoctor);
						
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 数据返回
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

	@OnItemClick(R.id.all_docter_listView1)
	public void OnItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The footer sits right after the last row, so its position equals the list size. With 10
		// doctors at positions 0 to 9, the footer is position 10.
		if (position == this.adapter.getList().size()) {
			if (this.hasmore) {
				// The page is raised before the request so that get_allDoctor sends the next page;
				// onFailure lowers it again.
				this.page += 1;
				get_allDoctor(1);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, DocterActivity.class);
			// Passes the tapped doctor's ID and display fields so the next screen can show them
			// without looking them up again.
			intent.putExtra("DoctorID", list.get(position)
					.getDoctorID());
			intent.putExtra("DoctorHeadImageURL", list.get(position).getDoctorHeadImageURL());
			intent.putExtra("DoctorName", list.get(position).getDoctorName());
			intent.putExtra("DoctorHospital", list.get(position).getDoctorHospital());
			intent.putExtra("DoctorAbility", list.get(position).getDoctorAbility());
			intent.putExtra("DoctorLevel",list.get(position).getDoctorLevel());
			this.startActivity(intent);
		}
	}
	
	private class ViewHolder // 内部类ViewHolder,缓存列表项控件
	{
		@ViewInject(R.id.alldocter_item_textView1)
		TextView docter_item_textView1;
		@ViewInject(R.id.alldocter_item_textView2)
		TextView docter_item_textView2;
		@ViewInject(R.id.alldocter_item_textView3)
		TextView docter_item_textView3;
		@ViewInject(R.id.alldocter_item_textView4)
		TextView docter_item_textView4;
		@ViewInject(R.id.alldocter_item_image1)
		CircleImageView docter_item_image1;
	}

	private class ListViewAdapter extends BaseAdapter // 适配器继承BaseAdapter
	{
		private final LayoutInflater mInflater;

		public ListViewAdapter(Context context) // ListView适配器，加载自定义布局
		{
			mInflater = LayoutInflater.from(context);
			// The activity's list is created here, so it exists only once the adapter has been
			// constructed.
			list = new ArrayList<HotDoctors>(); // 初始化ArrayList对象
		}

		public ArrayList<HotDoctors> getList() // 获取对应动态数组
		{
			return (ArrayList<HotDoctors>) list;
		}

		@Override
		public int getCount() // 重写方法，只是ListView的数据条数
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position); // 通过获取的position,来获取ListView的列表数据
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) // convertView是上一个控件缓存对象,判断控件是否缓存
			{
				convertView = this.mInflater.inflate(R.layout.all_docter_item,
						null);
				holder = new ViewHolder();
				// Binds the holder's fields to views inside this row, and the tag keeps the holder
				// for reuse when the row is recycled.
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.docter_item_textView1.setText(list.get(position)
					.getDoctorName());
			holder.docter_item_textView2.setText(list.get(position)
					.getDoctorLevel());
			holder.docter_item_textView3.setText(list.get(position)
					.getDoctorHospital());
			holder.docter_item_textView4.setText("擅长："+list.get(position)
					.getDoctorAbility());
			// Loads the head image asynchronously, showing the configured loading image and, on
			// failure, the failed image.
			bitmap.display(holder.docter_item_image1, list.get(position)
					.getDoctorHeadImageURL());
			return convertView;
		}
	}
}
