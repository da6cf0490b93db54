/*
 * A ListView that listens to its own scroll events to know when the last item is on screen, and
 * uses this in onTouchEvent. When the user drags upward at the end of the list, the bottom padding
 * grows with the drag. Past 70 px of drag, the soft keyboard is requested for the view passed to
 * setView. Releasing the touch resets the padding. Until onScroll has run, all three counts are
 * zero, and the end-of-list check treats that as being at the end.
 */
package com.lorbelia.sortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

public class FootleListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private boolean isLast;
	private int newstartY;
	private int outMoveY;
	private int starty;
	private int moveY;
	private Context mContext;
	private View mView;

	public FootleListView(Context context) {
		this(context, null);
	}

	public FootleListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FootleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The list registers itself as its scroll listener, so a later setOnScrollListener call
		// replaces it and the end-of-list counts stop updating.
		this.setOnScrollListener(this);
		this.mContext = context;
	}

	public void setView(View v) {
		mView = v;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes on to ListView's own onTouchEvent, which scrolls and clicks the rows.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			starty = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			this.setPadding(0, 0, 0, 0);
			isLast = false;
			break;
		case MotionEvent.ACTION_MOVE:
			moveY = (int) event.getY();
			// newstartY captures the previous move's Y once per gesture, and isLast blocks
			// capturing it again until ACTION_UP clears it.
			if ((moveY > outMoveY || outMoveY != 0) && !isLast) {
				newstartY = outMoveY;
				isLast = true;
			}
			// pulling up past the last item: stretch the bottom padding and show the keyboard
			if ((mFirstVisibleItem + mVisibleItemCount) == mTotalItemCount
					&& starty > moveY) {
				if (isLast) {
					this.setPadding(0, 0, 0, newstartY - moveY);
				}
				// This overrides the padding set just above, so the gap is a quarter of the drag:
				// an 80 px drag gives 20 px of bottom padding.
				this.setPadding(0, 0, 0, (starty - moveY) / 4);
				if (starty - moveY >= 70) {
					// Beyond 100 px the padding snaps back to 0 and the list stops taking focus.
					if( (starty - moveY)>100){
					  this.setFocusable(false);
					  this.setPadding(0, 0, 0,0);
					}
					   InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is requested when a target view has been set, or when no input
				// method is active.
				if(!imm.isActive() || mView!=null){
				    imm.showSoftInput(mView,InputMethodManager.SHOW_FORCED);
				 }
				}
				// outMoveY is updated only while dragging at the end, so it stays 0 until the
				// first such move.
				outMoveY = moveY;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mTotalItemCount = totalItemCount;
		mVisibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
