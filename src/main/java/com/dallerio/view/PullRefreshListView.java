/*
 * A ListView with a pull-down header that triggers a refresh and a footer that triggers loading
 * more. Touch handling drives a small state machine from DONE through PULL or RELEASE to
 * REFRESHING. updateHeader turns each state into the header's text, spinner and top padding, and
 * the header is hidden by a negative top padding equal to its height. Loading is guarded by the
 * loading flag, which only onLoadComplete clears, and refreshing is guarded by the REFRESHING
 * state, which only onRefreshComplete leaves. While a refresh runs, both pulling and loading are
 * blocked.
 */
package com.dallerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleVio.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 列表头是下拉提示（因此数据行的位置从 1 开始），列表尾是“加载更多”。
 * 刷新/加载结束后由使用者调用 onRefreshComplete() / onLoadComplete()。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadListener {
		void onLoad();
	}

	private static final int DONE = 0; // 平常
	private static final int PULL = 1; // 下拉中，未到可刷新距离
	private static final int RELEASE = 2; // 松开即可刷新
	private static final int REFRESHING = 3; // 刷新中

	private View header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private View footer;
	private TextView footerText;
	private ProgressBar footerProgress;
	private int headerHeight;
	/**
	 * The pull distance, in pixels, at which letting go starts a refresh.
	 */
	private int releaseDistance;

	private int state = DONE;
	private boolean loading = false;
	/**
	 * The finger's Y position where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.drop_down_list_header, this, false);
		headerText = (TextView) header.findViewById(R.id.drop_down_list_header_default_text);
		headerProgress = (ProgressBar) header.findViewById(R.id.drop_down_list_header_progress_bar);
		footer = inflater.inflate(R.layout.drop_down_list_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.drop_down_list_footer_button);
		footerProgress = (ProgressBar) footer.findViewById(R.id.drop_down_list_footer_progress_bar);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// 60 dp converted to pixels, for example 120 on a screen of density 2.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header is measured before it is laid out so its height is known for hiding it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderPadding(-headerHeight);
		// Added as not selectable. Being the first header, it makes data rows start at position 1.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 刷新结束：收起列表头 */
	public void onRefreshComplete() {
		state = DONE;
		updateHeader();
	}

	/** 加载更多结束 */
	public void onLoadComplete() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText("加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the list is at its top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// Tracking also starts if the list reaches the top during the same gesture.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// 手指移动距离的一半作为下拉距离
				int distance = (int) ((ev.getY() - startY) / 2);
				// For example, with releaseDistance 120, a 300 px finger move gives a distance of
				// 150. The state becomes RELEASE and the header's top padding becomes 150 minus
				// its height.
				if (distance > 0) {
					state = distance >= releaseDistance ? RELEASE : PULL;
					setHeaderPadding(distance - headerHeight);
					updateHeader();
				} else if (state != DONE) {
					state = DONE;
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the threshold refreshes; a shorter pull just collapses.
			if (state == RELEASE) {
				state = REFRESHING;
				updateHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				updateHeader();
			}
			break;
		default:
			break;
		}
		// The event still goes to ListView so normal scrolling keeps working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so position getCount() - 1 is the footer.
			// Loading starts once the footer is the last visible row when scrolling stops.
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void load() {
		// Ignores repeated triggers from the footer click and from scrolling until onLoadComplete.
		// It also does nothing while a refresh runs or when no listener is set.
		if (loading || state == REFRESHING || onLoadListener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		onLoadListener.onLoad();
	}

	private void updateHeader() {
		switch (state) {
		case PULL:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		case RELEASE:
			headerProgress.setVisibility(View.GONE);
			headerText.setText("松开刷新");
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while refreshing.
			setHeaderPadding(0);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText("正在刷新...");
			break;
		default:
			// DONE hides the header again by pushing it up by its full height.
			setHeaderPadding(-headerHeight);
			headerProgress.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
			break;
		}
	}

	private void setHeaderPadding(int top) {
		// Only the top padding changes; the other sides keep their values.
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}
}
