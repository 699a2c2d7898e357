/*
 * Shows a paged, pull-to-refresh list of hospitals for the department given by the DepartmentID
 * and DepartmentName Intent extras, loaded as JSON over HTTP GET. A refresh resets to page 1 and
 * requests in mode 0, clearing the list before filling it. Tapping the footer requests the next
 * page in mode 1 and appends. The activity's list is created inside the adapter constructor and
 * shared by the adapter, the network callback and the click handler. A hospital row opens
 * HospitalActivity with that hospital's data, and the header image opens OfficeActivity with type
 * "hospital".
 */
package com.example.askdiseasenetone;

import android.annotation.SuppressLint;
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

/*
 * 所有医院列表
 */
public class AllHospitalActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener// 所有医院列表Activity类
{
	@ViewInject(R.id.all_hospital_list)
	ListView all_hospital_list;
	@ViewInject(R.id.all_hospital_name)
	TextView all_hospital_name;
	@ViewInject(R.id.all_hospital_image)
	ImageView all_hospital_image;

	/**
	 * Current one-based page sent as "Page". onRefresh sets it to 1, a footer tap adds one, and a
	 * failed load-more takes that one back.
	 */
	private int page = 1;
	/**
	 * Reset to true when each request starts and cleared when a page brings fewer than 10
	 * hospitals. While false, footer taps do nothing.
	 */
	private boolean hasmore;
	/**
	 * Footer text view that reports the loading state: "数据加载中" while loading, then either "点击加载更多"
	 * or "没有更多数据".
	 */
	private TextView footer;
	private ListViewAdapter adapter;// 缓存适配器
	private List<HospitalInfo> list; // 动态数组
	private SwipeRefreshLayout swipeRefreshLayout; // 继承ViewGroups

	// 图片加载工具
	private BitmapUtils bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 重写父类onCreate方法
		setContentView(R.layout.all_hospital_activity); // 加载xml布局资源文件
		// 后面是为了获得下拉进度的控制权的
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Pulling down calls onRefresh on this activity, which reloads from page 1.
		swipeRefreshLayout.setOnRefreshListener(this);
		// 下拉进度条的颜色
		swipeRefreshLayout.setColorSchemeResources(					
				R.color.holo_blue_bright,
				R.color.holo_green_light,
				R.color.holo_orange_light,
				R.color.holo_red_light);
		
		ViewUtils.inject(this); // 将view，和指定的对象注入事件处理方法中进行处理
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);// 默认背景图片
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);// 加载失败图片
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片压缩类型
		// Decoded hospital images are limited to one third of the screen size.
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));// 设置缓存图片大小

		all_hospital_name.setText(getIntent().getStringExtra("DepartmentName"));
		// 界面设置完成后，去选择更新数据
		onRefresh(); // 调用获取网络数据的方法
		adapter = new ListViewAdapter(this); // 创建ListView适配器
		addFooter(all_hospital_list, R.layout.loading_more);	//添加底部布局
		all_hospital_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void addFooter(ListView listView, int layoutRes) {
		View view = LayoutInflater.from(this).inflate(layoutRes, null);
		listView.addFooterView(view);
		this.footer = ((TextView) view.findViewById(R.id.loading_textView1));
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		// Mode 0 makes the success callback empty the list before adding page 1.
		get_allHospital(0);
	}

	// 获取网络数据的method
	public void get_allHospital(final int mode) { // mode为0时刷新，为1时加载更多
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", "HospitalList");
		// The department ID passed in by the caller filters the hospital list on the server side.
		map.put("DepartmentID", getIntent().getStringExtra("DepartmentID"));
		map.put("Page", page + "");
		// Set before sending, so a refresh re-enables loading more even after the last page was
		// reached.
		this.hasmore = true;
		// 建立连接，获取网络资源
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this request to 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		// 参数为请求的方式,请求的链接,以及回调的对象
		http.send(HttpRequest.HttpMethod.GET, getURL(map), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				swipeRefreshLayout.setRefreshing(true);
				// The footer shows the loading state while the swipe spinner runs.
				footer.setText("数据加载中");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The body has Java-style escapes unescaped first. A missing "HospitalList"
					// key throws JSONException before anything is cleared, so the old list stays
					// shown.
					JSONObject data = new JSONObject(StringEscapeUtils.unescapeJava(responseInfo.result));
					JSONArray demoJson = data.getJSONArray("HospitalList");
					// 模式=0时候，清空list,更新操作
					if (mode == 0) {
						// Cleared only after the new array parsed, so a refresh that fails to
						// parse does not blank the screen.
						adapter.getList().clear();
						adapter.notifyDataSetChanged();
					}
					// Ten entries count as a full page. With 23 hospitals, page 3 returns 3, so
					// the footer shows "没有更多数据" and hasmore turns false.
					if (demoJson.length() < 10) {
						footer.setText("没有更多数据");
						hasmore = false;
					} else {
						footer.setText("点击加载更多");
					}
					for (int i = 0; i < demoJson.length(); i++) {
						JSONObject jsonobj = demoJson.getJSONObject(i);
						// Each JSON object is turned into a HospitalInfo through its constructor
						// and added to the shared list.
						HospitalInfo hotHospital = new HospitalInfo(jsonobj);
						list.add(hotHospital);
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
					// Only load-more requests raised the page, so only they lower it; a failed
					// refresh leaves page at 1.
					page--;
				}
				showToast("网络连接失败，请检查网络");
			}
		});
	}

	@OnClick(R.id.all_hospital_image)
	public void all_hospital_image(View view) {
		Intent intent = new Intent(AllHospitalActivity.this,OfficeActivity.class);
		// The "type" extra tells OfficeActivity that the request comes from the hospital list.
		intent.putExtra("type", "hospital");
		AllHospitalActivity.this.startActivity(intent);
	}

	// 添加点击相应事件
	@OnItemClick(R.id.all_hospital_list)
	// position列表对应的位置
	public void OnItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 这里只针对底部布局View
		if (position == this.adapter.getList().size()) {
			if (this.hasmore) {
				// The page is advanced before the call because get_allHospital reads the page
				// field when it builds the request map.
				this.page += 1;
				get_allHospital(1);
			}
		} else {
			// 数据传递给下一个页面
			Intent intent = new Intent();
			intent.setClass(this, HospitalActivity.class);
			// The tapped row's position indexes the same list the adapter shows, because the
			// footer branch has already been ruled out.
			intent.putExtra("HospitalID", list.get(position).getHospitalID());
			intent.putExtra("HospitalAbility", list.get(position).getHospitalAbility());
			intent.putExtra("HospitalHeadImageURL", list.get(position).getHospitalHeadImageURL());
			intent.putExtra("HospitalName", list.get(position).getHospitalName());
			intent.putExtra("HospitalLevel",list.get(position).getHospitalLevel());
			// CommentValue is passed as the same string that the row's rating bar parses.
			intent.putExtra("CommentValue", list.get(position).getCommentValue());
			this.startActivity(intent);
		}
	}

	// 内部类ViewHolder,缓存列表项控件
	private class ViewHolder {
		@ViewInject(R.id.hospital_item_textView1)
		TextView hospital_item_textView1;
		@ViewInject(R.id.hospital_item_textView2)
		TextView hospital_item_textView2;
		/**
		 * Despite the name, this field is a RatingBar that shows the hospital's comment score.
		 */
		@ViewInject(R.id.ratingBar1)	//控制当前评分数值
		RatingBar hospital_item_textView3;
		@ViewInject(R.id.hospital_item_textView4)
		TextView hospital_item_textView4;
		@ViewInject(R.id.hospital_item_image1)
		ImageView hospital_item_image1;
	}

	/*
	 * 适配器继承BaseAdapter ListView适配器，加载自定义布局
	 */
	private class ListViewAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		public ListViewAdapter(Context context) {

			// 调用的是LayoutInflater的静态源代码方法from
			mInflater = LayoutInflater.from(context);

			// 初始化ArrayList对象
			list = new ArrayList<HospitalInfo>();
		}

		// 获取对应动态数组
		public ArrayList<HospitalInfo> getList() {
			return (ArrayList<HospitalInfo>) list;
		}

		// 重写方法，只是ListView的数据条数
		@Override
		public int getCount() {
			return list.size();
		}

		// 通过获取的position,来获取ListView的列表数据
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the item ID.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.all_hospital_item,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				// The holder is stored as the row's tag, so recycled rows skip the injection
				// lookup.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.hospital_item_textView1.setText(list.get(position)
					.getHospitalName());
			holder.hospital_item_textView2.setText("擅长："
					+ list.get(position).getHospitalAbility());
			// The comment score string is parsed as a float star rating, so "4.5" shows four and a
			// half stars.
			holder.hospital_item_textView3.setRating(Float
					.parseFloat(list.get(position).getCommentValue()));
			// Level "3" is labelled "三级甲等：", and every other level, including other numbers, shows
			// "    其他：".
			if (list.get(position).getHospitalLevel().equals("3")) {// 医院等级
				holder.hospital_item_textView4.setText("三级甲等：");
			}else {
				holder.hospital_item_textView4.setText("    其他：");
			}
			// The hospital image is loaded asynchronously with the configured loading and failed
			// images.
			bitmap.display(holder.hospital_item_image1, list.get(position)
					.getHospitalHeadImageURL());
			return convertView;
		}
	}
}
