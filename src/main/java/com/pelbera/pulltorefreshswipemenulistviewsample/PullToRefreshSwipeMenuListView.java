package com.pelbera.pulltorefreshswipemenulistviewsample;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.pelbera.pulltorefresh.RefreshTime;
import com.pelbera.swipemenulistview.SwipeMenu;
import com.pelbera.swipemenulistview.SwipeMenuCreator;
import com.pelbera.swipemenulistview.SwipeMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-down refresh, a tap-to-load-more footer and a menu that a left swipe
 * reveals on each adapter row.
 * <ul>
 * <li>The refresh header is the list's first header (list position 0), so headers added by the
 * caller start at position 1. Dragging down while the list is at its top opens it by the drag
 * distance / {@link #OFFSET_RATIO}; releasing once it is taller than its 60dp content calls
 * {@link IXListViewListener#onRefresh()} and keeps it open until {@link #stopRefresh()}.</li>
 * <li>The load-more footer is the list's first footer. It shows while pull-load is enabled and a
 * tap on it calls {@link IXListViewListener#onLoadMore()} until {@link #stopLoadMore()}.</li>
 * <li>Every row of the adapter is wrapped in a {@link SwipeMenuLayout} holding the menu built by
 * the {@link SwipeMenuCreator} to the right of the row. A horizontal drag to the left over more
 * than half the menu's width leaves it open; a tap on an item calls
 * {@link OnMenuItemClickListener#onMenuItemClick} with the row's position in the caller's adapter.
 * Any other touch on the list while a menu is open only closes it.</li>
 * </ul>
 * Positions are set directly (no animation), so the state is final as soon as a touch event
 * returns.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's position in the adapter given to setAdapter
		 * @param menu     that row's menu
		 * @param index    the tapped item's index in the menu
		 */
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/** Drag distance per pixel of header height. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 50;

	private static final String HINT_NORMAL = "下拉刷新";
	private static final String HINT_READY = "松开刷新数据";
	private static final String HINT_REFRESHING = "正在刷新...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_PULL = 1;
	private static final int TOUCH_SWIPE = 2;
	private static final int TOUCH_SCROLL = 3;
	private static final int TOUCH_IGNORE = 4;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/** Height of the header's content: the release threshold and the height while refreshing. */
	private int mHeaderHeight;
	private int mHeaderVisibleHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private IXListViewListener mListViewListener;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private MenuAdapter mMenuAdapter;
	/** Adapter position whose menu is open, or -1. */
	private int mOpenPosition = INVALID_POSITION;

	private int mTouchSlop;
	private int mTouchState = TOUCH_NONE;
	private float mDownX;
	private float mDownY;
	private int mPullStartHeight;
	private SwipeMenuLayout mTouchLayout;

	public PullToRefreshSwipeMenuListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = dp2px(HEADER_HEIGHT_DP);

		// Header: an outer view for the list, a container whose height follows the pull, and the
		// content kept at its full height and bottom-aligned, so it slides in from the top.
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setText(HINT_NORMAL);
		mHeaderHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderHintView.setTextColor(Color.parseColor("#666666"));
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderTimeView.setTextColor(Color.parseColor("#999999"));
		showRefreshTime(RefreshTime.getRefreshTime(context));
		headerContent.addView(mHeaderHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headerContent.addView(mHeaderTimeView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		// Footer: a tappable hint, hidden until pull-load is enabled.
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterHintView = new TextView(context);
		mFooterHintView.setGravity(Gravity.CENTER);
		mFooterHintView.setText(FOOTER_NORMAL);
		mFooterHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterHintView.setTextColor(Color.parseColor("#666666"));
		mFooterHintView.setVisibility(View.GONE);
		mFooterHintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterHintView.setClickable(false);
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp2px(FOOTER_HEIGHT_DP)));
		addFooterView(mFooterView, null, false);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------- public API

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			updateHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterHintView.setText(FOOTER_NORMAL);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setClickable(true);
		} else {
			mFooterHintView.setVisibility(View.GONE);
			mFooterHintView.setClickable(false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Ends a refresh: stores and shows the time it ended and closes the header (unless the user is
	 * dragging it right now; it then closes on release).
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			RefreshTime.setRefreshTime(getContext(), time);
			showRefreshTime(time);
		}
		if (mTouchState != TOUCH_PULL) {
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHintView.setText(FOOTER_NORMAL);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		// Rows built before this call get their menus on their next bind.
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		mOnMenuItemClickListener = onMenuItemClickListener;
	}

	/** Wraps adapter so each of its rows carries a swipe menu. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mMenuAdapter != null) {
			mMenuAdapter.release();
		}
		mOpenPosition = INVALID_POSITION;
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	// ---------------------------------------------------------------- header / footer

	private void showRefreshTime(String time) {
		if (time == null || time.length() == 0) {
			mHeaderTimeView.setVisibility(View.GONE);
		} else {
			mHeaderTimeView.setText("最近更新：" + time);
			mHeaderTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void updateHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHintView.setText(HINT_REFRESHING);
		} else if (height > mHeaderHeight) {
			mHeaderHintView.setText(HINT_READY);
		} else {
			mHeaderHintView.setText(HINT_NORMAL);
		}
	}

	/** Open at the content's height while refreshing, closed otherwise. */
	private void resetHeaderHeight() {
		updateHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText(FOOTER_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	// ---------------------------------------------------------------- swipe menus

	private void openMenu(SwipeMenuLayout layout) {
		closeMenu();
		layout.setOffset(layout.getMenuWidth());
		mOpenPosition = layout.getPosition();
	}

	private void closeMenu() {
		mOpenPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SwipeMenuLayout) {
				((SwipeMenuLayout) child).setOffset(0);
			}
		}
	}

	// ---------------------------------------------------------------- touch

	/** Sends the list's own touch handling a cancel, so a pull or swipe is never taken as a tap. */
	private void cancelSuperTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = x;
			mDownY = y;
			mTouchLayout = null;
			if (mOpenPosition != INVALID_POSITION) {
				// Touches on an open menu's items are taken by the items themselves; any other
				// touch just closes the menu.
				closeMenu();
				mTouchState = TOUCH_IGNORE;
				return true;
			}
			mTouchState = TOUCH_NONE;
			int position = pointToPosition((int) x, (int) y);
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getMenuWidth() > 0) {
					mTouchLayout = (SwipeMenuLayout) child;
				}
			}
			super.onTouchEvent(ev);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mTouchState == TOUCH_IGNORE) {
				return true;
			}
			if (mTouchState == TOUCH_NONE) {
				float dx = x - mDownX;
				float dy = y - mDownY;
				if (mTouchLayout != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mTouchState = TOUCH_SWIPE;
					cancelSuperTouch(ev);
				} else if (Math.abs(dy) > mTouchSlop) {
					if (mEnablePullRefresh && isAtTop() && (dy > 0 || mHeaderVisibleHeight > 0)) {
						mTouchState = TOUCH_PULL;
						mPullStartHeight = mHeaderVisibleHeight;
						showRefreshTime(RefreshTime.getRefreshTime(getContext()));
						cancelSuperTouch(ev);
					} else {
						mTouchState = TOUCH_SCROLL;
					}
				} else {
					// Not yet past the slop in either direction.
					return true;
				}
			}
			if (mTouchState == TOUCH_PULL) {
				updateHeaderHeight((int) (mPullStartHeight + (y - mDownY) / OFFSET_RATIO));
				return true;
			}
			if (mTouchState == TOUCH_SWIPE) {
				mTouchLayout.setOffset((int) (mDownX - x));
				return true;
			}
			return super.onTouchEvent(ev);
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			int state = mTouchState;
			mTouchState = TOUCH_NONE;
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (state == TOUCH_IGNORE) {
				return true;
			}
			if (state == TOUCH_PULL) {
				boolean refresh = up && mEnablePullRefresh && !mPullRefreshing
						&& mHeaderVisibleHeight > mHeaderHeight;
				if (refresh) {
					mPullRefreshing = true;
				}
				resetHeaderHeight();
				if (refresh && mListViewListener != null) {
					mListViewListener.onRefresh();
				}
				return true;
			}
			if (state == TOUCH_SWIPE) {
				SwipeMenuLayout layout = mTouchLayout;
				mTouchLayout = null;
				if (up && layout.getOffset() > layout.getMenuWidth() / 2) {
					openMenu(layout);
				} else {
					layout.setOffset(0);
				}
				return true;
			}
			mTouchLayout = null;
			return super.onTouchEvent(ev);
		}
		default:
			if (mTouchState == TOUCH_PULL || mTouchState == TOUCH_SWIPE || mTouchState == TOUCH_IGNORE) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
	}

	// ---------------------------------------------------------------- adapter wrapper

	/**
	 * Hands the wrapped adapter's rows to the list inside SwipeMenuLayouts; everything else is
	 * passed through, so its data observers still get notifyDataSetChanged.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Rows move when the data changes, so an open menu would end up on another row.
				mOpenPosition = INVALID_POSITION;
			}

			@Override
			public void onInvalidated() {
				mOpenPosition = INVALID_POSITION;
			}
		};
		private final android.database.DataSetObservable mOwnObservers =
				new android.database.DataSetObservable();

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		/** Tells the list to rebind its rows without a change in the wrapped data. */
		void notifyChanged() {
			mOwnObservers.notifyChanged();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
			mOwnObservers.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
			mOwnObservers.unregisterObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout layout;
			if (convertView instanceof SwipeMenuLayout) {
				layout = (SwipeMenuLayout) convertView;
				View oldContent = layout.getContentView();
				View content = mAdapter.getView(position, oldContent, parent);
				layout.setContentView(content);
			} else {
				View content = mAdapter.getView(position, null, parent);
				layout = new SwipeMenuLayout(content, new SwipeMenu(getContext()));
			}
			if (layout.mCreator != mMenuCreator) {
				layout.setMenu(createMenu(position));
				layout.mCreator = mMenuCreator;
				bindMenuClicks(layout);
			}
			layout.setPosition(position);
			layout.setOffset(position == mOpenPosition ? layout.getMenuWidth() : 0);
			return layout;
		}

		private SwipeMenu createMenu(int position) {
			SwipeMenu menu = new SwipeMenu(getContext());
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			return menu;
		}

		private void bindMenuClicks(final SwipeMenuLayout layout) {
			LinearLayout menuView = layout.getMenuView();
			for (int i = 0; i < menuView.getChildCount(); i++) {
				final int index = i;
				menuView.getChildAt(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = layout.getPosition();
						closeMenu();
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(position, layout.getMenu(), index);
						}
					}
				});
			}
		}
	}

	// ---------------------------------------------------------------- row with menu

	/**
	 * One adapter row: the adapter's view at full width with the menu's items laid out past its
	 * right edge. The offset scrolls the two to the left, so an offset of getMenuWidth() shows
	 * the whole menu.
	 */
	public static class SwipeMenuLayout extends ViewGroup {
		private View mContentView;
		private final LinearLayout mMenuView;
		private SwipeMenu mMenu;
		private int mMenuWidth;
		private int mOffset;
		private int mPosition = INVALID_POSITION;
		/** The creator the current menu came from (set by the list). */
		SwipeMenuCreator mCreator;

		public SwipeMenuLayout(View contentView, SwipeMenu menu) {
			super(menu.getContext());
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(mMenuView);
			setContentView(contentView);
			setMenu(menu);
		}

		public View getContentView() {
			return mContentView;
		}

		public void setContentView(View contentView) {
			if (contentView == mContentView) {
				return;
			}
			if (mContentView != null) {
				removeView(mContentView);
			}
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			mContentView = contentView;
			addView(contentView, 0);
		}

		public SwipeMenu getMenu() {
			return mMenu;
		}

		/** Replaces the menu, one TextView per item. */
		public void setMenu(SwipeMenu menu) {
			mMenu = menu;
			mMenuView.removeAllViews();
			mMenuWidth = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				TextView view = new TextView(getContext());
				view.setGravity(Gravity.CENTER);
				view.setSingleLine(true);
				view.setText(item.getTitle());
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				view.setTextColor(item.getTitleColor());
				view.setBackgroundDrawable(item.getBackground());
				view.setClickable(true);
				mMenuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			setOffset(0);
			requestLayout();
		}

		/** The menu's item views, left to right. */
		public LinearLayout getMenuView() {
			return mMenuView;
		}

		public int getMenuWidth() {
			return mMenuWidth;
		}

		public int getOffset() {
			return mOffset;
		}

		/** Shows offset pixels of the menu, clamped to 0..getMenuWidth(). */
		public void setOffset(int offset) {
			if (offset < 0) {
				offset = 0;
			}
			if (offset > mMenuWidth) {
				offset = mMenuWidth;
			}
			mOffset = offset;
			scrollTo(offset, 0);
		}

		public boolean isOpen() {
			return mMenuWidth > 0 && mOffset == mMenuWidth;
		}

		/** The row's position in the wrapped adapter. */
		public int getPosition() {
			return mPosition;
		}

		public void setPosition(int position) {
			mPosition = position;
		}

		@Override
		protected LayoutParams generateDefaultLayoutParams() {
			return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			LayoutParams lp = mContentView.getLayoutParams();
			int contentHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
			mContentView.measure(
					getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
					getChildMeasureSpec(heightMeasureSpec, 0, contentHeight));
			int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					? mContentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
			int height = mContentView.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			mContentView.layout(0, 0, width, height);
			mMenuView.layout(width, 0, width + mMenuWidth, height);
		}
	}
}
