/*
 * Shows one page of at most four doctors. The constructor copies that page's slice of the full
 * list and sets the defaults of the shared image loader. getView binds the name, department and
 * head image. A tap opens DocterActivity with the doctor's fields as Intent extras.
 */
package com.example.askdiseasenetone.view;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.askdiseasenetone.DocterActivity;
import com.example.askdiseasenetone.R;
import com.example.askdiseasenetone.bean.HotDoctors;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MainProAdapter extends BaseAdapter {
	private Context mContext;
	private List<HotDoctors> mList;
	private boolean isLast = false;
	public static final int APP_PAGE_SIZE = 4;

	/**
	 * This is the loader from BitmapHelp, which is shared with the other adapters. So the defaults
	 * each constructor sets apply to every view it loads into.
	 */
	public static BitmapUtils bitmapUtils;

	public MainProAdapter(Context context, List<HotDoctors> list, int screenNum) { // 分页处理
		
		Log.v("context",""+context);
		this.mContext = context;

		bitmapUtils = BitmapHelp.getBitmapUtils(mContext);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// A private copy, so later changes to the caller's list do not affect this page.
		mList = new ArrayList<HotDoctors>();
		// Page screenNum covers indices screenNum*4 up to screenNum*4+3; for example, page 2 holds
		// items 8 to 11. The last page may hold fewer than 4, and a page past the end gives an
		// empty adapter.
		int firstIndex = screenNum * APP_PAGE_SIZE;
		int lastIndex = firstIndex + APP_PAGE_SIZE;
		for (int i = firstIndex; i < list.size() && i < lastIndex; i++) {
			mList.add(list.get(i));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the index within this page, not within the full list.
		return position;
	}

	public void setIsLast(boolean isLast) {
		this.isLast = isLast;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.main_pro_item, parent, false);
		}
		// The listener is set on every bind, so a recycled cell opens the doctor it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// 打开医生详情界面
					intent.setClass(mContext, DocterActivity.class);
					// position is the page-local index captured from getView, so it indexes mList,
					// not the caller's full list.
					intent.putExtra("DoctorID",mList.get(position).getDoctorID());
					intent.putExtra("DoctorHeadImageURL",mList.get(position).getDoctorHeadImageURL());
					intent.putExtra("DoctorName",mList.get(position).getDoctorName());
					intent.putExtra("DoctorHospital",mList.get(position).getDoctorHospital());
					intent.putExtra("DoctorAbility",mList.get(position).getDoctorAbility());
					intent.putExtra("DoctorLevel",mList.get(position).getDoctorLevel());
					mContext.startActivity(intent);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});
		HotDoctors scInfo = mList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tvProName);
		TextView names=(TextView) convertView.findViewById(R.id.tvProNames);
		ImageView img = (ImageView) convertView.findViewById(R.id.ivProIcon);

		name.setText(scInfo.getDoctorName());
		names.setText(scInfo.getDoctorDepartment());
		// The image loads asynchronously; ic_launcher shows while loading and mianfeiwenbing shows
		// if the load fails.
		bitmapUtils.display(img, scInfo.getDoctorHeadImageURL());
		return convertView;
	}
}
