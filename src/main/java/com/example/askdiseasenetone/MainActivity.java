/*
 * Builds the home screen from two sources: department names read from the department.txt asset
 * into a grid, and a MainIndex GET request whose JSON fills two pagers. The response's HotDoctors
 * array is split by iniGroup into GridView pages on the img_advert pager. Its ADImageURLs drive a
 * looping banner on viewPager, with one indicator dot per image in group. onPageSelected maps the
 * banner's virtual position back to a dot. Taps on the grid, the menu buttons and the login image
 * all reuse one shared Intent to start other screens.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.askdiseasenetone.bean.DepartmentInfo;
import com.example.askdiseasenetone.bean.HotDoctors;
import com.example.askdiseasenetone.bean.ImageInfo;
import com.example.askdiseasenetone.view.BitmapHelp;
import com.example.askdiseasenetone.view.MainProAdapter;
import com.example.askdiseasenetone.view.MyGridView;
import com.example.askdiseasenetone.view.MyViewPagerAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	@ViewInject(R.id.main_image)
	ImageView main_image;
	@ViewInject(R.id.main_more_btn)
	Button main_more_btn;
	@ViewInject(R.id.more_hospital_btn)
	Button more_hospital_btn;
	@ViewInject(R.id.menu_btn1)
	private Button menu_btn1;
	@ViewInject(R.id.menu_btn2)
	private Button menu_btn2;
	@ViewInject(R.id.menu_btn3)
	private Button menu_btn3;
	@ViewInject(R.id.main_login)
	private ImageView main_login;
	private MyGridView gridview;
	private GridViewAdapters adapter;
	/**
	 * One Intent serves every click handler, so extras put by an earlier tap stay on it. After a
	 * grid tap, for example, a later menu_question start still carries DepartmentID and
	 * DepartmentName.
	 */
	private Intent intent = new Intent();
	/**
	 * Filled by ReadDepartment from the asset, then read by index in the grid adapter, the grid
	 * click and menu_online_hospital.
	 */
	private List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
	private List<HotDoctors> list_hotDoctors = new ArrayList<HotDoctors>();
	private List<ImageInfo> list_image = new ArrayList<ImageInfo>();
	private ImageInfo imageinfo;
	public static BitmapUtils bitmapUtils;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.viewGroup)
	private ViewGroup group;
	private LayoutInflater mInflater;
	/**
	 * 底部小点图片
	 */
	private ImageView[] tips;
	/**
	 * 轮播图片
	 */
	private ImageView[] mImageViews;
	@ViewInject(R.id.main_linearlayout)
	private RelativeLayout main_linearlayout;
	/**
	 * Pager for the hot-doctor pages built in iniGroup, separate from the banner pager injected as
	 * viewPager.
	 */
	private ViewPager viewPagers;
	private ViewGroup groups;
	private MyViewPagerAdapter adapters;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		gridview = (MyGridView) findViewById(R.id.gridview);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		mInflater = LayoutInflater.from(this);
		// The asset is read before the grid adapter is set, so the first getView calls already
		// find departments in list. MainIndex only starts a request, and its results arrive later
		// in the callback.
		this.ReadDepartment();
		this.MainIndex();
		// The adapter reads the outer list directly, so it needs no copy of the departments.
		adapter =new GridViewAdapters(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.setClass(MainActivity.this, AllHospitalActivity.class);
				// The cell position indexes list directly. That matches because the adapter shows
				// list entries in order.
				intent.putExtra("DepartmentID",list.get(position).getDepartmentID());
				intent.putExtra("DepartmentName",list.get(position).getDepartmentName());
				startActivity(intent);
            }
        });
		// These are assigned after MainIndex has only started its request. iniGroup, which reads
		// viewPagers, runs from the response callback.
		viewPagers = (ViewPager) findViewById(R.id.img_advert);
		groups = (ViewGroup) findViewById(R.id.viewGroups);
	}

	public void MainIndex() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "MainIndex");
		HttpUtils http = new HttpUtils();
		// Sets a 10,000 ms expiry on xUtils' cache for this request's GET response.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The body is Java-unescaped before parsing, so escape sequences in
							// the raw text become real characters first. A missing HotDoctors
							// array throws here and skips the whole banner setup below.
							JSONArray demoJson = new JSONObject(
									StringEscapeUtils
											.unescapeJava(responseInfo.result))
									.getJSONArray("HotDoctors");
							for (int i = 0; i < demoJson.length(); i++) {
								JSONObject jsonobj = demoJson.getJSONObject(i);
								HotDoctors hotDoctors = new HotDoctors(jsonobj);
								list_hotDoctors.add(hotDoctors);
							}
							// iniGroup runs before the dots are created. The group.removeAllViews
							// it calls therefore clears group before the dots below are added to
							// it.
							iniGroup();
							// The same response text is unescaped and parsed a second time, this
							// time to read the ADImageURLs string array.
							JSONArray jsonObjs = new JSONObject(
									StringEscapeUtils
											.unescapeJava(responseInfo.result))
									.getJSONArray("ADImageURLs");
							for (int i = 0; i < jsonObjs.length(); i++) {
								imageinfo = new ImageInfo();
								imageinfo.setADImageURLs(jsonObjs.getString(i));
								list_image.add(imageinfo);
							}
							// One dot per banner image. Index 0 starts focused to match the first
							// image shown.
							tips = new ImageView[list_image.size()];
							for (int i = 0; i < tips.length; i++) {
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// A 10-pixel left margin spaces the dots apart.
								layoutParams.setMargins(10, 0, 0, 0);
								ImageView imageView = new ImageView(
										MainActivity.this);
								imageView.setLayoutParams(layoutParams);
								tips[i] = imageView;
								if (i == 0) {
									tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
								} else {
									tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
								}
								group.addView(imageView);
							}
							// Holds one ImageView per URL. MyAdapter reuses these for every
							// virtual page, and bitmapUtils loads each image into its view.
							mImageViews = new ImageView[list_image.size()];
							for (int i = 0; i < list_image.size(); i++) {
								ImageView imageView = new ImageView(
										MainActivity.this);
								imageView
										.setScaleType(ImageView.ScaleType.FIT_XY);
								mImageViews[i] = imageView;
								bitmapUtils.display(imageView, list_image
										.get(i).getADImageURLs());
							}
							// The listener is registered here, so onPageSelected only runs once
							// tips and mImageViews exist.
							viewPager.setAdapter(new MyAdapter());
							viewPager.setOnPageChangeListener(MainActivity.this);
							// Starting at length * 100 lets the user swipe backwards as well. For
							// 3 images this is 300, and 300 % 3 = 0 lands on the first image. With
							// no image the adapter has no page to show.
							viewPager.setCurrentItem(mImageViews.length * 100);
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
	 * Reports Integer.MAX_VALUE pages to fake an endless loop, or none when there is no image. Each
	 * real ImageView serves every position with the same remainder, so with 3 images, positions 300
	 * and 303 both use index 0.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
        public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		/**
		 * Nothing is removed, so each of the few real ImageViews stays inside the pager once it
		 * has been added.
		 */
		@Override
        public void destroyItem(View container, int position, Object object) {
		}

		@Override
        public Object instantiateItem(View view, int position) {
			// The view goes in at child index 0. The catch prints any failure of addView, and the
			// same view is still returned below.
			try {
				((ViewPager) view).addView(mImageViews[position
						% mImageViews.length], 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mImageViews[position % mImageViews.length];
		}

	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
    public void onPageScrollStateChanged(int position) {
	}

	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg0 :当前页面，及你点击滑动的页面
		// arg1:当前页面偏移的百分比
		// arg2:当前页面偏移的像素位置
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
    public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setImageBackground(position % mImageViews.length);
	}
	/**
	 *小点
	 */
	private void setImageBackground(int selectItems) {
		// Exactly one dot, the one at selectItems, gets the focused drawable. All others are
		// reset, so the dot that was focused before is cleared too.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
    }
	/**
	 * 热门医生分页，每页4个
	 */
	private void iniGroup() {
		try {
			// Without doctors no pages are built, and the doctor pager keeps whatever adapter it
			// had.
			if (list_hotDoctors == null || list_hotDoctors.size() == 0) {
				return;
			}
			// This clears the dot container, not the doctor pager.
			group.removeAllViews();
			 // Dividing as a double avoids integer truncation. For example, 9 doctors gives ceil(2.25)
			 // = 3 pages, and 8 gives 2.
			 int PageCount = (int) Math.ceil(list_hotDoctors.size() / (double) MainProAdapter.APP_PAGE_SIZE);
			 List<GridView> array = new ArrayList<GridView>();
			 for (int i = 0; i < PageCount; i++) {
			  GridView scPage = new GridView(this);
			  // Each page adapter gets the whole list plus its page index i. It is not handed a
			  // sliced sublist.
			  MainProAdapter mpa = new MainProAdapter(this, list_hotDoctors,i);
			  // Only the final page, which may be partly filled (one doctor on page 3 of 9), is
			  // flagged through setIsLast.
			  if (i == PageCount - 1) {
			   mpa.setIsLast(true);
			  }
			  scPage.setAdapter(mpa);
			  // One column for each doctor on a page.
			  scPage.setNumColumns(MainProAdapter.APP_PAGE_SIZE);
			  // Each page gets an opaque white background.
			  scPage.setBackgroundColor(Color.parseColor("#ffffff"));
			  // A zero length turns off the fading edge drawn at the scroll boundaries.
			  scPage.setFadingEdgeLength(0);
			  array.add(scPage);
			 }
			 adapters = new MyViewPagerAdapter(this, array);
			 // One GridView per page. With 9 doctors the pager therefore has 3 pages.
			 viewPagers.setAdapter(adapters);
			}catch (Exception e) {
				 e.printStackTrace();
			}
	}

	@OnClick(R.id.main_image1)
	public void Docter_More(View v) {
		// Both this handler and Hospital_More open OfficeActivity. Only the type extra, "doctor"
		// or "hospital", tells the two lists apart.
		intent.setClass(MainActivity.this, OfficeActivity.class);
		intent.putExtra("type", "doctor");
		startActivity(intent);
	}
	
	@OnClick(R.id.docter_more_btn)
	public void Hospital_More(View v) {
		intent.setClass(MainActivity.this, OfficeActivity.class);
		intent.putExtra("type", "hospital");
		startActivity(intent);
	}
	@OnClick(R.id.main_login)
	public void menu_login(View v) {
		// The "data" preferences file holds UserID. Its absence is treated as signed out.
		SharedPreferences shared = getSharedPreferences("data",
				MODE_PRIVATE);
		String useid = shared.getString("UserID", null);
		// A missing UserID leads to UnLoginActivity. Any stored value leads to LoginActivity.
		if (useid == null) {
			intent.setClass(this, UnLoginActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	@OnClick(R.id.menu_btn1)
	public void menu_question(View v) {
		intent.setClass(this, QuestionActivity.class);
		startActivity(intent);

	}

	@OnClick(R.id.menu_btn2)
	public void menu_telephone(View v) {
		intent.setClass(this, TelephoneActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.menu_btn3)
	public void menu_online_hospital(View v) {
		intent.setClass(this, OnLineHospital.class);
		// The first department from the asset is passed as the default. This needs list to be
		// non-empty.
		intent.putExtra("DepartmentID",list.get(0).getDepartmentID());
		intent.putExtra("DepartmentName",list.get(0).getDepartmentName());
		startActivity(intent);
	}
	/**
	 * 读取科室
	 */
	private void ReadDepartment() {
		try {
			String fileName = "department.txt";
			// available() is taken as the asset's full size, and a single read fills the buffer.
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			// The bytes are decoded as UTF-8 and then parsed as an object holding a Departments
			// array.
			String res = EncodingUtils.getString(buffer, "UTF-8");
			JSONObject jsonObj = new JSONObject(res);
			JSONArray jsonObjs = jsonObj.getJSONArray("Departments");
			for (int i = 0; i < jsonObjs.length(); i++) {
				DepartmentInfo departmentinfo = new DepartmentInfo();
				// jsonObj is reused for each array element, and each element must have
				// DepartmentName and DepartmentID.
				jsonObj = (JSONObject) jsonObjs.opt(i);
				departmentinfo.setDepartmentName(jsonObj
						.getString("DepartmentName"));
				departmentinfo.setDepartmentID(jsonObj
						.getString("DepartmentID"));
				list.add(departmentinfo);
			}
		} catch (Exception e) {
			// Departments parsed before a failure stay in list.
			e.printStackTrace();
		}
	}
	/**
	 * 
	 *第2自定义Gridview适配器
	 */
	private class GridViewAdapters extends BaseAdapter{
    private final LayoutInflater mInflater;
    public GridViewAdapters(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	@Override
    public int getCount() {
		// The grid always shows six cells, while getView reads list by position. The asset must
		// therefore supply at least six departments.
		return 6;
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
		if (convertView == null) {
			// New rows get a ViewHolder whose grid_btn is injected by xUtils. Recycled rows get
			// their holder back from the tag.
			convertView = mInflater.inflate(R.layout.gridview_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder) convertView.getTag();
		}
		// The cell's button shows the department name at the same index.
		holder.grid_btn.setText(list.get(position).getDepartmentName());
		return convertView;
		}	
	}
	private class ViewHolder {
		@ViewInject(R.id.grid_btn)
		Button grid_btn;

	}
}
