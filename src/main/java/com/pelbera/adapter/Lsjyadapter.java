/*
 * Renders DBJyxxinfo records as list rows grouped by day: a row shows the date header and divider
 * only when its formatted day differs from the row above it. Each record's date is in seconds and
 * is scaled to milliseconds before formatting. Lock-type codes "1" to "4" become labels, and any
 * other code is shown as it is.
 */
package com.pelbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbera.kshyapp.R;
import com.pelbera.model.DBJyxxinfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Lsjyadapter extends BaseAdapter {
	Context mContext;
	private ArrayList<DBJyxxinfo> list;

	public Lsjyadapter(Context context, ArrayList<DBJyxxinfo> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
		// Inflates and caches the six views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_lsjy, null);
			mHolder.tv_xian = (TextView) convertView.findViewById(R.id.tv_xian);
			mHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			mHolder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
			mHolder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
			mHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			mHolder.txt_suo = (TextView) convertView.findViewById(R.id.txt_suo);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 此段代码动态赋予item值变化的
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd EEEE");
		// Seconds times 1000L gives milliseconds; the long literal keeps the multiplication from
		// overflowing int. Two records on the same calendar day in the device time zone give equal
		// strings.
		String currentDay = sdfs.format(new Date(list.get(position).date * 1000L));
		String previousDay;
		// The first row compares against "", so it always shows its date header.
		if (position - 1 >= 0) {
			previousDay = sdfs.format(new Date(list.get(position - 1).date * 1000L));
		} else {
			previousDay = "";
		}
		String lockType = list.get(position).locktype;
		if (lockType.equals("1")) {
			lockType = "房门锁";
		} else if (lockType.equals("2")) {
			lockType = "车门锁";
		} else if (lockType.equals("3")) {
			lockType = "保险箱";
		} else if (lockType.equals("4")) {
			lockType = "其他锁";
		}
		// Both branches set visibility explicitly, because a recycled row may still hold the other
		// state.
		if (!currentDay.equals(previousDay)) {
			mHolder.txt_time.setVisibility(View.VISIBLE);
			mHolder.tv_xian.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEEE");
			String time = sdf.format(new Date(list.get(position).date * 1000L));
			mHolder.txt_time.setText(time);
			mHolder.txt_address.setText(list.get(position).address);
			mHolder.txt_money.setText("￥" + list.get(position).cost);
			mHolder.txt_name.setText(list.get(position).name);
			mHolder.txt_suo.setText(lockType);
		} else {
			mHolder.tv_xian.setVisibility(View.GONE);
			mHolder.txt_time.setVisibility(View.GONE);
			mHolder.txt_address.setText(list.get(position).address);
			mHolder.txt_money.setText("￥" + list.get(position).cost);
			mHolder.txt_name.setText(list.get(position).name);
			mHolder.txt_suo.setText(lockType);
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView txt_name, txt_money, txt_suo, txt_time, tv_xian;
		private TextView txt_address;
		
	}
}
