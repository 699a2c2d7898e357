/*
 * Lists saved hospitals, each with a checkbox, using the same pattern as the doctor checkbox
 * adapter. The static isSelected list runs parallel to list_hospital and is reset by each
 * constructor. getView binds the name, ability, comment, level and image, and redraws each check
 * mark from isSelected. A tap toggles that entry, calls notifyDataSetChanged, then runs
 * showButton. showButton shows login_re2 in MyHospitalActivity while any entry is true and hides
 * it otherwise, so the adapter's context must be that activity.
 */
package com.example.askdiseasenetone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.askdiseasenetone.MyHospitalActivity;
import com.example.askdiseasenetone.R;
import com.example.askdiseasenetone.bean.HospitalInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyHospitalCheckBoxAdapter extends BaseAdapter {

	private List<HospitalInfo> list_hospital;
	private Context context;
	private LayoutInflater inflater = null;
	ViewHolder holder = null;
	/**
	 * Static and shared across instances; each new adapter replaces it, so only the newest
	 * adapter's selections survive.
	 */
	private static List<Boolean> isSelected;
	public static BitmapUtils bitmapUtils;

	public MyHospitalCheckBoxAdapter(List<HospitalInfo> list_hospital,
			Context context) {
		this.list_hospital = list_hospital;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Created empty here, then filled by initSelected once list_hospital has been set.
		isSelected = new ArrayList<Boolean>();
		// Reconfigures the loader shared through BitmapHelp, so these defaults also apply to the
		// other adapters that use it.
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initSelected();
	}

	public List<HospitalInfo> getList_hospital() {
		return list_hospital;
	}

	public void setList_hospital(List<HospitalInfo> list_hospital) {
		this.list_hospital = list_hospital;
	}

	// 初始化数据
	private void initSelected() {
		// Adds one false per hospital so isSelected matches list_hospital in size. setList_hospital does not
		// resize it, so the selection list must be replaced along with the data.
		for (int i = 0; i < list_hospital.size(); i++) {
			MyHospitalCheckBoxAdapter.getIsSelected().add(false);
		}
	}

	@Override
	public int getCount() {
		return list_hospital.size();
	}

	@Override
	public Object getItem(int position) {
		return list_hospital.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.my_hospital_checkitem, null);
			// ViewUtils.inject assigns each @ViewInject field from the view with that id in the
			// row.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind from isSelected, because a recycled row keeps the check state of the
		// hospital it showed before.
		if (isSelected.get(position)) {
			holder.dots2.setChecked(true);
		} else {
			holder.dots2.setChecked(false);
		}
		holder.hospital_item_textView2.setText(list_hospital.get(position).getHospitalName());
		holder.hospital_item_textView2_2.setText("擅长："+ list_hospital.get(position).getHospitalAbility());
		holder.hospital_item_textView3.setText("评价："+ list_hospital.get(position).getCommentValue());
		holder.hospital_item_textView4.setText("医院等级："+ list_hospital.get(position).getHospitalLevel());

		bitmapUtils.display(holder.hospital_item_image2, list_hospital.get(position)
				.getHospitalHeadImageURL());

		holder.dots2.setOnClickListener(new View.OnClickListener() {
			// Holds this bind's row index; each bind installs a new listener, so a recycled
			// checkbox acts on its current row.
			int num = position;

			@Override
			public void onClick(View v) {
				if (isSelected.get(num)) {
					isSelected.set(num, false);
				} else {
					isSelected.set(position, true);
				}
				// Rebinding makes each visible checkbox match the updated isSelected.
				MyHospitalCheckBoxAdapter.this.notifyDataSetChanged();
				showButton();
			}
		});
		return convertView;
	}

	
	public static class ViewHolder {
		@ViewInject(R.id.dots2)
		public CheckBox dots2;
		@ViewInject(R.id.hospital_item_image2)
		CircleImageView hospital_item_image2;
		@ViewInject(R.id.hospital_item_textView2)
		TextView hospital_item_textView2;
		@ViewInject(R.id.hospital_item_textView2_2)
		TextView hospital_item_textView2_2;
		@ViewInject(R.id.hospital_item_textView3)
		TextView hospital_item_textView3;
		@ViewInject(R.id.hospital_item_textView4)
		TextView hospital_item_textView4;
	}

	public static List<Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * A replacement list should have one entry per hospital, since getView reads isSelected at
	 * each position.
	 */
	public static void setIsSelected(List<Boolean> isSelected) {
		MyHospitalCheckBoxAdapter.isSelected = isSelected;
	}
	
	// 有选中项时显示按钮，否则隐藏
	private void showButton(){
		// Stops at the first true entry; for example, [true, false] shows the bar at i = 0, and an
		// empty list hides it.
		for(int i=0;i<isSelected.size();i++){
			if(isSelected.get(i)){
				((MyHospitalActivity)context).login_re2.setVisibility(View.VISIBLE);
				return;
			}
		     }
		((MyHospitalActivity)context).login_re2.setVisibility(View.GONE);
	}
}
