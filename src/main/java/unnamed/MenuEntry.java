package unnamed;

/**
 * One entry of the popup menu: the id PopupMenuClickListener switches on, its icon and its label.
 */
public class MenuEntry {

	public int id;
	public int iconRes;
	public int text;

	public MenuEntry(int id, int iconRes, int textRes) {
		this.id = id;
		this.iconRes = iconRes;
		this.text = textRes;
	}
}
