package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class MarginAnimation extends Animation {
	
	int startMargin;
	int distance;
	int direction;// 0 is defined for scrolling up and 1 is for scrolling down.
	View view;
	
	public MarginAnimation(View view, int startMargin, int distance, int direction) {
		this.startMargin = startMargin;
		this.distance = distance;
		this.direction = direction;
		this.view = view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		if (direction == 0)
			params.topMargin = startMargin - (int) (distance * interpolatedTime);
		else
			params.topMargin = startMargin + (int) (distance * interpolatedTime);
		view.setLayoutParams(params);
		view.requestLayout();
	}
}
