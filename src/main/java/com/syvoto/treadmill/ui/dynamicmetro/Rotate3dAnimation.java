package com.syvoto.treadmill.ui.dynamicmetro;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), from fromDegrees to toDegrees.
 * With an owner, it keeps the owner's running flag up while it runs and, unless it was cancelled,
 * tells the end listener when it finishes.
 */
public class Rotate3dAnimation extends Animation {

	public interface Rotate3dAnimationEnd {
		void animationEnd(MetroLayoutChildView metroLayoutChildView);
	}

	private final MetroLayoutChildView owner;
	private final Rotate3dAnimationEnd end;
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	public Rotate3dAnimation(MetroLayoutChildView owner, Rotate3dAnimationEnd end, float fromDegrees,
			float toDegrees, float centerX, float centerY) {
		this.owner = owner;
		this.end = end;
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		if (owner != null) {
			setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					Rotate3dAnimation.this.owner.setAnimationCancel(false);
					Rotate3dAnimation.this.owner.setAnimationRunning(true);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					MetroLayoutChildView view = Rotate3dAnimation.this.owner;
					view.setAnimationRunning(false);
					if (!view.isAnimationCancel() && Rotate3dAnimation.this.end != null) {
						Rotate3dAnimation.this.end.animationEnd(view);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}

	@Override
	public void cancel() {
		// Marked before the superclass reports the end, so a cancelled flip reports no click.
		if (owner != null) {
			owner.setAnimationCancel(true);
		}
		super.cancel();
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
