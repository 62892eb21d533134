/*
 * Maps a list of unpaid visits to rows that show the visit type and date. Each row caches its two
 * TextViews in a ViewHolder stored in the view tag, so recycled rows skip the lookups.
 */
package com.dallerio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.pay.bean.PayOutpListBean;

import java.util.List;

//门诊缴费未交费就诊列表
public class PayOutpListAdapter extends BaseAdapter {

	private List<PayOutpListBean> list;
	private LayoutInflater inflater;

	public PayOutpListAdapter(Context c, List<PayOutpListBean> l) {
		// The list is held by reference, so after the caller changes it the caller must call
		// notifyDataSetChanged to redraw.
		list = l;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, not a stable key, so it changes whenever items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use the row is inflated and its lookups are cached in the tag; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pay_outp_list_item, null);
			holder = new ViewHolder();
			holder.visit_type = (TextView) convertView.findViewById(R.id.visit_type);// 就诊类型
			holder.visit_date = (TextView) convertView.findViewById(R.id.visit_date);// 就诊日期
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never shows values left over from
		// the earlier visit it displayed.
		holder.visit_type.setText(list.get(position).getCLINICLABEL());
		holder.visit_date.setText(list.get(position).getVISITDATE());
		return convertView;
	}

	static class ViewHolder {
		TextView visit_type;
		TextView visit_date;
	}
}
