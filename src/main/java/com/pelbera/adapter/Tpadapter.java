package com.pelbera.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelbera.kshyapp.R;
import com.pelbera.model.DBXxtztp;

import java.util.ArrayList;

/**
 * Grid of a notice's pictures, one cell per picture URL. Taps are wired by XxtzxqActivity's own
 * item listener, which opens the URL with AlertDialogs.
 */
public class Tpadapter extends BaseAdapter {
	Context mContext;
	ArrayList<DBXxtztp> list;

	public Tpadapter(Context context, ArrayList<DBXxtztp> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_zjzp, null);
			mHolder.img_pz = (ImageView) convertView.findViewById(R.id.img_pz);
			mHolder.txt_pzwz = (TextView) convertView.findViewById(R.id.txt_pzwz);
			mHolder.Lv_rightxian = (LinearLayout) convertView.findViewById(R.id.Lv_rightxian);
			// Kept so a recycled cell that was the last one can get its divider back.
			mHolder.rightxian = mHolder.Lv_rightxian.getBackground();
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		// jzsb shows both while loading and when the URL is empty.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jzsb) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.jzsb)// 设置图片Uri为空的时候显示的图片
				.cacheOnDisc(true).build(); // 设置下载的图片是否缓存在SD卡中
		imageLoader.displayImage(list.get(position).picture, mHolder.img_pz, options);
		// Pictures have no caption.
		mHolder.txt_pzwz.setVisibility(View.GONE);
		// The last cell has no divider on its right.
		if (position == list.size() - 1) {
			// A new drawable rather than setBackgroundColor, which would recolor the kept original.
			mHolder.Lv_rightxian.setBackgroundDrawable(
					new ColorDrawable(mContext.getResources().getColor(R.color.white)));
		} else {
			mHolder.Lv_rightxian.setBackgroundDrawable(mHolder.rightxian);
		}
		return convertView;
	}

	public class ViewHolder {
		private ImageView img_pz;
		private TextView txt_pzwz;
		private LinearLayout Lv_rightxian;
		private Drawable rightxian;
	}
}
