/*
 * ImageView that applies the layout params stored by setLP when a view animation ends, before the
 * normal animation-end handling runs.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MovableTabView extends ImageView {

    private FrameLayout.LayoutParams mLP;

    public MovableTabView(Context context) {
        super(context);
    }

    public void setLP(FrameLayout.LayoutParams lp) { mLP = lp; }

    @Override
    protected void onAnimationEnd() {
        setLayoutParams(mLP);
        super.onAnimationEnd();
    }
}
