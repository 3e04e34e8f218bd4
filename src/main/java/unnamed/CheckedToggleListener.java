/*
 * Click listener that keeps two checked text views mutually exclusive: clicking either one checks
 * it and unchecks the other, and clicks from any other view change nothing.
 */
package unnamed;

import android.view.View;
import android.widget.CheckedTextView;

import com.telvefen.ddmusic.BaseActivity;

public class CheckedToggleListener implements View.OnClickListener {
	
	public CheckedToggleListener(BaseActivity activity, CheckedTextView firstOption,
			CheckedTextView secondOption) {
		
		this.activity = activity;
		this.firstOption = firstOption;
		this.secondOption = secondOption;
	}

	@Override
	public void onClick(View v) {
		// Comparison is by identity, so only the exact two views passed to the constructor are
		// matched.
		if (v == firstOption) {
			firstOption.setChecked(true);
			secondOption.setChecked(false);
		} else if (v == secondOption) {
			firstOption.setChecked(false);
			secondOption.setChecked(true);
		}
	}

	final CheckedTextView firstOption;
	final CheckedTextView secondOption;
	final BaseActivity activity;
}
