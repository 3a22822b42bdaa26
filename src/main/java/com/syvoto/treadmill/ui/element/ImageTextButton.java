/*
 * Compound button built from an inflated image-and-text layout that gives press feedback by
 * desaturating its image. On ACTION_DOWN, onTouch applies a zero-saturation colour matrix to the
 * drawable saved by setImgResource. On ACTION_UP or ACTION_CANCEL it applies full saturation
 * again, and each time the drawable is set again as the ImageView background. Only the
 * one-argument constructor registers the view as its own touch listener, so instances built with
 * the two-argument constructor get no press feedback unless onTouch is wired elsewhere. setGrey
 * and setBright use mDrawable, so setImgResource must come first.
 */
package com.syvoto.treadmill.ui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;

public class ImageTextButton extends RelativeLayout implements View.OnTouchListener {

    private ImageView imgView;
    private TextView textView;
    /**
     * Drawable whose colour filter changes on press and release; it is null until setImgResource
     * is called.
     */
    Drawable mDrawable;
    @SuppressLint("ClickableViewAccessibility")
    public ImageTextButton(Context context) {
        super(context, null);
        // With attachToRoot set to true, the inflated views go under this layout, so findViewById
        // on this finds imgview and textview.
        LayoutInflater.from(context).inflate(R.layout.img_text_button, this, true);
        imgView = (ImageView) findViewById(R.id.imgview);
        textView = (TextView) findViewById(R.id.textview);
        this.setClickable(true);
        this.setFocusable(true);
        this.setOnTouchListener(this);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.img_text_button, this, true);
        imgView = (ImageView) findViewById(R.id.imgview);
        textView = (TextView) findViewById(R.id.textview);
        this.setClickable(true);
        this.setFocusable(true);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_UP
                || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
            setBright();
        }
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            setGrey();
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs after
        // the colour change.
        return false;
    }

    public void setImgResource(Drawable drawable) {
        mDrawable = drawable;
        imgView.setBackgroundDrawable(drawable);
    }

    public void setGrey() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
        mDrawable.setColorFilter(colorMatrixColorFilter);
        imgView.setBackgroundDrawable(mDrawable);
    }

    public void setBright() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
        mDrawable.setColorFilter(colorMatrixColorFilter);
        imgView.setBackgroundDrawable(mDrawable);
    }

    public void setText(String text) {

        textView.setText(text);
    }

    public void setTextColor(int color) {

        textView.setTextColor(color);
    }

    public void setTextSize(float size) {

        textView.setTextSize(size);
    }
}
