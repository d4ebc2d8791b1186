/*
 * Callback through which list items report a tapped position to their screen.
 */
package dravato.ipicu;

interface UserInput {
	public void selectedItem(int selected, ListItemInfo lii);
}
