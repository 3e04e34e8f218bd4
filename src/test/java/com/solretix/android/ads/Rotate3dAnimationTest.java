package com.solretix.android.ads;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Rotate3dAnimationTest.FlatCamera.class)
public class Rotate3dAnimationTest {

	/** Robolectric's Camera does nothing: this one turns about Y as seen from far away (x scaled by cos). */
	@Implements(Camera.class)
	public static class FlatCamera {
		private float degrees;

		@Implementation
		protected void rotateY(float deg) {
			degrees = deg;
		}

		@Implementation
		protected void getMatrix(Matrix matrix) {
			matrix.setScale((float) Math.cos(Math.toRadians(degrees)), 1f);
		}
	}

	@Test
	public void turnsAroundTheScreenCentreBetweenItsAngles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float cx = dm.widthPixels >> 1, cy = dm.heightPixels >> 1;
		// centerX/centerY given as 0: the turn is still about the screen centre
		Rotate3dAnimation animation = new Rotate3dAnimation(0, 180, 0, 0, 0, activity, false);
		animation.initialize(100, 100, dm.widthPixels, dm.heightPixels);

		// A point 10 px right of the centre: in place at 0°, edge-on at 90°, mirrored about the centre at 180°.
		assertArrayEquals(new float[] { cx + 10, cy }, map(animation, 0f, cx + 10, cy), 0.01f);
		assertArrayEquals(new float[] { cx, cy }, map(animation, 0.5f, cx + 10, cy), 0.01f);
		assertArrayEquals(new float[] { cx - 10, cy }, map(animation, 1f, cx + 10, cy), 0.01f);
	}

	private static float[] map(Rotate3dAnimation animation, float time, float x, float y) {
		Transformation t = new Transformation();
		animation.applyTransformation(time, t);
		float[] point = { x, y };
		t.getMatrix().mapPoints(point);
		return point;
	}
}
