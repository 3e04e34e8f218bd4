package unnamed;

import android.widget.TextView;

/**
 * Holds a reused row's text view and its adapter.
 */
class ViewHolder {
    ViewHolder(SubjectListItem adapter) {
        this.adapter = adapter;
    }

    final SubjectListItem adapter;
    TextView textView;
}
