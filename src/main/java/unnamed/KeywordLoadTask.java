/*
 * Background task that fetches search keywords from the server and shows them as buttons.
 * doInBackground sends params[0] through sendAndReceive and posts an error message to the main
 * handler when the reply is an error. Otherwise it parses the tag list, saves it, merges it with
 * the search history and returns the activity's keyword list. onPostExecute swaps the search bar
 * and progress bar for the keyword area only when that list is non-null. Both steps work through
 * static accessors on the activity, so the keywords and the history are state shared with it.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;

import java.util.List;

public class KeywordLoadTask extends AsyncTask
{
	final MusicPlayerActivity activity;

	public KeywordLoadTask (MusicPlayerActivity activity)
	{
		super ();
		this.activity = activity;
	}

	protected List loadKeywords (String... params)
	{
		// Null params give null. An empty array throws inside the try, so the keywords the
		// activity already holds are returned, if there are any.
		if (params != null)
		{
			try
			{
				String result = NetworkUtils.sendAndReceive (params[0]);
				// An error reply is turned into message text by DeviceInfo and sent under
				// error_info. Returning null leaves the keyword UI unchanged.
				if (JsonUtils.getTransId (result).equals ("error_ack"))
				{
					SerializableText errorCode = JsonUtils.parseError (result);
					String errorMessage = DeviceInfo.getErrorMessage (activity,
							errorCode.value);
					Message message = new Message ();
					message.what = MusicPlayerActivity
							.getErrorWhat ();
					Bundle bundle = new Bundle ();
					bundle.putString ("error_info", errorMessage);
					message.setData (bundle);
					this.activity.mainHandler.sendMessage (message);
					return null;
				}
				MusicPlayerActivity.setSearchKeywords (activity,  (JsonUtils.parseTagList (result)));
				StoreDatabase db;
				db = new StoreDatabase (activity);
				// The returned handle is not kept; saving and closing both go through db itself.
				db.getWritableDb ();
				db.saveSearchTags (MusicPlayerActivity.getSearchKeywords (activity), "6");
				db.close ();

				// While active is set, the fetched keywords are appended to the search history.
				// Clearing the flag limits this to the first successful load.
				if (activity.active
						&& MusicPlayerActivity.getSearchKeywords (activity) != null)
				{
					int kCount = MusicPlayerActivity.getSearchKeywords (activity)
							.size ();
					for (int k = 0; k < kCount; k++)
					{
						MusicPlayerActivity.getSearchHistory (activity).add (MusicPlayerActivity
								.getSearchKeywords (activity).get (k));
					}
					activity.active = false;
				}
				// Fewer than 10 keywords are padded up to 10 from the start of the history; for
				// example, 7 keywords take history entries 0 to 2. An empty, non-null list also
				// takes this branch, so the else branch only replaces a null list. If the history
				// is too short, get throws, and the catch returns whatever was added so far.
				int kCount;
				// 避免空指针异常
				if (MusicPlayerActivity.getSearchKeywords (activity) != null
						&& MusicPlayerActivity.getSearchKeywords (activity).size () < 10)
				{
					MusicPlayerActivity.setSearchMorePage (activity, 1);

					kCount = 10
							- MusicPlayerActivity.getSearchKeywords (activity)
									.size ();
					for (int k = 0; k < kCount; k++)
					{
						MusicPlayerActivity.getSearchKeywords (activity)
								.add (MusicPlayerActivity.getSearchHistory (activity).get (k));
					}
				}
				else
				{
					if (MusicPlayerActivity.getSearchKeywords (activity) == null
							|| MusicPlayerActivity.getSearchKeywords (activity).size () == 0)
					{
						// The history list object itself becomes the keyword list.
						MusicPlayerActivity.setSearchKeywords (activity, MusicPlayerActivity
								.getSearchHistory (activity));
						MusicPlayerActivity.setSearchMorePage (activity, 1);
					}
				}
				return MusicPlayerActivity.getSearchKeywords (activity);
			}
			catch (Exception e)
			{
				// On any failure the activity's current keyword list is returned when it is
				// non-empty, so earlier or partly padded keywords still show; otherwise the method
				// falls through to null.
				e.printStackTrace ();
				if (MusicPlayerActivity.getSearchKeywords (activity) != null
						&& MusicPlayerActivity.getSearchKeywords (activity).size () > 0)
				{
					return MusicPlayerActivity.getSearchKeywords (activity);
				}
			}
		}
		return null;
	}

	protected void showKeywords (List keywords)
	{
		if (keywords != null)
		{
			MusicPlayerActivity.setSearchVisibilityFor (activity, "gone");
			MusicPlayerActivity.getSearchBarLayout (activity).setVisibility (View.GONE);
			MusicPlayerActivity.getProgressBar (activity).setVisibility (View.GONE);
			MusicPlayerActivity.getAbsLayout (activity).setVisibility (View.VISIBLE);
			MusicPlayerActivity.getAsbScroll (activity).setVisibility (View.VISIBLE);
			activity.updateKeywordButtons (keywords);
			MusicPlayerActivity.showSearchAnimationsFor (activity);
		}
	}

	protected Object doInBackground (Object[] params)
	{
		return this.loadKeywords ((String[]) params);
	}

	protected void onPostExecute (Object result)
	{
		this.showKeywords ((List) result);
	}
}
