/*
 * Feeds a ListView with one row per DoctorSimpleBean, showing name, post, a speciality line
 * prefixed with a fixed label, and a photo fetched through Universal Image Loader. Rows are
 * recycled: a row's child views are looked up once, kept in a ViewHolder stored as the row's tag,
 * and refilled on every getView call. The constructor keeps the given list reference rather than
 * copying it, so later changes to that list show after notifyDataSetChanged.
 */
package com.dallerio.department.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velleVio.R;
import com.dallerio.department.bean.DoctorSimpleBean;

import java.util.List;

/**
 * @ClassName: DoctorAdapter.java
 * @Description: 专家列表适配器
 */
public class DoctorAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Shared loader singleton; loadImage initializes it before each display call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载对象
	protected DisplayImageOptions options;// 图片配置
	/**
	 * Backing data read directly by getCount, getItem and getView, so it must not be null.
	 */
	private List<DoctorSimpleBean> list;

	public List<DoctorSimpleBean> getList() {
		return list;
	}

	public DoctorAdapter(Context context, List<DoctorSimpleBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new layout is inflated and its
		// views are cached in a holder; otherwise the holder stored as the tag is reused.
		if (convertView == null) {
			// Inflated without a parent, so the root's layout_* attributes from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.doctor_list_item,null);
			holder = new ViewHolder();
			holder.doctorName = (TextView) convertView.findViewById(R.id.name_doctor_item);
			holder.doctorPost = (TextView) convertView.findViewById(R.id.post_doctor_item);
			holder.doctorPhoto = (ImageView) convertView.findViewById(R.id.photo_doctor_item);
			holder.doctorSpeciality=(TextView)convertView.findViewById(R.id.shanchang_doctor_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.doctorName.setText(list.get(position).getName());
		holder.doctorPost.setText(list.get(position).getPost());
		// A null speciality is shown as an empty string, so the row reads just the label instead
		// of the label followed by "null".
		StringBuffer sb=new StringBuffer("擅长：");
		sb.append(list.get(position).getSpeciality()==null?"":list.get(position).getSpeciality());
		holder.doctorSpeciality.setText(sb.toString());
		loadImage(list.get(position).getPhoto(), holder.doctorPhoto);
		return convertView;
	}
	
	/**
	 * Initializes the loader with a default configuration and builds options that show the same
	 * placeholder while loading, for an empty URI and on failure. The options cache in memory and
	 * on disk and decode as RGB_565, then an asynchronous load of url into imageView is started.
	 */
	private void loadImage(String url, ImageView imageView) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.doctor_not) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.doctor_not)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.doctor_not) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build(); // 构建完成
		imageLoader.displayImage(url, imageView, options);
	}

	/**
	 * Holds a row's four child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView doctorName;
		TextView doctorPost;
		ImageView doctorPhoto;
		TextView doctorSpeciality;
	}
}
