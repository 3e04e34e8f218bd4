/*
 * Expandable-list adapter over MusicItem groups, with a list of child MusicItem rows for each
 * group; both kinds of row use the same layout and keep a CategoryViewHolder in the view's tag.
 * Group rows get an icon from a cached file or a background load, plus either a count badge or an
 * expand arrow. Child rows show only a title and size over a blank icon. The groups list and the
 * children list are read by the same group position, so they must stay aligned.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvefen.ddmusic.R;
import com.telvefen.ddmusic.SettingsActivity;

import java.util.ArrayList;

public class MusicExpandableAdapter extends BaseExpandableListAdapter {
	
	private ArrayList children;
	private ArrayList groups;
	private Context context;
	
	public MusicExpandableAdapter(ArrayList children, ArrayList groups,
			Context context) {
		this.children = children;
		this.groups = groups;
		this.context = context;
	}

	/**
	 * The item's name field holds the icon location; a cached or loaded image is used only when
	 * icons are enabled in settings and that location is not blank, and otherwise the default icon
	 * is set.
	 */
	private void loadGroupIcon(MusicItem data, CategoryViewHolder viewHolder) {
		String iconPath = data.getName();
		boolean enableIcon = SettingsActivity.isDisplayIcon(context);
		if (null != iconPath && enableIcon && !"".equals(iconPath.trim())) {
			// Setting the default first keeps a recycled row from showing the previous group's
			// picture while the new one loads.
			viewHolder.iconView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon));
			Logger.debug("IconDebug", "category id = " + data.id
					+ " , item.category_icon_url = " + data.name
					+ " ,item.category_total_icon_url = " + data.album);
			// The cached file is named after the last path segment with its extension swapped:
			// "/covers/rock.png" gives "rock.png", then "rock.ddle", and a name with no dot such
			// as "rock" also becomes "rock.ddle".
			String picName = iconPath.substring(iconPath.lastIndexOf('/') + 1,
					iconPath.length());
			Drawable drawable = Drawable.createFromPath(DeviceInfo.getAppDirFile(
					picName.substring(0, picName.lastIndexOf(".") > -1 ? picName.lastIndexOf(".") : picName.length()) + ".ddle").getAbsolutePath());
			// If that file cannot be read as a Drawable, an ImageLoadingTask fetches the image for
			// this ImageView from the original location.
			if (null != drawable) {
				viewHolder.iconView.setImageDrawable(drawable);
			} else {
				new ImageLoadingTask()
						.execute(new ImageCacheEntry(iconPath,
								viewHolder.iconView, context));
			}

		}else{
			viewHolder.iconView.setImageResource(R.drawable.icon);
		}
	}
	
	/**
	 * The arrow points up for an expanded group and down for a collapsed one.
	 */
	private void setExpandFlag(boolean flag, CategoryViewHolder viewHolder) {
		if (flag) {
			viewHolder.flagView.setBackgroundResource(R.drawable.expandableview_up);
		} else {
			viewHolder.flagView.setBackgroundResource(R.drawable.expandableview_down);
		}
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return ((ArrayList) children.get(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean lastChild, View convertView, ViewGroup parent) {
		MusicItem data = (MusicItem) ((ArrayList) children.get(groupPosition))
				.get(childPosition);
		View view;
		CategoryViewHolder viewHolder;
		if (null == convertView) {
			// Child holders fill in only the title, count and icon views, so flagView and
			// rowLayout stay null for child rows.
			viewHolder = new CategoryViewHolder(this);
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_for_music_item, null);
			viewHolder.titleView = (TextView) view
					.findViewById(R.id.txtTopicName);
			viewHolder.countView = (TextView) view
					.findViewById(R.id.txtTopicChildCount);
			viewHolder.iconView = (ImageView) view
					.findViewById(R.id.imgViewTopicPicture);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (CategoryViewHolder) view.getTag();
		}
		// The icon is cleared on every bind because a recycled view may still hold another item's
		// image.
		viewHolder.iconView.setImageResource(android.R.color.transparent);
		viewHolder.titleView.setText(data.getPath());
		viewHolder.countView.setText(String.valueOf(data.getSize()));
		return view;
	}

	public int getChildrenCount(int groupPosition) {
		return ((ArrayList) children.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		Logger.debug("MusicExpandableAdapter", "getGroup === "+groupPosition);
		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		Logger.debug("MusicExpandableAdapter", "getGroupId ==== "+groupPosition);
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MusicItem data = (MusicItem) groups.get(groupPosition);
		View view;
		CategoryViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new CategoryViewHolder(this);
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_for_music_item, null);
			viewHolder.titleView = (TextView) view.findViewById(
					R.id.txtTopicName);
			viewHolder.iconView = (ImageView) view
					.findViewById(R.id.imgViewTopicPicture);
			viewHolder.flagView = (ImageView) view.findViewById(R.id.group_flag);
			viewHolder.rowLayout = (LinearLayout)view.findViewById(R.id.group_view_bg);
			viewHolder.countView = (TextView) view
					.findViewById(R.id.txtTopicChildCount);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (CategoryViewHolder) view.getTag();
		}

		loadGroupIcon(data, viewHolder);
		viewHolder.titleView.setText(data.getPath());
		// Groups with index 126 show their size and the app_count badge in the flag view, except
		// ids "659", "660" and "661", which get the expand arrow and an empty count; groups with
		// any other index get only the arrow.
		if (((MusicItem) groups.get(groupPosition)).index == 126) {
			if (!((MusicItem) groups.get(groupPosition)).id.equals("659") && !((MusicItem) groups.get(groupPosition)).id.equals("660")
					&& !((MusicItem) groups.get(groupPosition)).id.equals("661") )
			{
				viewHolder.countView.setText(String.valueOf(data.getSize()));
				viewHolder.flagView.setBackgroundResource(R.drawable.app_count);
			} else {
				setExpandFlag(isExpanded, viewHolder);
				viewHolder.countView.setText("");
			}
		}else{
			setExpandFlag(isExpanded, viewHolder);
		}
		return view;
	}

	/**
	 * Group and child ids are only positions in the current lists, so they are reported as
	 * unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
