package com.pelbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXctbsjxxinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row per sender: the sender, the title and time of its latest notice, and a badge with the
 * unread count that shows only while num is above 0.
 */
public class Xxtzadapter extends BaseAdapter {
	Context mContext;
	private ArrayList<DBXctbsjxxinfo> list;

	public Xxtzadapter(Context context, ArrayList<DBXctbsjxxinfo> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_xxtz, null);
			mHolder.txt_sender = (TextView) convertView.findViewById(R.id.txt_sender);
			mHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			mHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			mHolder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		DBXctbsjxxinfo info = list.get(position);
		mHolder.txt_sender.setText(info.sender);
		mHolder.txt_title.setText(info.title);
		// publishertime is in seconds; 1000L keeps the product a long.
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mHolder.txt_time.setText(sdfs.format(new Date(info.publishertime * 1000L)));
		// The badge is set both ways because a recycled row may still show the previous count.
		if (info.num > 0) {
			mHolder.txt_num.setText(String.valueOf(info.num));
			mHolder.txt_num.setVisibility(View.VISIBLE);
		} else {
			mHolder.txt_num.setText("");
			mHolder.txt_num.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView txt_sender, txt_title, txt_time, txt_num;
	}
}
