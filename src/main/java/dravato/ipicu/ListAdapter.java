package dravato.ipicu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dravato.personalcamera.R;

/**
 * Shows the given list itself, so add() puts the item into the caller's list. A row shows its
 * item's name, and whether the ListView has it checked; a tap on it is reported to the item's
 * mUserInput. The boolean parameters are kept in the callers' form; every caller passes false.
 */
public class ListAdapter extends ArrayAdapter<ListItemInfo> {

	public ListAdapter(Context context, ArrayList<ListItemInfo> items, boolean option) {
		super(context, R.layout.list_item, items);
	}

	public void refresh(boolean option) {
		notifyDataSetChanged();
	}

	/**
	 * Reports the item at the position to its mUserInput, as a tap on its row does.
	 */
	public void selectItem(int position) {
		ListItemInfo lii = getItem(position);
		if (lii.mUserInput != null)
			lii.mUserInput.selectedItem(position, lii);
	}

	// ListView.getCheckedItemIds() is empty unless the ids are stable.
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView row = (TextView)super.getView(position, convertView, parent);
		row.setText(getItem(position).mName);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(position);
			}
		});
		return row;
	}
}
