/*
 * Row view for one DianZiWeiLanEntity: setContent fills the name, tip type and radius texts and
 * sets the on/off icon. Tapping the icon flips the entity's enable value, redraws the icon and
 * saves the entity through the app's DbUtils. The row keeps the caller's entity object itself, so
 * the toggle is seen wherever that object is held.
 */
package com.torveren.www.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.torveren.www.App;
import com.torveren.www.R;
import com.torveren.www.bean.DianZiWeiLanEntity;

public class DianZiWeiLanActivity_Item extends LinearLayout {

	private String tag = DianZiWeiLanActivity_Item.class.getSimpleName();
	private Context context = null;
	private DianZiWeiLanEntity content = null;
	private ImageView imageview_flag = null;
	private TextView textview_name = null;
	private TextView textview_type = null;
	private TextView textview_radius = null;

	public DianZiWeiLanActivity_Item(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public DianZiWeiLanActivity_Item(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.dianziweilan_item, this);

		imageview_flag = (ImageView) findViewById(R.id.imageview_flag);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_type = (TextView) findViewById(R.id.textview_type);
		textview_radius = (TextView) findViewById(R.id.textview_radius);

		imageview_flag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the value from before the toggle so the catch block can put it back; any
				// value other than 1, including 0, becomes 1.
				int enable = content.getEnable();
				if (content.getEnable() == 1) {
					content.setEnable(0);
				} else {
					content.setEnable(1);
				}
				// The entity and icon change before the database write. On a DbException both go
				// back to the old value, which the stored row keeps.
				updateOperaScheduleFlag();

				try {
					App.getInstance().getDbUtils().update(content);
				} catch (DbException e) {
					e.printStackTrace();
					content.setEnable(enable);
					updateOperaScheduleFlag();
				}
			}
		});
	}

	/**
	 * Returns the entity last passed to setContent, or null before the first call.
	 */
	public Object getContact() {
		return content;
	}

	private void updateOperaScheduleFlag() {
		// Only an enable of exactly 1 shows the on icon; every other value shows off.
		if (content.getEnable() == 1) {
			imageview_flag.setImageResource(R.drawable.iflytek_btn_s_on);
		} else {
			imageview_flag.setImageResource(R.drawable.iflytek_btn_s_off);
		}
	}

	/**
	 * Must run before the icon can be tapped, since the click handler reads content.
	 */
	public void setContent(DianZiWeiLanEntity p) {
		content = p;
		textview_name.setText(p.getName());
		textview_type.setText(p.getTiptype());
		// For a radius of 3 the row shows 约3公里.
		textview_radius.setText("约" + p.getRadius() + "公里");
		updateOperaScheduleFlag();
	}
}
