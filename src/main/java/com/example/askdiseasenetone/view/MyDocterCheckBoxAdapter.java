/*
 * Lists saved doctors, each with a checkbox. Selection state lives in the static isSelected list,
 * which runs parallel to list_doc and is replaced by each new adapter. A checkbox tap toggles its
 * entry, rebinds the list and calls showButton. showButton shows MyDocterActivity's login_re1
 * while anything is selected, so the context must be that activity. The static accessors let other
 * code read or replace the selections.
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

import com.example.askdiseasenetone.MyDocterActivity;
import com.example.askdiseasenetone.R;
import com.example.askdiseasenetone.bean.HotDoctors;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyDocterCheckBoxAdapter extends BaseAdapter {

	private List<HotDoctors> list_doc;
	private Context context;
	private LayoutInflater inflater = null;
	ViewHolder holder = null;
	/**
	 * Static, so it is shared by all instances; creating a new adapter discards the previous
	 * selections.
	 */
	private static List<Boolean> isSelected;
	public static BitmapUtils bitmapUtils;

	public MyDocterCheckBoxAdapter(List<HotDoctors> list_doc, Context context) {
		this.list_doc = list_doc;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Must exist before initSelected, which fills it with one false per doctor.
		isSelected = new ArrayList<Boolean>();
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initSelected();
	}

	public List<HotDoctors> getList_doc() {
		return list_doc;
	}

	public void setList_doc(List<HotDoctors> list_doc) {
		this.list_doc = list_doc;
	}

	//初始化数据
	private void initSelected() {
		for (int i = 0; i < list_doc.size(); i++) {
			MyDocterCheckBoxAdapter.getIsSelected().add(false);
		}
	}

	@Override
	public int getCount() {
		return list_doc.size();
	}

	@Override
	public Object getItem(int position) {
		return list_doc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_hospital_item, null);
			// ViewUtils.inject fills the holder's @ViewInject fields by looking up their ids in
			// the inflated row.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The check mark is set from isSelected on every bind, because a recycled row still holds
		// the previous row's state.
		if (isSelected.get(position)) {
			holder.dots.setChecked(true);
		} else {
			holder.dots.setChecked(false);
		}
		holder.docters_item_textView1.setText(list_doc.get(position)
				.getDoctorName());
		holder.docters_item_textView2.setText("擅长："
				+ list_doc.get(position).getDoctorAbility());
		holder.docters_item_textView3.setText("评价："
				+ list_doc.get(position).getDoctorLevel());
		holder.docters_item_textView4.setText("医院等级："
				+ list_doc.get(position).getDoctorLevel());

		bitmapUtils.display(holder.docters_item_image1, list_doc.get(position).getDoctorHeadImageURL());

		holder.dots.setOnClickListener(new View.OnClickListener() {
			// Captures the row index for this bind; a recycled checkbox gets a new listener with
			// its new position.
			int num = position;
			@Override
			public void onClick(View v) {
				 if (isSelected.get(num)) {
					 isSelected.set(num, false);    
				     } 
				 else {
				    	 isSelected.set(position, true); 
					}
				 // Rebinding redraws every checkbox from isSelected.
				 MyDocterCheckBoxAdapter.this.notifyDataSetChanged();	
				 showButton();	
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		@ViewInject(R.id.dots)
		public CheckBox dots;
		@ViewInject(R.id.docters_item_image1)
		CircleImageView docters_item_image1;
		@ViewInject(R.id.docters_item_textView1)
		TextView docters_item_textView1;
		@ViewInject(R.id.docters_item_textView2)
		TextView docters_item_textView2;
		@ViewInject(R.id.docters_item_textView3)
		TextView docters_item_textView3;
		@ViewInject(R.id.docters_item_textView4)
		TextView docters_item_textView4;
	}

	/**
	 * Index i matches list_doc index i, until setList_doc swaps the data without resizing this
	 * list.
	 */
	public  static List<Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(List<Boolean> isSelected) {
		MyDocterCheckBoxAdapter.isSelected = isSelected;
	}
	
	//有选中项时显示按钮，否则隐藏
	private void showButton(){
		// Example: [false, true] makes the bar visible at i = 1; an all-false or empty list hides
		// it.
		for(int i=0;i<isSelected.size();i++){
			if(isSelected.get(i)){
				((MyDocterActivity)context).login_re1.setVisibility(View.VISIBLE);
				return;
			}
		     }
		((MyDocterActivity)context).login_re1.setVisibility(View.GONE);
	}
}
