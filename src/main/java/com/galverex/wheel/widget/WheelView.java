/*
 * Draws adapter item views around a highlighted middle row and moves them by touch. The position
 * is currentItem plus scrollingOffset, and doScroll folds whole rows of offset into currentItem,
 * telling listeners through changeCurrentItem. Drags call doScroll directly. Flings and taps drive
 * the Scroller, whose animationStep runs on the main looper and passes the change since the last
 * step to doScroll. Every motion ends in justify, which animates the leftover offset to zero or to
 * one row.
 */
package com.galverex.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.galverex.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few rows of its adapter's items with the current one in the
 * middle, highlighted; dragging or flinging it turns it, and it always comes to rest on an item.
 */
public class WheelView extends View {

	/** Rows shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ITEMS = 5;
	/** Space above and below an item's text, in dp. */
	private static final int ITEM_PADDING_DP = 8;
	/**
	 * Length in ms of the final settle; a tap on another row scrolls for twice as long.
	 */
	private static final int JUSTIFY_DURATION = 200;
	private static final int FRAME_DELAY = 10;
	private static final int CENTER_FILL_COLOR = 0x30888888;
	private static final int CENTER_LINE_COLOR = 0xFF888888;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * 0 means not yet measured; getItemHeight computes it lazily and setViewAdapter clears it.
	 */
	private int itemHeight = 0;
	/** How far the rows are moved down from their rest position, in pixels (less than one row). */
	private int scrollingOffset = 0;

	/**
	 * The last view for each index, handed back to the adapter for reuse; cleared only when the
	 * adapter changes.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint centerPaint = new Paint();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private final Handler animHandler = new Handler(Looper.getMainLooper());
	private boolean animating = false;
	/**
	 * True while the running animation is the final settle, so its end brings the wheel to rest
	 * instead of starting another justify.
	 */
	private boolean justifying = false;
	/**
	 * The Scroller position at the previous step; each step passes on only the difference.
	 */
	private int lastScrollY;
	private float lastTouchY;
	private float downY;
	/**
	 * Becomes true once a move passes touchSlop; a gesture that never does is handled as a tap.
	 */
	private boolean dragged;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Any offset or animation from the old items is dropped before the adapter changes.
		stopScrolling();
		this.viewAdapter = adapter;
		itemViews.clear();
		itemHeight = 0;
		int count = getItemsCount();
		// A current index past the new end moves to the last item and notifies listeners; an empty
		// adapter sets 0 without notifying.
		if (count > 0 && currentItem >= count) {
			changeCurrentItem(count - 1);
		} else if (count == 0) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes item index the current one (kept within the items).
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes item index the current one (kept within the items). The change takes effect at once,
	 * animated or not.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		stopScrolling();
		// With 10 items, index 15 becomes 9 and -2 becomes 0; listeners hear of it only when the
		// index changes.
		changeCurrentItem(Math.max(0, Math.min(count - 1, index)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterating over a copy lets a listener add listeners during its own callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	// ---------------------------------------------------------------- items and size

	private View getItemView(int index) {
		View cached = itemViews.get(index);
		// The cached view is offered for reuse; if the adapter returns a different view, that one
		// replaces it in the cache.
		View view = viewAdapter.getItem(index, cached, null);
		if (view != null) {
			itemViews.put(index, view);
		}
		return view;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			int textHeight = 0;
			if (getItemsCount() > 0) {
				View view = getItemView(0);
				if (view != null) {
					int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
					view.measure(unspecified, unspecified);
					textHeight = view.getMeasuredHeight();
				}
			}
			// Every row takes the height of item 0 at its natural size, at least 16 dp, plus
			// padding above and below: at density 2 a 30 px item gives max(30, 32) + 32 = 64 px.
			itemHeight = Math.max(textHeight, dp(16)) + 2 * dp(ITEM_PADDING_DP);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			int textWidth = 0;
			int count = getItemsCount();
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// Only the first and last items are measured for width; with no items the index -1 is
			// skipped, and a single item is measured twice.
			for (int index : new int[] { 0, count - 1 }) {
				if (index >= 0) {
					View view = getItemView(index);
					if (view != null) {
						view.measure(unspecified, unspecified);
						textWidth = Math.max(textWidth, view.getMeasuredWidth());
					}
				}
			}
			width = Math.max(textWidth + 2 * dp(ITEM_PADDING_DP), getSuggestedMinimumWidth());
			width += getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// When the height is not fixed, 64 px rows give 320 px plus padding.
			height = Math.max(getItemHeight() * VISIBLE_ITEMS, getSuggestedMinimumHeight());
			height += getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		int rowHeight = getItemHeight();
		float centerY = height / 2f;
		float centerTop = centerY - rowHeight / 2f;

		// band behind the current row
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(CENTER_FILL_COLOR);
		canvas.drawRect(0, centerTop, getWidth(), centerTop + rowHeight, centerPaint);
		centerPaint.setColor(CENTER_LINE_COLOR);
		centerPaint.setStrokeWidth(Math.max(1, dp(1)));
		canvas.drawLine(0, centerTop, getWidth(), centerTop, centerPaint);
		canvas.drawLine(0, centerTop + rowHeight, getWidth(), centerTop + rowHeight, centerPaint);

		if (count == 0) {
			return;
		}
		// Half the height in rows, plus two for the rows partly shown by the offset: 320 / 64 / 2
		// + 2 = 4, so items current-4 to current+4 are tried.
		int rows = height / rowHeight / 2 + 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
		for (int i = -rows; i <= rows; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float top = centerTop + i * rowHeight + scrollingOffset;
			if (top + rowHeight < 0 || top > height) {
				continue;
			}
			View view = getItemView(index);
			if (view == null) {
				continue;
			}
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, rowHeight);
			// rows fade out away from the middle
			float distance = Math.abs(top + rowHeight / 2f - centerY) / (height / 2f);
			// The middle row has distance 0 and alpha 255; a row centred on the edge has distance
			// 1 and alpha 255 x 0.25 = 63, which is the floor.
			int alpha = (int) (255 * Math.max(0.25f, 1f - distance * 0.75f));
			// An offscreen layer applies the alpha to the whole row at once.
			int save = canvas.saveLayerAlpha(getPaddingLeft(), top, getPaddingLeft() + width, top + rowHeight, alpha);
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	// ---------------------------------------------------------------- touch and scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			// Returning false lets a disabled or empty wheel pass the touch on.
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or settle where it is, so the finger takes over from that
			// point.
			stopAnimation();
			downY = lastTouchY = event.getY();
			dragged = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			if (!dragged && Math.abs(y - downY) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				int dy = (int) (y - lastTouchY);
				if (dy != 0) {
					doScroll(dy);
					// lastTouchY moves only by the whole pixels applied, so fractions carry into
					// the next move instead of being lost.
					lastTouchY += dy;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			float velocityY = velocityTracker.getYVelocity();
			if (dragged && Math.abs(velocityY) > minFlingVelocity) {
				lastScrollY = 0;
				// The fling range is unbounded; doScroll stops it at the first or last item.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				startAnimation(false);
			} else if (!dragged) {
				// a tap on a row above or below the middle turns that row to the middle
				int rows = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				if (rows != 0) {
					lastScrollY = 0;
					scroller.startScroll(0, 0, 0, -rows * getItemHeight() - scrollingOffset, JUSTIFY_DURATION * 2);
					startAnimation(true);
				} else {
					justify();
				}
			} else {
				justify();
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Moves the rows down by delta pixels (up when negative); whole rows passed change the current
	 * item. Stops at the first and last items. Returns false when it hit an end.
	 */
	private boolean doScroll(int delta) {
		int rowHeight = getItemHeight();
		int count = getItemsCount();
		if (count == 0 || rowHeight == 0) {
			return false;
		}
		scrollingOffset += delta;
		// Integer division rounds toward zero, so the offset keeps its sign and stays under one
		// row: with 64 px rows, an offset of 140 gives rows 2 and leaves 12.
		int rows = scrollingOffset / rowHeight;
		int pos = currentItem - rows;
		// At the ends only the rows that exist are used: with current 1, the same move stops at
		// item 0.
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - (count - 1);
			pos = count - 1;
		}
		scrollingOffset -= rows * rowHeight;
		boolean inside = true;
		// An offset past the first item downward, or past the last item upward, is dropped so no
		// empty space shows, and the caller learns that an end was hit.
		if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			inside = false;
		}
		changeCurrentItem(pos);
		invalidate();
		return inside;
	}

	/** Brings the nearest item to rest in the middle. */
	private void justify() {
		int rowHeight = getItemHeight();
		if (scrollingOffset == 0 || rowHeight == 0) {
			scrollingOffset = 0;
			animating = false;
			justifying = false;
			invalidate();
			return;
		}
		int target = 0;
		// More than half a row moves on to the neighbour: with 64 px rows, an offset of 40 scrolls
		// +24 and the previous item comes to rest, while -20 scrolls back by +20.
		if (scrollingOffset > rowHeight / 2) {
			target = rowHeight;
		} else if (scrollingOffset < -rowHeight / 2) {
			target = -rowHeight;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_DURATION);
		startAnimation(true);
	}

	private void startAnimation(boolean justify) {
		justifying = justify;
		animating = true;
		// Only one chain of steps runs, because any pending step is removed before posting.
		animHandler.removeCallbacks(animationStep);
		animHandler.post(animationStep);
	}

	/** Stops a fling or justification where it is. */
	private void stopAnimation() {
		animHandler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
		animating = false;
		justifying = false;
	}

	/** Stops any movement and puts the current item at rest in the middle. */
	private void stopScrolling() {
		stopAnimation();
		// Unlike stopAnimation, this also snaps the current item back to the middle.
		scrollingOffset = 0;
	}

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (!animating) {
				return;
			}
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && !doScroll(delta)) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more && !scroller.isFinished()) {
				animHandler.postDelayed(this, FRAME_DELAY);
			} else if (!justifying) {
				// A finished fling is followed by a settle, and a finished settle snaps any
				// leftover offset to zero.
				justify();
			} else {
				animating = false;
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Cancels pending steps, so none runs after the view leaves the window.
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
