/*
 * A horizontal LinearLayout drawer that starts at x = 0 and moves left or right in 20-pixel steps,
 * dragging a companion view so that view stays against its right edge. Swipes on content added
 * through fillMenuViewContainer go to a GestureDetector, whose onScroll calls doShowOrHideMenu.
 * That starts an AsynMove task whose background thread only counts steps and sleeps, while
 * onProgressUpdate on the UI thread moves both views. canMove stops a second move from starting,
 * and onPostExecute clears it, records the new state and fires the opened or closed listener.
 */
package com.dallerio.chat.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dallerio.chat.executorserver.ThreadExecutor;

public class DrawerMenuView extends LinearLayout implements GestureDetector.OnGestureListener,
		Handler.Callback {
	/**
	 * Extra pixels added to the travel distance when counting steps; MOVE_WIDTH is the distance of
	 * one step, taken every 10 ms.
	 */
	private static final int HANDLE_WIDTH = 30;
	private static final int MOVE_WIDTH = 20;
	private Context mContext;
	/**
	 * Positive drawer width; x = -mRightMargin is the position treated as closed by the event
	 * checks.
	 */
	private int mRightMargin = 0;// 设置右间距
	private float mScrollX;// 页面滚动的宽度
	private boolean mIsScrolling = false;
	private GestureDetector mGestureDetector;

	private Handler handler;
	private Button btnHandler;
	private View otherView;// 当前处在上面的view
	private MenuViewClosedEvent menuViewClosedEvent = null;
	private MenuViewOpenedEvent menuViewOpenedEvent = null;
	private LinearLayout menuViewContainer;
	/**
	 * 当菜单关闭后触发该事件
	 * */
	public interface MenuViewClosedEvent {
		void onMenuViewClosed(View view);
	}

	/**
	 * 当菜单打开后触发该事件
	 * */
	public interface MenuViewOpenedEvent {
		void onMenuViewOpened(View view);
	}

	// 标识是否可以动画
	private boolean canMove = true;

	// 侧拉菜单一开始的显示状态
	private boolean state;

	public DrawerMenuView(Context context, View otherView, int w, int h) {
		super(context);
		mContext = context;
		state = true;
		mGestureDetector = new GestureDetector(mContext, this);
		mGestureDetector.setIsLongpressEnabled(false);
		handler = new Handler(this);
		this.otherView = otherView;
		// 设置布局属性和显示位置
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		mRightMargin = Math.abs(w);
		setLayoutParams(lp);
		setX(0);// 设置的是现实范围最左顶点所在的X轴坐标
		setOrientation(LinearLayout.HORIZONTAL);

		// 设置添加View的容器
		menuViewContainer = new LinearLayout(context);
		menuViewContainer
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
		addView(menuViewContainer);

	}

	/**
	 * 获取当前的状态
	 * 
	 * @return
	 */
	public boolean isState() {
		return state;
	}

	/**
	 * 设置当前的状态
	 * 
	 * @param state
	 */
	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * 设置菜单view的关闭事件
	 * 
	 * @param event
	 */
	public void setMenuViewClosedEvent(MenuViewClosedEvent event) {
		this.menuViewClosedEvent = event;
	}

	/**
	 * 设置菜单view的打开事件
	 * 
	 * @param event
	 */
	public void setMenuViewOpenedEvent(MenuViewOpenedEvent event) {
		this.menuViewOpenedEvent = event;
	}

	public void fillMenuViewContainer(View view) {
		menuViewContainer.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// The content view, not the drawer, receives the touches, so swipes must start on the
		// content to open or close the drawer.
		view.setOnTouchListener(handlerTouchEvent); // 在菜单内容上滑动打开或关闭菜单
	}

	private OnTouchListener handlerTouchEvent = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		mScrollX = 0;
		mIsScrolling = false;

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mIsScrolling = true;
		mScrollX += distanceX;
		// canMove is false while a move runs, so a scroll during an animation starts no second move.
		// A swipe moves the drawer as doShowOrHideMenu does: a negative x (hidden) opens it.
		doShowOrHideMenu();

		// getX() is still the position from before the move, because the task's steps run later on
		// the UI thread; so at x = 0 the opened event fires just as the drawer begins to close.
		if (getX() == 0 && null != menuViewOpenedEvent) {
			// 打开的事件
			menuViewOpenedEvent.onMenuViewOpened(DrawerMenuView.this);
		} else if (getX() == -mRightMargin
				&& null != menuViewClosedEvent) {
			// 关闭的事件
			menuViewClosedEvent.onMenuViewClosed(DrawerMenuView.this);
		}

		return false;
	}

	/**
	 * 执行菜单的显示和隐藏的动作
	 */
	public void doShowOrHideMenu() {
		// 是否在于动画中
		if (canMove) {
			canMove = false;
			if (getX() < 0) {
				new AsynMove(true).executeOnExecutor(
						ThreadExecutor.THREAD_EXECUTOR,
						MOVE_WIDTH);
			} else if (getX() >= 0) {
				new AsynMove(false).executeOnExecutor(
						ThreadExecutor.THREAD_EXECUTOR,
						-MOVE_WIDTH);
			}
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Picks a direction from the layout's rightMargin compared with half the width: for w =
		// 200, a rightMargin of -100 or more opens. Unlike doShowOrHideMenu it neither checks nor
		// sets canMove.
		if (msg.what == 1) {
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) getLayoutParams();
			if (layout.rightMargin >= (-mRightMargin / 2)) {
				new AsynMove(true).execute(MOVE_WIDTH);
			} else if (layout.rightMargin < (-mRightMargin / 2)) {
				new AsynMove(false).execute(-MOVE_WIDTH);
			}
		}

		return false;
	}

	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Steps still to run, so onProgressUpdate can tell whether the current step is the last
		 * one.
		 */
		private int loopTimes;
		private boolean open;

		public AsynMove(boolean open) {
			this.open = open;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// 计算需要移动的次数
			int steps;
			// Example: w = 200 gives 200 % 20 == 0, so (200 + 30) / 20 = 11 steps, 220 pixels. w =
			// 210 gives 240 / 20 + 1 = 13 steps, 260 pixels.
			if (mRightMargin % Math.abs(params[0]) == 0) {
				steps = (mRightMargin + HANDLE_WIDTH) / Math
						.abs(params[0]);
			} else {
				steps = (mRightMargin + HANDLE_WIDTH) / Math
						.abs(params[0]) + 1;
			}
			loopTimes = steps;
			for (int i = 0; i < steps; i++) {
				// The same signed step is published each time; at 10 ms per sleep, 11 steps take
				// about 110 ms.
				publishProgress(params);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

			if (progress[0] < 0) {
				setX(getX() + progress[0]);
				// Places the other view at the drawer's x plus its scaled width, minus half the
				// width the other view loses to its own scale. Example: x = -40, width 200, scale
				// 1, other width 400 at scale 0.9 gives -40 + 200 - 20 = 140.
				otherView.setX(getX()
						+ (getWidth()) * getScaleX()
						- (1 - otherView.getScaleX())
						* otherView.getWidth() / 2);
				
			} else {
				setX(getX() + progress[0]);
				otherView.setX(getX()
						+ (getWidth()) * getScaleX()
						- (1 - otherView.getScaleX())
						* otherView.getWidth() / 2);
				
			}
			// These events fire only when x lands exactly on 0 or -mRightMargin before the last
			// step; onPostExecute fires the event of the last one.
			loopTimes--;
			if (loopTimes > 0 && getX() == 0 && null != menuViewOpenedEvent) {
				// 打开的事件
				menuViewOpenedEvent.onMenuViewOpened(DrawerMenuView.this);
			} else if (loopTimes > 0 && getX() == -mRightMargin && null != menuViewClosedEvent) {
				// 关闭的事件
				menuViewClosedEvent.onMenuViewClosed(DrawerMenuView.this);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			// Setting canMove here is what allows the next move; state records the direction just
			// finished.
			canMove = true;// 设置没有进行中标识
			state = open;// 更新菜单的显示情况
			if (!state) {
				if (menuViewClosedEvent != null) {
					// 关闭的事件
					menuViewClosedEvent.onMenuViewClosed(DrawerMenuView.this);
				}
			} else if (null != menuViewOpenedEvent) {
				// 打开的事件
				menuViewOpenedEvent.onMenuViewOpened(DrawerMenuView.this);
			}
			super.onPostExecute(result);
		}

	}

}
