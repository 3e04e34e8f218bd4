package unnamed;

import com.telvefen.ddmusic.R;

/**
 * Attribute sets of the custom views, each in the index order its view reads (and in ascending id
 * order, as obtainStyledAttributes needs).
 */
public class AttrIds {

	/** HeaderMenu: bar color, text color, selected text color, separator icon, separator width, background. */
	public static final int[] headerMenuAttrs = { R.attr.barColor, R.attr.menuTextColor, R.attr.menuSelectedTextColor,
			R.attr.separatorIcon, R.attr.separatorWidth, R.attr.menuBackground };

	/** Workspace: default screen. */
	public static final int[] workspaceAttrs = { R.attr.defaultScreen };

	/** LyricView: text color, text size, highlight color, highlight size. */
	public static final int[] lyricViewAttrs = { R.attr.lyricTextColor, R.attr.lyricTextSize, R.attr.highlightColor,
			R.attr.highlightTextSize };

	/** VerticalSeekBar: minimum width, maximum width, height, thumb. */
	public static final int[] verticalSeekBarAttrs = { R.attr.seekMinWidth, R.attr.seekMaxWidth, R.attr.seekHeight,
			R.attr.seekThumb };
}
