/*
 * Seek bar drawn from two bitmaps and driven by touch and D-pad keys. onDraw paints nothing until
 * setBitmap supplies them. It then stretches the background over the view and adds either a row of
 * foreground squares or one foreground bitmap stretched to the progress width. onTouchEvent turns
 * touch X into progress through trackTouchEvent and reports start, stop and the final value
 * through its own listener interface. dispatchKeyEvent rotates the D-pad directions before handing
 * key-down events back to this view.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import com.lannera.ui.UIManager;
import com.lannera.utility.utility;

public class MySeekBar extends AbsSeekBar {

    private Bitmap bitmap_bg = null;
    private Bitmap bitmap_fg = null;
    private boolean bSquares = false;

    private int height;
    private int width;
    private static int Padding_Left = 30;
    private static int Padding_Right = 45;

    private Drawable mThumb;
    private MySeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

    public interface OnSeekBarChangeListener {

        void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(MySeekBar seekBar);

        void onStopTrackingTouch(MySeekBar seekBar);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public void setOnSeekBarChangeListener(MySeekBar.OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * Fires only on ACTION_UP, so listeners see the released value and not each step of a drag;
     * fromUser is always true.
     */
    void onProgressChanged() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), true);
        }
    }

    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * bSquares chooses between the square mode and the stretched bar in onDraw.
     */
    void setBitmap(int id_bg, int id_fg, boolean bSquares) {
        bitmap_bg = BitmapFactory.decodeResource(getResources(), id_bg);
        bitmap_fg = BitmapFactory.decodeResource(getResources(), id_fg);
        this.bSquares = bSquares;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap_bg == null || bitmap_fg == null)
            return;

        Paint paint = new Paint();
        Rect rsc = new Rect();
        Rect dst = new Rect();

        rsc.top = 0;
        rsc.left = 0;
        rsc.right = bitmap_bg.getWidth();
        rsc.bottom = bitmap_bg.getHeight();
        dst.top = 0;
        dst.left = 0;
        dst.right = getWidth();
        dst.bottom = getHeight();
        c.drawBitmap(bitmap_bg, rsc, dst, paint);

        if (bSquares) {
            int nprogress = getProgress();
            int nsrc_x = 37, nsrc_y = 13, noffset_x = 19;
            // The square count scales the result of utility.div on progress and max by 8 and
            // truncates it toward zero.
            int gecount = (int) (utility.div(nprogress, getMax()) * 8);

            // The big-LCD layout moves the first square and widens the step between squares.
            if (UIManager.isBigLCD()) {
                nsrc_x = 43;
                nsrc_y = 11;
                noffset_x = 23;
            }

            // Squares are drawn at fixed pixel positions and are not scaled to the view. With the
            // default values, the third square (i = 2) lands at x = 2*19 + 37 = 75, y = 13.
            for (int i = 0; i < gecount; i++)
                c.drawBitmap(bitmap_fg, i*noffset_x + nsrc_x, i*0 + nsrc_y, paint);
        } else {
            rsc.top = 0;
            rsc.left = 0;
            rsc.right = bitmap_fg.getWidth();
            rsc.bottom = bitmap_fg.getHeight();
            dst.top = 0;
            dst.left = 0;
            // The fill width divides by 100 rather than by getMax. At progress 50 on a 400-pixel
            // view, the whole foreground bitmap is stretched into 200 pixels.
            dst.right = getProgress() * getWidth() / 100;
            dst.bottom = getHeight();
            c.drawBitmap(bitmap_fg, rsc, dst, paint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever the mode, so wrap_content takes the full size the parent
        // offers.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch is left to other handlers.
        if (!isEnabled()) { return false; }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();

                trackTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(event);
                // Asks the parent not to intercept later events, so a scrolling container does not
                // take over the drag.
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_UP:
                trackTouchEvent(event);
                onStopTrackingTouch();

                onProgressChanged() ;
                setPressed(false);
                break;
            // Cancel skips trackTouchEvent and onProgressChanged, so progress stays at the last
            // tracked position and listeners get no final value.
            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                break;
        }
        return true;
    }

    /**
     * With width 400, available is 325, and X 200 maps to (200 - 30) / 325 = 0.523, which is
     * progress 52 of 100. X is taken from the left padding, so the scale runs from 0 there to 1 at
     * the right padding.
     */
    private void trackTouchEvent(MotionEvent event) {
        int Width = getWidth();
        int available = Width - MySeekBar.Padding_Left - MySeekBar.Padding_Right;

        int X = (int)event.getX();
        float scale;
        // Touches right of the right padding clamp to full scale, and those left of the left
        // padding clamp to zero.
        if (X > Width - MySeekBar.Padding_Right ) {
            scale = 1;
        } else if (X < MySeekBar.Padding_Left ) {
            scale = 0;
        } else {
            scale = (float)(X - MySeekBar.Padding_Left) / (float)available;
        }
        int max = getMax();

        float progress = scale * max;
        setProgress((int)progress);
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up and other actions are not dispatched, and false is returned for them.
        boolean ret = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyEvent newEvent;
            // Up becomes right and down becomes left, so vertical keys step the bar as the
            // horizontal keys do; left and right turn into down and up.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                    break;
                default:
                    newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
                    break;
            }

            // KeyEvent.dispatch calls this view's onKeyDown with the rebuilt event, which keeps
            // only the action and the key code.
            ret = newEvent.dispatch(this);
        }

        return ret;
    }
}
