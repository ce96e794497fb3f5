package com.pelbera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The notices of one sender: title, content, time, the read state (未读 / 已读, or 已过期 once
 * validdate has passed) and the sign state kept in qs ("是" / "否"). Taps are not handled here:
 * XxtzckActivity's item listener ignores expired notices itself, and its long press anchors the
 * delete popup on txt_popu.
 */
public class Xxtzckadapter extends BaseAdapter {
	Context mContext;
	private ArrayList<DBXctbinfo> list;

	public Xxtzckadapter(Context context, ArrayList<DBXctbinfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? 0 : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_xxtzck, null);
			mHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			mHolder.txt_state = (TextView) convertView.findViewById(R.id.txt_state);
			mHolder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			mHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			mHolder.txt_popu = (TextView) convertView.findViewById(R.id.txt_popu);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		DBXctbinfo info = list.get(position);
		mHolder.txt_title.setText(info.title);
		mHolder.txt_content.setText(info.content);
		// publishertime and validdate are in seconds; 1000L keeps the products long.
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mHolder.txt_time.setText(sdfs.format(new Date(info.publishertime * 1000L)));

		// Same test as XxtzckActivity's item listener: valid only while validdate is after now.
		boolean expired = info.validdate * 1000L <= new Date().getTime();
		if (expired) {
			mHolder.txt_state.setText("已过期");
			mHolder.txt_state.setTextColor(Color.parseColor("#999999"));
			mHolder.txt_title.setTextColor(Color.parseColor("#999999"));
			mHolder.txt_content.setTextColor(Color.parseColor("#BBBBBB"));
		} else if ("否".equals(info.read)) {
			mHolder.txt_state.setText("未读");
			mHolder.txt_state.setTextColor(Color.parseColor("#F93F25"));
			mHolder.txt_title.setTextColor(Color.parseColor("#333333"));
			mHolder.txt_content.setTextColor(Color.parseColor("#666666"));
		} else {
			mHolder.txt_state.setText("已读");
			mHolder.txt_state.setTextColor(Color.parseColor("#999999"));
			mHolder.txt_title.setTextColor(Color.parseColor("#333333"));
			mHolder.txt_content.setTextColor(Color.parseColor("#666666"));
		}

		if ("是".equals(info.qs)) {
			mHolder.txt_popu.setText("已签收");
			mHolder.txt_popu.setTextColor(Color.parseColor("#999999"));
		} else {
			mHolder.txt_popu.setText("未签收");
			mHolder.txt_popu.setTextColor(Color.parseColor("#FF8800"));
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView txt_title, txt_state, txt_content, txt_time, txt_popu;
	}
}
