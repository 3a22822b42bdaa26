/*
 * Builds a tip dialog in steps. Each setter records content, colours, the anchor view, gravity,
 * margins or animators and returns the builder, so calls can be chained. show() then opens a
 * full-screen translucent Dialog whose root FrameLayout holds the box. Placement waits for the
 * first global layout, when the box and the root have sizes, and place() turns the anchor's screen
 * position into the box's margins. A tap on the root outside the box, or a released back key,
 * calls dismiss(), which plays the dismiss animators together before closing and ignores any later
 * calls.
 */
package com.syvoto.treadmill.ui.element;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder for a tip shown next to a view: a full-screen Dialog whose outside area has its own
 * colour, and a coloured box holding the given layout, placed above (GRAVITY_TOP) or below
 * (GRAVITY_BOTTOM) the attached view. Show and dismiss can be animated by translation (direction
 * 0 = x, 1 = y) and alpha, with the values as keyframes.
 */
public class EasyDialog {
	public static final int GRAVITY_TOP = 0;
	public static final int GRAVITY_BOTTOM = 1;
	public static final int DIRECTION_X = 0;
	public static final int DIRECTION_Y = 1;

	private final Context context;
	private final Dialog dialog;
	private final FrameLayout root;
	private final LinearLayout box;
	private View attachedView;
	/**
	 * Any value other than GRAVITY_TOP puts the box below the anchor.
	 */
	private int gravity = GRAVITY_BOTTOM;
	private boolean touchOutsideDismiss = true;
	/**
	 * When true, the box spans the root less the side margins and is placed only vertically. When
	 * false, it wraps its content and is also centred horizontally on the anchor.
	 */
	private boolean matchParent = true;
	private int marginLeft = 0;
	private int marginRight = 0;
	private final List<Animator> showAnimators = new ArrayList<Animator>();
	private final List<Animator> dismissAnimators = new ArrayList<Animator>();
	/**
	 * Stops a second dismiss from starting while the dismiss animation runs.
	 */
	private boolean dismissing = false;

	public EasyDialog(Context context) {
		this.context = context;
		// The full-screen translucent theme lets the root cover the whole screen, so every tap
		// outside the box reaches the root's click listener.
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		root = new FrameLayout(context);
		root.setBackgroundColor(Color.TRANSPARENT);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchOutsideDismiss) {
					dismiss();
				}
			}
		});
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		// Clicks on the box itself do not count as outside.
		box.setClickable(true);
		root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		dialog.setContentView(root);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP closes once per press. Returning true keeps the
				// Dialog's own back handling from closing it without the dismiss animation.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	public EasyDialog setLayoutResourceId(int layoutResourceId) {
		box.removeAllViews();
		// Old content is removed first, so a second call replaces the layout instead of adding to
		// it.
		LayoutInflater.from(context).inflate(layoutResourceId, box, true);
		return this;
	}

	public EasyDialog setBackgroundColor(int color) {
		box.setBackgroundColor(color);
		return this;
	}

	public EasyDialog setLocationByAttachedView(View view) {
		this.attachedView = view;
		return this;
	}

	public EasyDialog setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public EasyDialog setTouchOutsideDismiss(boolean touchOutsideDismiss) {
		this.touchOutsideDismiss = touchOutsideDismiss;
		return this;
	}

	public EasyDialog setMatchParent(boolean matchParent) {
		this.matchParent = matchParent;
		return this;
	}

	public EasyDialog setMarginLeftAndRight(int left, int right) {
		this.marginLeft = left;
		this.marginRight = right;
		return this;
	}

	public EasyDialog setOutsideColor(int color) {
		root.setBackgroundColor(color);
		return this;
	}

	/**
	 * Each call adds one more animator, and all of them play together. For example, direction 1,
	 * 300 ms and values 800, -50, 0 start the box 800 px below its place, overshoot 50 px above
	 * it, then settle.
	 */
	public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
		showAnimators.add(translation(direction, duration, values));
		return this;
	}

	public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
		dismissAnimators.add(translation(direction, duration, values));
		return this;
	}

	public EasyDialog setAnimationAlphaShow(int duration, float... values) {
		// Values are alpha keyframes; for example, 0 and 1 fade the box in.
		showAnimators.add(ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration));
		return this;
	}

	public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
		dismissAnimators.add(ObjectAnimator.ofFloat(box, "alpha", values).setDuration(duration));
		return this;
	}

	/**
	 * Sets the text of a TextView in the layout, so the layout must be set first.
	 */
	public EasyDialog setText(String text, int viewId) {
		((TextView) box.findViewById(viewId)).setText(text);
		return this;
	}

	public EasyDialog show() {
		// These are FrameLayout.LayoutParams because the constructor added the box with them.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
		lp.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.leftMargin = marginLeft;
		lp.rightMargin = marginRight;
		box.setLayoutParams(lp);
		// Hidden until placed, so the first frame does not show it in the corner.
		box.setVisibility(View.INVISIBLE);
		box.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first, so later layouts, including the one that place()'s
				// setLayoutParams causes, do not place the box again.
				box.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				place();
				box.setVisibility(View.VISIBLE);
				if (!showAnimators.isEmpty()) {
					AnimatorSet set = new AnimatorSet();
					set.playTogether(showAnimators);
					// Show animators start only after placement, so translation values are offsets
					// from the placed position.
					set.start();
				}
			}
		});
		dialog.show();
		return this;
	}

	/**
	 * Puts the box above or below the attached view, centred on it and kept inside the margins.
	 */
	private void place() {
		if (attachedView == null) {
			return;
		}
		int[] anchor = new int[2];
		int[] origin = new int[2];
		attachedView.getLocationOnScreen(anchor);
		// Subtracting the root's screen origin turns the anchor's position into root coordinates.
		root.getLocationOnScreen(origin);
		int ax = anchor[0] - origin[0];
		int ay = anchor[1] - origin[1];
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
		if (!matchParent) {
			// For example, anchor x 100 and width 200 with a box 120 wide gives x = 100 + 100 - 60
			// = 140. With root width 480 and marginRight 10, maxX is 350, so leftMargin is 140. If
			// the box is too wide for the room, maxX falls below marginLeft and marginLeft wins.
			int x = ax + attachedView.getWidth() / 2 - box.getWidth() / 2;
			int maxX = root.getWidth() - marginRight - box.getWidth();
			lp.leftMargin = Math.max(marginLeft, Math.min(x, maxX));
		}
		// Above puts the box's bottom at the anchor's top; below puts its top at the anchor's
		// bottom. For example, an anchor top of 30 with a box 80 high gives -50, which the clamp
		// raises to 0, so the box then covers part of the anchor.
		int y = gravity == GRAVITY_TOP ? ay - box.getHeight() : ay + attachedView.getHeight();
		lp.topMargin = Math.max(0, Math.min(y, root.getHeight() - box.getHeight()));
		box.setLayoutParams(lp);
	}

	private void dismiss() {
		if (dismissing) {
			return;
		}
		dismissing = true;
		// With no dismiss animators the dialog closes at once.
		if (dismissAnimators.isEmpty()) {
			dialog.dismiss();
			return;
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(dismissAnimators);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The dialog closes only after every dismiss animator has ended.
				dialog.dismiss();
			}
		});
		set.start();
	}

	private Animator translation(int direction, int duration, float... values) {
		// Any direction other than DIRECTION_Y animates along x.
		String property = direction == DIRECTION_Y ? "translationY" : "translationX";
		return ObjectAnimator.ofFloat(box, property, values).setDuration(duration);
	}
}
