/*
 * Binds a building's floors to rows that show the floor number and can expand a panel listing that
 * floor's departments. The expanded row is chosen by clickStr, which callers set through
 * setClickStr. A row is open only when clickStr equals its position followed by ";0", so at most
 * one row is open at a time. Tapping a row's floor image opens FloatNoActivity with that floor's
 * image path.
 */
package com.dallerio.guide.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.guide.bean.FloorNoBean;
import com.dallerio.hospitalnav.activity.FloatNoActivity;

import java.util.List;

/**
 * 楼层列表适配器：点击一层展开本层科室和楼层图，再点收起
 */
public class BuildFloorAdapter extends BaseAdapter {
	private Context context;
	private List<FloorNoBean> list;
	private String buildingName;
	// 点击记录，格式为“位置;展开状态”，0 为展开
	private String clickStr = "";

	public BuildFloorAdapter(Context context, List<FloorNoBean> list, String buildingName) {
		this.context = context;
		this.list = list;
		this.buildingName = buildingName;
	}

	/**
	 * Takes effect only when the list is redrawn, for example after the adapter is notified.
	 */
	public void setClickStr(String clickStr) {
		this.clickStr = clickStr;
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
		ViewHolder holder;
		// Views are found once per inflated row and cached in a ViewHolder tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.floor_item, parent, false);
			holder = new ViewHolder();
			holder.floorNo = (TextView) convertView.findViewById(R.id.floor_no);
			holder.showText = (TextView) convertView.findViewById(R.id.show_or_hidden_text);
			holder.showImg = (ImageView) convertView.findViewById(R.id.show_or_hidden_img);
			holder.content = (LinearLayout) convertView.findViewById(R.id.show_content_li);
			holder.dept = (TextView) convertView.findViewById(R.id.show_or_hidden_use_text);
			holder.floorImg = (ImageView) convertView.findViewById(R.id.floor_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FloorNoBean bean = list.get(position);
		holder.floorNo.setText(bean.getFloorNo());
		// Joins the building name, floor number and department text. Building "A" with floor "3F"
		// and departments "X" gives "A3F：X".
		holder.dept.setText(buildingName + bean.getFloorNo() + "：" + bean.getDeptName());
		// clickStr "2;0" opens only row 2, while "2;1" or an empty string leaves every row closed.
		boolean open = (position + ";0").equals(clickStr);
		// Visibility, label and arrow are set in both states because a recycled row may still show
		// the previous row's state.
		holder.content.setVisibility(open ? View.VISIBLE : View.GONE);
		holder.showText.setText(open ? "收起" : "展开");
		holder.showImg.setImageResource(open ? R.drawable.up_arrow : R.drawable.down_arrow);
		// 查看楼层图
		holder.floorImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FloatNoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("imagePaths", bean.getImagePaths());
				intent.putExtras(bundle);
				// context 是 ApplicationContext
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView floorNo;
		TextView showText;
		ImageView showImg;
		LinearLayout content;
		TextView dept;
		ImageView floorImg;
	}
}
