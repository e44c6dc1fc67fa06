package za.co.cyvivik.kauai.classes;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card about its vertical axis. Half way, the side that showed is hidden and the other
 * one shown. flipForword swaps the two sides, so the next run turns the card back.
 */
public class FlipAnimation extends Animation {

	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private Camera camera;

	public FlipAnimation(View front, View back) {
		this.fromView = front;
		this.toView = back;
		setDuration(600);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void flipForword() {
		View shown = toView;
		toView = fromView;
		fromView = shown;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// 0 to 90 degrees turns the first side away, -90 to 0 brings the second side in.
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
