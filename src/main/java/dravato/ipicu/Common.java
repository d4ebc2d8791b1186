package dravato.ipicu;

import android.content.SharedPreferences;

import java.util.ArrayList;

class Common {

	/**
	 * Fills both lists from the comma-joined names that OptionsView stores, e.g. "someone,cat,dog"
	 * for targets and "here,park" for places. With nothing stored, they hold "someone" and "here".
	 */
	static void loadTargetsPlaces(SharedPreferences settings, ArrayList<ListItemInfo> targets,
			ArrayList<ListItemInfo> places) {
		for (String name : settings.getString("targets", "someone").split(","))
			targets.add(new ListItemInfo(ListItemInfo.ListItemType.Target, name));
		for (String name : settings.getString("places", "here").split(","))
			places.add(new ListItemInfo(ListItemInfo.ListItemType.Place, name));
	}
}
