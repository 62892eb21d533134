package com.dallerio.smartexam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleVio.R;
import com.dallerio.smartexam.bean.SmartBodyBean;
import com.dallerio.smartexam.util.CheckBody;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartExamBodyActivity extends Activity implements
		GestureDetector.OnGestureListener, View.OnClickListener {
	// 返回按钮
	private ImageButton back;
	private TextView title;
	// 用户选择性别
	private String sex = "1";
	// 手势识别，滑动切换到部位列表页面
	private GestureDetector detector;

	// 性别切换按钮
	private Button sex_btn_img;
	// 状态切换按钮
	private Button state_btn_img;
	// 身体图像显示
	private ImageView smart_body_img;
	// 用户得到屏幕宽度
	private int width;
	// 用户得到屏幕高度
	private int height;

	// 身体图像状态下标(0男正面,1男背面,2女正面,3女背面)
	private int index = 0;
	
	private ArrayList<SmartBodyBean> list = new ArrayList<SmartBodyBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_body_image);
		detector = new GestureDetector(this);
		// A press held in place is still a tap, so it opens its region as a short one does.
		detector.setIsLongpressEnabled(false);
		initWidthOrHeight();
		initView();
		init();
	}

	/**
	 * 得到当前屏幕对象的高度和宽度
	 */
	private void initWidthOrHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		Log.e("当前屏幕大小", "(" + width + " * " + height + ")");
	}

	/**
	 * Every event goes to the detector. Regions are hit-tested on a tap alone (onSingleTapUp), so a
	 * fling that starts on a region does not trigger that region.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * 判断屏幕的位置
	 */
	private void start(float currentX, float currentY) {
		Log.e("当前坐标", "(" + currentX + "," + currentY + ")");
		// Regions are fractions of the full display size, not of the image view. With width 720
		// and height 1280, the head spans x 280.1–439.9 and y 275.2–369.9. Each check is a
		// separate if. The arms overlap the legs and the excretion part, so a hit on the arms
		// returns at once, one part per touch. For example, x = 0.35·width and y =
		// 0.6·height calls upLimb alone.
		if (currentX > width * 0.389 && currentX < width * 0.611) {
			if (currentY > height * 0.215 && currentY < height * 0.289) {
				Log.e("头部", "头部");
				// The list is filled by the reply to init(). A touch before that reply arrives
				// passes an empty list.
				CheckBody.head(list, this, sex);
			}
		}

		if (currentX > width * 0.402 && currentX < width * 0.611) {
			if (currentY > height * 0.289 && currentY < height * 0.332) {
				Log.e("颈部", "颈部");
				CheckBody.neck(list, this, sex);
			}
		}

		if (currentX > width * 0.402 && currentX < width * 0.569) {
			if (currentY > height * 0.332 && currentY < height * 0.406) {
				// Chest, abdomen and genitals only respond on front views (index 0 or 2). Back and
				// excretion only respond on back views (1 or 3). Head, neck and limbs respond on
				// any view.
				if (index == 0 || index == 2) {
					Log.e("胸部", "胸部");
					CheckBody.chest(list, this, sex);
				}
			}
		}

		if (currentX > width * 0.402 && currentX < width * 0.569) {
			if (currentY > height * 0.410 && currentY < height * 0.507) {
				if (index == 0 || index == 2) {
					Log.e("腹部", "腹部");
					CheckBody.abdominal(list, this, sex);
				}
			}
		}

		if (currentX > width * 0.458 && currentX < width * 0.527) {
			if (currentY > height * 0.507 && currentY < height * 0.585) {
				if (index == 0 || index == 2) {
					Log.e("生殖器", "生殖器");
					CheckBody.genitals(list, this, sex);
				}
			}
		}

		if ((currentX > width * 0.138 && currentX < width * 0.402)
				|| (currentX > width * 0.625 && currentX < width * 0.909)) {
			if (currentY > height * 0.332 && currentY < height * 0.617) {
				Log.e("上肢", "上肢");
				CheckBody.upLimb(list, this, sex);
				return;
			}
		}

		if (currentX > width * 0.291 && currentX < width * 0.708) {
			if (currentY > height * 0.585 && currentY < height * 0.898) {
				Log.e("下肢", "下肢");
				CheckBody.downLimb(list, this, sex);
			}
		}

		// 背面
		if (currentX > width * 0.402 && currentX < width * 0.569) {
			if (currentY > height * 0.332 && currentY < height * 0.507) {
				if (index == 1 || index == 3) {
					Log.e("背部", "背部");
					CheckBody.back(list, this, sex);
				}
			}
		}

		if (currentX > width * 0.389 && currentX < width * 0.625) {
			if (currentY > height * 0.507 && currentY < height * 0.578) {
				if (index == 1 || index == 3) {
					Log.e("排泄部", "排泄部");
					CheckBody.excretion(list, this, sex);
				}
			}
		}
	}

	/**
	 * 初始化界面UI组件
	 */
	private void initView() {
		// 头文件中的title
		title = (TextView) findViewById(R.id.title);
		title.setText("智能导诊");

		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);

		sex_btn_img = (Button) findViewById(R.id.sex_btn_img);
		sex_btn_img.setOnClickListener(this);

		state_btn_img = (Button) findViewById(R.id.state_btn_img);
		state_btn_img.setOnClickListener(this);

		smart_body_img = (ImageView) findViewById(R.id.smart_body_img);

		// The parts list passes its sex as "sex": a woman's page starts with her front picture.
		if ("2".equals(getIntent().getStringExtra("sex"))) {
			smart_body_img.setImageResource(R.drawable.women_body_up);
			sex_btn_img.setText("女");
			sex = "2";
			index = 2;
		}
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// init runs from onCreate with the sex passed in, and again each time the sex button
		// is tapped. The other sex's parts go at once, so a touch before the reply finds none.
		list.clear();
		JSONObject json = new JSONObject();
		try {
			json.put("partsSex", sex);// 身体部位性别
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 查询身体部位
		new GetDataTask(json.toString(), "queryBodyParts", "attr") {
			@Override

			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("身体部位", result);
				// Each reply replaces the parts, so after two quick taps on the sex button the
				// list is that of the sex queried last.
				list.clear();

				try {
					JSONObject jo = new JSONObject(result);
					String flag = jo.getString("flag");
					if ("0".equals(flag)) {
						JSONArray jdata = jo.getJSONArray("data");
						if (jdata.length() > 0) {
							for (int i = 0; i < jdata.length(); i++) {
								SmartBodyBean smartBodyBean = JsonUtils
										.fromJson(jdata.get(i) + "",
												SmartBodyBean.class);
								list.add(smartBodyBean);
							}
						}
					} else {
						Utils.show(getApplicationContext(), "程序异常！");
					}
				} catch (JSONException e) {
					Utils.show(getApplicationContext(), "程序异常！");
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Intent intent = new Intent();
		intent.setClass(SmartExamBodyActivity.this, SmartExamActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sex", sex);
		intent.putExtras(bundle);
		// Either horizontal fling of more than 70 pixels returns to the parts list, passing the
		// current sex. Direction only picks the animation.
		if (e1.getX() - e2.getX() > 70) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return true;
		} else if (e1.getX() - e2.getX() < -70) {
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		start(e.getX(), e.getY());
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮响应事件
		case R.id.backImg:
			finish();
			break;
		// 性别切换按钮响应事件
		case R.id.sex_btn_img:
			// The button label, not the sex field, decides the direction. A label other than 男 or
			// 女 leaves everything unchanged.
			if ("男".equals(sex_btn_img.getText().toString())) {
				smart_body_img.setImageResource(R.drawable.women_body_up);
				sex_btn_img.setText("女");
				sex = "2";
				index = 2;
			} else if ("女".equals(sex_btn_img.getText().toString())) {
				smart_body_img.setImageResource(R.drawable.man_body_up);
				sex_btn_img.setText("男");
				sex = "1";
				index = 0;
			}
			init();
			break;
		// 状态切换按钮响应事件
		case R.id.state_btn_img:
			// The first chain only moves between 0 and 1, and the second only between 2 and 3. So
			// at most one of them changes index per click.
			if (index == 0) {
				smart_body_img.setImageResource(R.drawable.man_body_down);
				index = 1;
			} else if (index == 1) {
				smart_body_img.setImageResource(R.drawable.man_body_up);
				index = 0;
			}
			if (index == 2) {
				smart_body_img.setImageResource(R.drawable.women_body_down);
				index = 3;
			} else if (index == 3) {
				smart_body_img.setImageResource(R.drawable.women_body_up);
				index = 2;
			}
			break;
		}
	}
}
