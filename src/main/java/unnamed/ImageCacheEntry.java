package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * One image to load for ImageLoadingTask: the url (key), the view that shows it, held weakly, and
 * the loaded drawable. viewKey is the view's hash code, the key of the task table.
 */
public class ImageCacheEntry {

	public String key;
	public WeakReference viewRef;
	public Context context;
	public int viewKey;
	public Drawable drawable;

	public ImageCacheEntry(String key, View view, Context context) {
		this.key = key;
		this.viewRef = new WeakReference(view);
		this.context = context;
	}
}
