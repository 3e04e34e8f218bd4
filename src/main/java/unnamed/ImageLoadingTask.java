/*
 * Loads images for views in the background and shows each one on the UI thread only if this task
 * is still the last one registered for that view. A static table maps each view's hashCode to its
 * latest task, so a newer load supersedes an older one. Drawables that lose out, or whose view is
 * gone, are recycled. Images come from a .ddle file cached in the app directory, from a download
 * saved there, or from a download kept only in memory.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.SettingsActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageLoadingTask extends AsyncTask {

	private  ImageCacheEntry[] pendingEntries; 
	/**
	 * Shared fallback drawable. recycleViewImage never recycles it, and getDefaultIcon reloads it
	 * if its bitmap has been recycled.
	 */
	private static Drawable defaultIcon = null;
	/**
	 * Maps a view's hashCode to the task that last registered for that view. Hashtable methods are
	 * synchronized, and several tasks use this table.
	 */
	private static Hashtable loadingTasks = new Hashtable();

	public static Drawable getDefaultIcon(Context context) {
		if(defaultIcon == null) {
			Resources res = context.getResources();
			defaultIcon = res.getDrawable(R.drawable.icon);
			Logger.verbose("ImageLoadingTask", "get dafultIcon: " + defaultIcon);
		} else {
			//如果defaultIcon旧的图片derecycle了,重新再赋值.
			if(((BitmapDrawable)defaultIcon).getBitmap().isRecycled()) {
				Resources res = context.getResources();
				defaultIcon = res.getDrawable(R.drawable.icon);	
			}
		}
		return defaultIcon;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if(bitmap != null) {
			bitmap.recycle();
		}
	}

	public static void recycleDrawable(Drawable drawable) {
		if(drawable != null) {
			((BitmapDrawable)drawable).getBitmap().recycle();
		}
	}

	public static boolean recycleViewImage(View view) {
		boolean needRecycle = false;
		Drawable drawable = null;
		if(view instanceof ImageView) {
			drawable = ((ImageView)view).getDrawable();
		} else if(view instanceof TextView) {
			drawable = ((TextView)view).getBackground();
		}
		if(drawable != null && !drawable.equals(defaultIcon) && drawable instanceof BitmapDrawable) {
			recycleBitmap(((BitmapDrawable)drawable).getBitmap());
			if(view instanceof ImageView) {
				((ImageView)view).setImageBitmap(null);
			} else if(view instanceof TextView) {
				((TextView)view).setBackgroundDrawable(null);
			}
			needRecycle = true;
		}
		return needRecycle;
	}
	
	/**
	 * Drops the view's registration, so a pending result for that view fails the ownership check
	 * in showResults and its drawable is recycled.
	 */
	public static void cancelLoading(View view) {
		loadingTasks.remove(Integer.valueOf(view.hashCode()));
	}

	protected void showResults(ImageCacheEntry[] result) {

		super.onPostExecute(result);

		if(result != null) {
			for (ImageCacheEntry entry : result) {
				View view = (View)entry.viewRef.get();

				if (view != null) {
					synchronized (view) {
						// task is read before the removal below, so the second test still sees
						// this task when it owned the view.
						Object task = loadingTasks.get(entry.viewKey);
						if(task != null && task.equals(this)) {
							loadingTasks.remove(entry.viewKey);
						}
						// 只有最后一次登记到该view的任务才显示图片
						if (task != null && task.equals(this)) {
							recycleViewImage(view);
					
								// A failed or skipped load shows the default icon instead of
								// leaving the view empty.
								if(entry.drawable == null) {
									entry.drawable = defaultIcon;
								}
								if(view instanceof ImageView) {
									((ImageView)view).setImageDrawable(entry.drawable);
								} else if(view instanceof TextView) {
									((TextView)view).setBackgroundDrawable(entry.drawable);
								}
								view.setVisibility(View.VISIBLE);
						} else {
							recycleDrawable(entry.drawable);
						}
					}
				} else {
					recycleDrawable(entry.drawable);
				}
			}
		}

	}

	protected ImageCacheEntry[] loadImages(ImageCacheEntry... params) {
		Logger.info("ImageLoadingTask", "ImageLoadingTask: doInBackground()");
		if (params.length == 0) {
			return null;
		}
		pendingEntries = params; 
		for (ImageCacheEntry entry : params) {
			View view = (View)entry.viewRef.get(); 
			
			if (view == null) {
				continue;
			}
			entry.viewKey = view.hashCode(); //保存在map中作为key值
			try {
				Logger.verbose("ImageLoadingTask", "mList Size:" + loadingTasks.size());
				int time = 0;
				//如果，需要loading的Image超过8个，停止Loading
				while(8 < loadingTasks.size()) {
					Thread.sleep(3000);
					time++;
					if(4 < time) {
						loadingTasks.clear();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			synchronized (view) {
				loadingTasks.put(entry.viewKey, this);
			}

			if (entry.key != null && entry.key.length() > 0) {
				// For a key such as img/cover.jpg, the last path segment cover.jpg becomes
				// cover.ddle. A segment without a dot loads nothing and leaves the drawable unset.
				String fileName = entry.key.substring(entry.key.lastIndexOf("/") + 1, entry.key.length());
				if(fileName.lastIndexOf(".") >= 0) {
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
					fileName = fileName + ".ddle";

					File file = new File(DeviceInfo.getAppDirFile(fileName).getAbsolutePath());
					if(file.exists()) {
						Drawable tempDrawable = null;
						try {
							// An OutOfMemoryError while decoding is caught, which leaves
							// tempDrawable null.
							tempDrawable = Drawable.createFromPath(DeviceInfo.getAppDirFile(fileName).getAbsolutePath());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						SoftReference sr = new SoftReference(tempDrawable);
						entry.drawable = (Drawable)sr.get();
					} else {	
						boolean saveImages = SettingsActivity.isDisplaySave(entry.context);

						// 判断有没有sdcard，同时判断设置中，是否保存图片
						if(!DeviceInfo.isNetworkAvailable(entry.context)) {
							entry.drawable = null;
						} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && saveImages) {
							if(NetworkUtils.downloadFile(entry.key, fileName)) {
								Drawable tempDrawable = null;
								try {
									tempDrawable = Drawable.createFromPath(DeviceInfo.getAppDirFile(fileName).getAbsolutePath());
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
								SoftReference sr = new SoftReference(tempDrawable);
								entry.drawable = (Drawable)sr.get();
							}
						} else {
							Bitmap bMap = NetworkUtils.downloadBitmap(entry.key);
							if(bMap != null) {
								entry.drawable = new BitmapDrawable(bMap);
							}
						}
					}
				}
			}
		}
		return params;
	}	

	@Override
	protected Object doInBackground(Object[] params) {
		// execute(entry) hands over an Object[], so the entries are copied into a typed array.
		return loadImages(java.util.Arrays.copyOf(params, params.length, ImageCacheEntry[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Recycles whatever was loaded so far and removes each entry's registration.
		if (pendingEntries != null) 
		for (ImageCacheEntry entry : pendingEntries) {
			ImageLoadingTask.recycleDrawable(entry.drawable);
			loadingTasks.remove(Integer.valueOf(entry.viewKey));
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((ImageCacheEntry[])result);
	}
	
}
