/*
 * A ListView that watches its own scrolling to report whether it is moving and to ask for more
 * data once scrolling stops near the end. setLoadMoreListener must be called before finishLoading
 * or startLoading, because it inflates and attaches the footer those methods show and hide.
 * isLoading blocks new requests until finishLoading runs.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenlanor.muslim.R;

public class CustomeListView extends ListView implements
		AbsListView.OnScrollListener {

	private ScrollStateListener scrollListener;
	private View footView;
	private View footLoadingView;
	private View footBlankView;
	private Context context;
	private LoadMoreListener loadMoreListener;
	private boolean isLoading;
	private boolean isAtBottom;

	public CustomeListView(Context context) {
		super(context);
		init(context);
	}

	public CustomeListView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public CustomeListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// The list is its own scroll listener; if a caller calls setOnScrollListener, that
		// replaces it and both features stop.
		this.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalCount) {

		// Example: 20 items with 5 visible from index 14 gives 19 >= 19, so the list counts as at
		// the bottom one row before the end. The total includes the attached footer.
		if (loadMoreListener != null && !isLoading && totalCount > 0
				&& (firstVisibleItem + visibleItemCount >= totalCount - 1)) {
			isAtBottom = true;
		} else {
			isAtBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			if (scrollState == SCROLL_STATE_IDLE) {
				scrollListener.onScrollingChanged(false);
			} else {
				scrollListener.onScrollingChanged(true);
			}
		}

		// A load starts only when scrolling comes to rest, and at most once until finishLoading
		// clears isLoading.
		if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null
				&& isAtBottom && !isLoading) {
			isLoading = true;
			footView.setVisibility(View.VISIBLE);
			// startLoading may have swapped in the blank view
			footLoadingView.setVisibility(View.VISIBLE);
			footBlankView.setVisibility(View.GONE);
			loadMoreListener.onLoadMore();
		}
	}

	public final void finishLoading() {
		isLoading = false;
		footView.setVisibility(View.GONE);
	}

	/**
	 * Shows the footer with its blank part in place of the loading part, and blocks automatic
	 * requests until finishLoading.
	 */
	public final void startLoading() {
		isLoading = true;
		footView.setVisibility(View.VISIBLE);
		footLoadingView.setVisibility(View.GONE);
		footBlankView.setVisibility(View.VISIBLE);
	}

	public final void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;

		footView = LayoutInflater.from(context).inflate(R.layout.foot_view,
				null);
		footLoadingView = footView.findViewById(R.id.foot_loading_layout);
		footBlankView = footView.findViewById(R.id.foot_blank_view);
		this.addFooterView(footView);
		// The footer starts invisible but keeps its space; finishLoading later removes that space
		// by using GONE.
		footView.setVisibility(View.INVISIBLE);
	}

	public final void setScrollListener(ScrollStateListener scrollListener) {
		this.scrollListener = scrollListener;
	}

}
