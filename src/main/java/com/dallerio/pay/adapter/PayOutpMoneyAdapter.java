/*
 * Renders PayOutpMoneyBean rows into pay_outp_money_item views, each showing the item name with a
 * category prefix, then the spec, amount and cost. A ViewHolder stored as the row's tag caches the
 * four TextViews, so recycled rows skip the lookups.
 */
package com.dallerio.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.pay.bean.PayOutpMoneyBean;

import java.util.List;

//门诊缴费缴费项目展示
public class PayOutpMoneyAdapter extends BaseAdapter{

private Context context;
	private List<PayOutpMoneyBean> list;
	private LayoutInflater inflater;
	
	public PayOutpMoneyAdapter(Context c,List<PayOutpMoneyBean> l){
		context=c;
		list=l;
		inflater=LayoutInflater.from(c);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		// A null convertView means there is no row to recycle, so one is inflated and tagged with
		// a new holder; otherwise the tag is reused.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.pay_outp_money_item,null);
			holder=new ViewHolder();
			holder.item_name=(TextView) convertView.findViewById(R.id.item_name);//项目名称
			holder.item_unit=(TextView) convertView.findViewById(R.id.item_unit);//规格
			holder.item_num=(TextView) convertView.findViewById(R.id.item_num);//数量
			holder.item_costs=(TextView) convertView.findViewById(R.id.item_costs);//价格
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		String category="";
		// ORDERCLASS codes A to D map to four category labels, and anything else, including null,
		// becomes "其他" because equals is called on the literal. For example, "C" gives "检验："
		// followed by the item name.
		if ("A".equals(list.get(position).getORDERCLASS())) {
			category="西药";
		} else if ("B".equals(list.get(position).getORDERCLASS())) {
			category="中药";
		} else if ("C".equals(list.get(position).getORDERCLASS())) {
			category="检验";
		} else if ("D".equals(list.get(position).getORDERCLASS())) {
			category="检查";
		}else{
			category="其他";
		}
		holder.item_name.setText(category+"："+ list.get(position).getITEMNAME());
		holder.item_unit.setText("规格："+list.get(position).getITEMSPEC());
		holder.item_num.setText("数量："+list.get(position).getAMOUNT());
		holder.item_costs.setText(list.get(position).getCOSTS());

		return convertView;
	}

	static class ViewHolder{
		TextView item_name;
		TextView item_unit;
		TextView item_num;
		TextView item_costs;
	}
}
