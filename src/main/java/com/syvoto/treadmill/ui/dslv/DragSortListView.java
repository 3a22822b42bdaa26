package com.syvoto.treadmill.ui.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvoto.treadmill.R;

/**
 * ListView whose rows can be moved and removed. A drag starts when a row is touched on its
 * R.id.drag_handle view or long-pressed anywhere; a copy of the row follows the finger, and on
 * release the DropListener gets the row's old position and the position under the finger. A tap
 * on a row's R.id.click_remove view calls the RemoveListener. The listeners change the data; the
 * list only reports.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = false;

	private int dragPos = INVALID_POSITION;
	private Bitmap dragBitmap;
	private int dragX;
	private int dragY;
	private int dragOffset;
	private int touchY;
	private int removePos = INVALID_POSITION;
	private final Paint dragPaint = new Paint();

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!dragEnabled) {
					return false;
				}
				startDrag(position, touchY);
				return true;
			}
		});
	}

	public void setDropListener(DropListener l) {
		this.dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		this.removeListener = l;
	}

	public void setDragEnabled(boolean enabled) {
		this.dragEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int action = ev.getActionMasked();
		if (dragPos != INVALID_POSITION) {
			if (action == MotionEvent.ACTION_MOVE) {
				dragY = y;
				autoScroll(y);
				invalidate();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Ends whatever the list or a row started before the drag took over.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				stopDrag(action == MotionEvent.ACTION_UP, y);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			touchY = y;
			removePos = INVALID_POSITION;
			int pos = pointToPosition(x, y);
			if (pos != INVALID_POSITION) {
				View row = getChildAt(pos - getFirstVisiblePosition());
				if (dragEnabled && hit(row, R.id.drag_handle, x, y)) {
					startDrag(pos, y);
					return true;
				}
				if (hit(row, R.id.click_remove, x, y)) {
					removePos = pos;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			touchY = y;
		} else if (action == MotionEvent.ACTION_UP && removePos != INVALID_POSITION) {
			int pos = removePos;
			removePos = INVALID_POSITION;
			boolean handled = super.dispatchTouchEvent(ev);
			if (pos == pointToPosition(x, y) && hit(getChildAt(pos - getFirstVisiblePosition()), R.id.click_remove, x, y)
					&& removeListener != null) {
				removeListener.remove(pos);
			}
			return handled;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True when (x, y), in list coordinates, falls on the visible view with this id in the row.
	 */
	private boolean hit(View row, int id, int x, int y) {
		View v = row.findViewById(id);
		if (v == null || v.getVisibility() != VISIBLE) {
			return false;
		}
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		offsetDescendantRectToMyCoords(v, r);
		return r.contains(x, y);
	}

	private void startDrag(int pos, int y) {
		View row = getChildAt(pos - getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return;
		}
		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragPos = pos;
		dragX = row.getLeft();
		dragY = y;
		dragOffset = y - row.getTop();
		removePos = INVALID_POSITION;
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	private void stopDrag(boolean drop, int y) {
		int from = dragPos;
		dragPos = INVALID_POSITION;
		dragBitmap.recycle();
		dragBitmap = null;
		invalidate();
		if (!drop || dropListener == null || getCount() == 0) {
			return;
		}
		int to = pointToPosition(getWidth() / 2, y);
		if (to == INVALID_POSITION) {
			// Above the first row or below the last one.
			View first = getChildAt(0);
			to = (first != null && y < first.getTop()) ? getFirstVisiblePosition() : getCount() - 1;
		}
		dropListener.drop(from, to);
	}

	/**
	 * Scrolls a little while the finger is in the top or bottom sixth of the list.
	 */
	private void autoScroll(int y) {
		int edge = getHeight() / 6;
		if (y < edge) {
			scrollListBy(-(edge - y) / 4 - 1);
		} else if (y > getHeight() - edge) {
			scrollListBy((y - getHeight() + edge) / 4 + 1);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragX, dragY - dragOffset, dragPaint);
		}
	}
}
