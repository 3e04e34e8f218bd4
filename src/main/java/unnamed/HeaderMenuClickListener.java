/*
 * Maps taps on header-menu positions to workspace tabs and to the menu popup. Positions 0 to 2
 * switch to that tab. Before tab 1 is shown, the playlist detail may be opened first. Position 3
 * builds the menu page on first use and then toggles the popup. Every path ends with
 * refreshPlayStateFor, called either inside the menu-closing branch or at the end of the method.
 */
package unnamed;

import android.view.View;

import com.telvefen.ddmusic.MusicPlayerActivity;
import com.telvefen.ddmusic.customerview.HeaderMenu;

/**
 * ################页头菜单栏点击事件#############
 */
public class HeaderMenuClickListener implements HeaderMenu.OnItemClickListener
{
	final MusicPlayerActivity activity;

	public HeaderMenuClickListener (MusicPlayerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick (View view, int position)
	{

		switch (position)
		{

			case 0:
			{
				MusicPlayerActivity.setCurrentTab (activity, 0);
				break;
			}

			case 1:
			{
				// The playlist detail is loaded only when the play service exists and neither the
				// panel nor the song list exists yet; otherwise tab 1 is shown as it is.
				if (MusicPlayerActivity.getPlayListPanel (activity) == null
						&& MusicPlayerActivity.getPlayService (activity) != null
						&& MusicPlayerActivity.getPlayListSongs (activity) == null)
				{
					MusicPlayerActivity.openPlayListDetail (activity,
							MusicPlayerActivity.getPlayListId (activity),
							false);
				}
				MusicPlayerActivity.setCurrentTab (activity, 1);
				break;
			}

			case 2:
			{
				MusicPlayerActivity.setCurrentTab (activity, 2);
				break;
			}

			// 菜单
			case 3:
			{
				// The menu page is created lazily, on the first tap of position 3.
				if (MusicPlayerActivity.getMenuPanel (activity) == null)
				{
					MusicPlayerActivity.openPageFor (activity, 3);
				}
				if (activity.isMenuPopupShowing ())
				{
					activity.hideMenu ();
					// Closing the menu reselects the header entry of the screen the workspace
					// shows, so the highlight moves off the menu entry. A screen outside 0 to 2
					// keeps the current selection. Each branch refreshes and returns early,
					// skipping the refresh at the end.
					switch (MusicPlayerActivity.getWorkspace (activity)
							.getCurrentScreen ())
					{
						case 0:
						{
							MusicPlayerActivity.getHeaderMenu (activity)
									.setSelectedPosition (0);
							MusicPlayerActivity.refreshPlayStateFor (activity);
							return;
						}
						case 1:
						{
							MusicPlayerActivity.getHeaderMenu (activity)
									.setSelectedPosition (1);
							MusicPlayerActivity.refreshPlayStateFor (activity);
							return;
						}
						case 2:
						{
							MusicPlayerActivity.getHeaderMenu (activity)
									.setSelectedPosition (2);
							MusicPlayerActivity.refreshPlayStateFor (activity);
							return;
						}
						default:
						{
							MusicPlayerActivity.refreshPlayStateFor (activity);
							return;
						}
					}
				}
				else
				{
					activity.showMenu ();
				}
				break;
			}
			// Any other position only refreshes the play state.
			default:
		}
		MusicPlayerActivity.refreshPlayStateFor (activity);
	}
}
