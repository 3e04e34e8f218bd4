/*
 * Heading row in a list of IListItem rows: createView inflates the subject layout and keeps its
 * TextView in a ViewHolder tag, and bindView writes the stored text into it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.listitem.IListItem;

/**
 * 列表中的小标题
 */
public class SubjectListItem implements IListItem {

	public String text;

	public SubjectListItem(String text) {
		this.text = text;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parentView) {
		View view = inflater.inflate(R.layout.subject_item, parentView, false);
		ViewHolder holder = new ViewHolder(this);
		holder.textView = (TextView) view.findViewById(R.id.subject_item);
		view.setTag(holder);
		return view;
	}

	@Override
	public Class getHolderClass() {
		return ViewHolder.class;
	}

	@Override
	public void bindView(BaseAdapter adapter, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.textView.setText(text);
		// The row is set not clickable on every bind, not only when the view is first created.
		view.setClickable(false);
	}

}
