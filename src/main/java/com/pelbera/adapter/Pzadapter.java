/*
 * Fills a grid cell per DBJyxqinfo with a photo loaded by Universal Image Loader from picstring
 * and a caption from picname. A divider strip on the cell's right side is painted white for the
 * last item and light grey for every other item.
 */
package com.pelbera.adapter;

import android.content.Context;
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
import com.pelbera.model.DBJyxqinfo;

import java.util.ArrayList;

public class Pzadapter extends BaseAdapter{
    Context mContext;
	ArrayList<DBJyxqinfo> jyxq;
	
	public Pzadapter(Context context,ArrayList<DBJyxqinfo> jyxq){
		this.jyxq = jyxq;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		// A null list yields no cells.
		return jyxq == null ? 0 : jyxq.size();
	}

	@Override
	public Object getItem(int position) {
		return jyxq == null ? 0 : jyxq.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_zjzp, null);
			mHolder.img_pz=(ImageView) convertView.findViewById(R.id.img_pz);
			mHolder.txt_pzwz=(TextView) convertView.findViewById(R.id.txt_pzwz);
			mHolder.Lv_rightxian=(LinearLayout) convertView.findViewById(R.id.Lv_rightxian);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		// getInstance returns the shared loader, and init with a default configuration for this
		// context runs on every getView call before displayImage.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.jzsb) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.jzsb)// 设置图片Uri为空的时候显示的图片
				.cacheOnDisc(true).build(); // 设置下载的图片是否缓存在SD卡中
		imageLoader.displayImage(jyxq.get(position).picstring, mHolder.img_pz, options);
		mHolder.txt_pzwz.setText(jyxq.get(position).picname);
		//动态的赋值
		if(position==jyxq.size()-1){
			mHolder.Lv_rightxian.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else{
			// A recycled view may come from the last cell: the layout's divider colour again.
			mHolder.Lv_rightxian.setBackgroundColor(0xFFDDDDDD);
		}
		return convertView;
	}

	public class ViewHolder{
		private ImageView img_pz;
		private TextView txt_pzwz;
		private LinearLayout Lv_rightxian;
	}
}
