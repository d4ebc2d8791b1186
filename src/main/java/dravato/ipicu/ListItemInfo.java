package dravato.ipicu;

/**
 * One name of a list: a target (shown as "Theme") or a place (shown as "Album"). Rows whose item
 * has a mUserInput report taps to it.
 */
public class ListItemInfo {
	public enum ListItemType { Target, Place }

	public ListItemType mType;
	public String mName;
	public boolean mSelected;
	UserInput mUserInput;

	public ListItemInfo(ListItemType type, String name) {
		mType = type;
		mName = name;
	}
}
