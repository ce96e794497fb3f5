/*
 * Expandable list of fee standards: each group is a COMSfbzResponse.Standard labelled by its lock
 * type, and its children are the entries of its cost list, each showing lockname and a min–max
 * price. Group and child rows reuse separate holder classes stored in each view's tag. Child rows
 * toggle two separators, txt_xianone and txt_xiantwo, by their place in the group, and the last
 * group's children change txt_xiantwo's height.
 */
package com.pelbera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelbera.kshyapp.R;
import com.pelbera.model.COMSfbzResponse;

import java.util.ArrayList;

public class Sfbzadapter extends BaseExpandableListAdapter {
	Context mContext;
	private ArrayList<COMSfbzResponse.Standard> list;

	public Sfbzadapter(Context context, ArrayList<COMSfbzResponse.Standard> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// Neither count guards against null, so the list and every Standard's cost list must be
		// non-null once the adapter is attached.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).cost.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).cost.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public class ViewHolder {
		private TextView tv_Lockgroup;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_sfbzone, null);
			mHolder.tv_Lockgroup = (TextView) convertView
					.findViewById(R.id.tv_Lockgroup);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}		
					// Maps codes "1" to "4" to lock labels; any other code is displayed unchanged.
					String lockType=list.get(groupPosition).locktype;
					if(lockType.equals("1")){
						lockType="房门锁";
					}else if(lockType.equals("2")){
						lockType="车门锁";
					}else if(lockType.equals("3")){
						lockType="保险箱";
					}else if(lockType.equals("4")){
						lockType="其他锁";
					}
					mHolder.tv_Lockgroup.setText(lockType);	
				
		return convertView;
	}

	public class ViewHolders {
		private TextView txt_xianone, txt_xiantwo;
		private TextView tv_Locktype, tv_Min, tv_Max;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolders mHolder;
		if (convertView == null) {
			mHolder = new ViewHolders();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_sfbztwo, null);
			mHolder.txt_xianone = (TextView) convertView
					.findViewById(R.id.txt_xianone);
			mHolder.txt_xiantwo = (TextView) convertView
					.findViewById(R.id.txt_xiantwo);
			mHolder.tv_Locktype = (TextView) convertView
					.findViewById(R.id.tv_Locktype);
			mHolder.tv_Min = (TextView) convertView.findViewById(R.id.tv_Min);
			mHolder.tv_Max = (TextView) convertView.findViewById(R.id.tv_Max);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolders) convertView.getTag();
		}
		// With one child, both separators show. With three children: child 0 shows only
		// txt_xianone, child 1 shows neither, and child 2 shows only txt_xiantwo.
		if (list.get(groupPosition).cost.size() == 1) {
			mHolder.txt_xianone.setVisibility(View.VISIBLE);
			mHolder.txt_xiantwo.setVisibility(View.VISIBLE);
		} else {
			if (childPosition == 0
					|| childPosition == list.get(groupPosition).cost.size() - 1) {
				// Reached for child 0 when the group has more than one child, since a lone child
				// was handled above.
				if (childPosition != list.get(groupPosition).cost.size() - 1) {
					mHolder.txt_xianone.setVisibility(View.VISIBLE);
					mHolder.txt_xiantwo.setVisibility(View.GONE);
				} else if (childPosition == list.get(groupPosition).cost.size() - 1) {
					mHolder.txt_xianone.setVisibility(View.GONE);
					mHolder.txt_xiantwo.setVisibility(View.VISIBLE);
				}
			} else {
				mHolder.txt_xianone.setVisibility(View.GONE);
				mHolder.txt_xiantwo.setVisibility(View.GONE);
			}
		}
		// Only children of the last group change txt_xiantwo's layout height, to 1; others get the
		// layout's 1dp back, as their view may have been recycled from the last group.
		if (list.size() == groupPosition + 1) {
			mHolder.txt_xiantwo.getLayoutParams().height = 1;
		} else {
			// Rounds 1dp to pixels, e.g. a density of 3.0 gives 3 px.
			mHolder.txt_xiantwo.getLayoutParams().height = Math.round(mContext.getResources().getDisplayMetrics().density);
		}
		mHolder.tv_Locktype.setText(list.get(groupPosition).cost
				.get(childPosition).lockname);
		// Prices are joined as "min元—" and "max元/门" across two views.
		mHolder.tv_Min.setText(list.get(groupPosition).cost.get(childPosition).min +"元—");
		mHolder.tv_Max.setText(list.get(groupPosition).cost.get(childPosition).max + "元/门");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
