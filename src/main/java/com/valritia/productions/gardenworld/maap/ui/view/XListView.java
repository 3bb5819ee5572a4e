/*
 * Pulling at the top of the list stretches the header by the finger move divided by 1.8. Releasing
 * past the full 60 dp height calls onRefresh and keeps the header open until stopRefresh;
 * otherwise a Scroller animates it shut through computeScroll. At the bottom, an upward move of
 * more than 50 px in one event, while the footer is visible, sets the footer hint to ready.
 * Releasing then, or tapping the footer, calls onLoadMore, and loading lasts until stopLoadMore.
 * The list listens to its own scrolling and forwards it to the listener given to
 * setOnScrollListener.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 下拉刷新、上拉加载更多的ListView（一个头部行：下拉刷新；一个底部行：加载更多）
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Finger movement is divided by this, so a 90 px pull grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Measured within a single move event, not over the whole gesture.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no reference point; onTouchEvent then takes the current y.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * computeScroll applies the Scroller's value only while this is true.
	 */
	private boolean mScrollBack; // true: 头部回弹 false: 底部回弹
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height of 60 dp, for example 120 px at density 2; pulling past it readies a
	 * refresh.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgress;
	/**
	 * false by default, so the footer stays hidden until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Guards against adding the footer twice when setAdapter is called again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// Registered through super so the override below cannot replace this listener; the
		// caller's listener is stored separately and called from onScroll and
		// onScrollStateChanged.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header starts collapsed, and only pulling opens it.
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在setAdapter之前
		if (!mIsFooterReady) {
			// Older Android versions accept footers only before setAdapter; setPullLoadEnable then
			// re-applies the stored enable state to the footer just added.
			mIsFooterReady = true;
			addFooterView(mFooterView);
			setPullLoadEnable(mEnablePullLoad);
		}
		super.setAdapter(adapter);
	}

	/** 启用/禁用下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the arrow and text, but a pull still changes the header's height.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 启用/禁用上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Clears a load left running when the footer was disabled.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 停止刷新，头部回弹 */
	public void stopRefresh() {
		// Does nothing when no refresh is running; otherwise the header, no longer refreshing,
		// animates to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights come from pushing the header up past closed, and are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderViewContent.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = height;
		mHeaderViewContent.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderViewContent.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// Repeated moves in the same state do not reset the hint text each time.
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	/**
	 * The footer keeps no state field; onTouchEvent recognises the ready state by its hint text.
	 */
	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// A positive delta opens the header and a negative one closes it.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The hint flips between ready and normal as the pull crosses the full height, but not
			// while a refresh runs.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its first row while the header grows.
		setSelection(0);
	}

	/** 头部回弹：刷新中停在完整高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// While refreshing, a header at or below full height stays as it is.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		if (!mPullRefreshing) {
			setHeaderState(STATE_NORMAL);
		}
		mScrollBack = true;
		// Example: refreshing with the header at 200 px and a full height of 120 animates from 200
		// by -80 to 120 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A second call while loading does nothing, so a tap during a load cannot start another.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The down event can be missed, so the first move sets the reference point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top, pulling down opens the header, and pushing up while it shows closes it.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& deltaY < -PULL_LOAD_MORE_DELTA) {
				// getCount includes the header and footer rows, so the last position is the footer
				// being visible.
				setFooterState(STATE_READY);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture here.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Released past full height: the refresh starts, and resetHeaderHeight then
				// settles the header at full height.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mScrollBack = true;
					startRefresh();
				}
				resetHeaderHeight();
			}
			// A release after the footer showed the ready hint starts a load.
			if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& mFooterHintView.getText().toString().equals(getContext().getString(R.string.xlistview_footer_hint_ready))) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the Scroller is still animating; postInvalidate asks for the next frame,
		// which calls this again.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * onRefresh follows a release past full header height, and onLoadMore follows a footer tap
		 * or a release on the ready footer; each stays active until stopRefresh or stopLoadMore.
		 */
		void onRefresh();

		void onLoadMore();
	}
}
