package unnamed;

import android.widget.TextView;

/**
 * Holds a reused row's text view and its item.
 */
class ViewHolder {
    ViewHolder(SubjectListItem item) {
        this.item = item;
    }

    final SubjectListItem item;
    TextView textView;
}
