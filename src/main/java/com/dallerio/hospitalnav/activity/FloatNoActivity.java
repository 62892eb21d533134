/*
 * Shows one floor plan image with a back button that closes the page. onCreate reads the
 * imagePaths extra, turns it into an address with imageUrl, and hands that to loadImage. loadImage
 * configures the image loader and displays the picture, with placeholders while loading, for an
 * empty address, and on failure.
 */
package com.dallerio.hospitalnav.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.util.PropertiesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URL;

/**
 * 楼层平面图：显示参数 imagePaths 指向的图片。
 * imagePaths 是医院服务器上的路径（如 /images/phone/floor1/CTshi.png，按 WS_URL 所在服务器解析），
 * 也可以是完整的图片地址；没有 imagePaths 时显示空图。
 */
public class FloatNoActivity extends Activity {
	private ImageButton back;
	private TextView title;
	// 楼层图
	private ImageView floorImage;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.float_no);
		title = (TextView) findViewById(R.id.title);
		title.setText("楼层导航");
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		floorImage = (ImageView) findViewById(R.id.imag1);
		loadImage(imageUrl(getIntent().getStringExtra("imagePaths")), floorImage);
	}

	/**
	 * 图片地址：路径按服务器地址补全，完整地址不变；没有路径时为 null
	 */
	private String imageUrl(String imagePaths) {
		try {
			// new URL(base, spec) resolves spec against the WS_URL base. A path starting with /
			// keeps the base's scheme and host, while a full address replaces the base entirely.
			return new URL(new URL(PropertiesUtil.getProperty("WS_URL")), imagePaths).toString();
		} catch (Exception e) {
			// Any failure, including a bad base address, yields null, which the loader shows as
			// the empty-address image.
			return null;
		}
	}

	private void loadImage(String url, ImageView imageView) {
		// getInstance returns a process-wide loader, and it is initialised here before
		// displayImage uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// RGB_565 uses two bytes per pixel instead of four, which saves memory on large plans but
		// drops transparency. Images are cached in memory and on disk, and EXIF orientation is
		// applied.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, imageView, options);
	}
}
