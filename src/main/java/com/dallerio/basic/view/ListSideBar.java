/*
 * Draws the 27 entries of LETTERS stacked down the view and turns touches into letter choices.
 * onDraw splits the height into equal slots and colours the slot at index choose.
 * dispatchTouchEvent maps the touch Y to a slot, updates choose, notifies the listener only when
 * the slot changes, and then redraws. choose is the state shared by the two methods, and it is
 * reset to -1 when the finger lifts or the gesture is cancelled.
 */
package com.dallerio.basic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：手指按下或滑过某个字母时通知 OnTouchingLetterChangedListener
 */
public class ListSideBar extends View {

	/** 触摸的字母变化 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private int choose = -1; // 当前触摸的字母
	private final Paint paint = new Paint();

	public ListSideBar(Context context) {
		super(context);
	}

	public ListSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Integer division gives the slot height. A 540-pixel bar gives 540 / 27 = 20 pixels per
		// letter, and any leftover pixels stay blank at the bottom.
		int singleHeight = height / LETTERS.length;
		paint.setAntiAlias(true);
		// Text is 70% of a slot but never smaller than 10. A 20-pixel slot gets size 14, while a
		// 10-pixel slot still gets 10.
		paint.setTextSize(Math.max(10, singleHeight * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
			float x = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// y is the text baseline, placed at the bottom of slot i. With 20-pixel slots, letter
			// 0 sits at y = 20 and letter 1 at y = 40.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Converts the touch position to a slot index. Y = 100 on a 540-pixel bar gives (100 /
		// 540) * 27 = 5, the letter F. Indexes outside 0..26 are filtered out below.
		int touched = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			setBackgroundColor(Color.argb(0x22, 0, 0, 0));
			// Fires only when the slot changes, so sliding within one letter notifies the listener
			// once.
			if (touched != choose && touched >= 0 && touched < LETTERS.length) {
				choose = touched;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[touched]);
				}
			}
		}
		invalidate();
		// Returning true consumes every event, so the view keeps receiving MOVE and UP events for
		// the whole gesture.
		return true;
	}
}
