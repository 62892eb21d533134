/*
 * Pairs CLICK_TIPS[i] with CONTENT_TIPS[i] by index. onClick walks every pair and recomputes each
 * body's visibility from the clicked id and that body's current state, so at most one body is open
 * at a time.
 */
package com.dallerio.remind.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import com.velleVio.R;
import com.dallerio.basic.activity.ActivitySupport;

/**
 * 辅助检查须知（门诊缴费提醒里含检查费时进入）：点一条提示展开它并收起其余各条，再点收起
 */
public class ExamRemindActivity extends ActivitySupport implements OnClickListener {
	/**
	 * Both arrays must keep the same length and order, because onClick uses the same index i for
	 * each of them.
	 */
	private static final int[] CLICK_TIPS = { R.id.click_tip1, R.id.click_tip2, R.id.click_tip3, R.id.click_tip4,
			R.id.click_tip5, R.id.click_tip6, R.id.click_tip7, R.id.click_tip8, R.id.click_tip9 };
	private static final int[] CONTENT_TIPS = { R.id.content_tip1, R.id.content_tip2, R.id.content_tip3,
			R.id.content_tip4, R.id.content_tip5, R.id.content_tip6, R.id.content_tip7, R.id.content_tip8,
			R.id.content_tip9 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into a ScrollView created here, so the page scrolls without the
		// layout declaring a scroll container.
		ScrollView scroll = new ScrollView(this);
		getLayoutInflater().inflate(R.layout.exam_remind, scroll);
		setContentView(scroll);
		// All nine headers share this activity as their listener, and onClick tells them apart by
		// view id.
		for (int id : CLICK_TIPS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < CLICK_TIPS.length; i++) {
			View content = findViewById(CONTENT_TIPS[i]);
			// For example, if body 3 is open and header 3 is tapped, its body is VISIBLE so open
			// is false and it closes. If header 5 is tapped instead, body 5 opens and body 3
			// closes.
			boolean open = CLICK_TIPS[i] == v.getId() && content.getVisibility() != View.VISIBLE;
			content.setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}
}
