package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: a ScrollView over a column of TextViews. offset blank rows above and
 * below the items let the first and last item reach the middle row, so the view shows
 * offset * 2 + 1 rows and the one in the middle is the selection. When a scroll or fling stops,
 * the wheel snaps to the nearest row and reports it.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int CHECK_DELAY = 50;
	private static final int COLOR_SELECTED = Color.WHITE;
	private static final int COLOR_NORMAL = Color.GRAY;

	private final LinearLayout views;
	private final Paint linePaint = new Paint();
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight = 0;
	private int selectedIndex = 0;
	private int lastScrollY = -1;
	private OnWheelViewListener onWheelViewListener;

	/** Polls until the scroll position stops changing, then snaps and reports. */
	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, CHECK_DELAY);
				return;
			}
			lastScrollY = -1;
			if (itemHeight == 0 || items.isEmpty()) {
				return;
			}
			int index = indexAt(y);
			if (y != index * itemHeight) {
				smoothScrollTo(0, index * itemHeight);
			}
			selectedIndex = index;
			updateColors();
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setWillNotDraw(false);
		linePaint.setColor(COLOR_NORMAL);
		linePaint.setStrokeWidth(2);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener l) {
		this.onWheelViewListener = l;
	}

	/**
	 * Rebuilds the rows from a copy of the list and selects the first item.
	 */
	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createView(""));
		}
		selectedIndex = 0;
		scrollTo(0, 0);
		updateColors();
		requestLayout();
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	private TextView createView(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(COLOR_NORMAL);
		tv.setText(text);
		return tv;
	}

	private int indexAt(int y) {
		int index = (y + itemHeight / 2) / itemHeight;
		if (index < 0) {
			index = 0;
		}
		if (index > items.size() - 1) {
			index = items.size() - 1;
		}
		return index;
	}

	private void updateColors() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * An exact height is split into offset * 2 + 1 rows; otherwise a row keeps the natural height
	 * of a TextView and the wheel is made that many rows high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rows = offset * 2 + 1;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			itemHeight = size / rows;
		} else {
			TextView probe = createView("0");
			probe.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = probe.getMeasuredHeight();
			int height = itemHeight * rows;
			if (mode == MeasureSpec.AT_MOST && height > size) {
				height = size;
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		for (int i = 0; i < views.getChildCount(); i++) {
			views.getChildAt(i).getLayoutParams().height = itemHeight;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the selection in the middle row after the size, and so the row height, changes.
		if (changed && itemHeight > 0) {
			scrollTo(0, selectedIndex * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0 && !items.isEmpty()) {
			// The highlight follows the finger; the listener hears only the final row.
			int index = indexAt(t);
			if (index != selectedIndex) {
				selectedIndex = index;
				updateColors();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A finger on the wheel stops the pending snap.
			removeCallbacks(scrollerTask);
			lastScrollY = -1;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(scrollerTask);
			lastScrollY = getScrollY();
			postDelayed(scrollerTask, CHECK_DELAY);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Two lines around the middle row; the canvas is already shifted by the scroll.
		float top = getScrollY() + itemHeight * offset;
		float bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}
}
