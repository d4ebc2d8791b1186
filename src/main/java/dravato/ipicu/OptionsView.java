/*
 * Edits two name lists kept in the IPICU_SETTINGS preferences, targets (shown as themes) and
 * places (shown as albums), through one ListView that shows one list's adapter at a time. onCreate
 * loads both lists, hides the built-in "someone" and "here" entries and builds an adapter for
 * each. onResume reads the stored mode, switches to that list and restores the checked rows. mMode
 * decides which list add and delete work on, and each change is written back at once. Item taps
 * come back through UserInput.selectedItem, which toggles the row's check and stores the checked
 * positions.
 */
package dravato.ipicu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import dravato.personalcamera.R;

public class OptionsView extends Activity implements UserInput {

    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private AdView adView;

    TextView mAddLabel;
    EditText mAddValue;
	ListView mItemsListCtrl;
	ImageButton mAddBt;
	Button mDeleteBt;
	
	/**
	 * Editable target names without the built-in "someone" entry, which saveTargets writes back in
	 * front of them.
	 */
	private ArrayList<ListItemInfo> mTargetsList = new ArrayList<ListItemInfo>();	
	private ArrayList<ListItemInfo> mPlacesList = new ArrayList<ListItemInfo>();
	/**
	 * Either "target" or "place"; any value other than "target" (ignoring case) is handled as the
	 * place list.
	 */
	String mMode;
	private ListAdapter mTargetsAdapter;
	private ListAdapter mPlacesAdapter;
	private SharedPreferences mSettings;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_view);
		
		mAddLabel = findViewById(R.id.addLabel);
		mAddValue = findViewById(R.id.addValue);
		findViewById(R.id.backBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.targetBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTargetMode();
			}
		});
		findViewById(R.id.placeBt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlaceMode();
		}});
		
		mAddBt = findViewById(R.id.addBt);
		mAddBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAction();
			}});
		// Enter, on key down only, adds the typed name, or just hides the keyboard when the field
		// is empty so no blank name is added; returning true consumes that event.
		mAddValue.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                		(keyCode == KeyEvent.KEYCODE_ENTER)) {
            		if (mAddValue.getText().toString().length() > 0)
            			addAction();
            		else
            			closeKeyboard();
            		return true;
                }
                return false;
            }
		});
		
		mAddValue.addTextChangedListener(new TextWatcher() {
	        public void  afterTextChanged  (Editable s) {
	        }
	        public void  beforeTextChanged  (CharSequence s, int start, int count, int after) {
	        }
	        public void  onTextChanged  (CharSequence s, int start, int before, int count) {
	        	// Keeps the Add button enabled only while the field has text, so a click cannot
	        	// add an empty name.
	        	mAddBt.setEnabled(mAddValue.getText().toString().length() > 0);
	        }
		});
		
		// Delete button
		mDeleteBt = findViewById(R.id.deleteBt);
		mDeleteBt.setEnabled(false);
		mDeleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked only a notice is shown; otherwise deletion waits for OK in
				// the confirmation dialog.
				if (mItemsListCtrl.getCheckedItemIds().length == 0) {
					AlertDialog dialog = new AlertDialog.Builder(OptionsView.this).create();
					dialog.setTitle("Delete...");
					dialog.setMessage(String.format("No %s seletced", mMode.equalsIgnoreCase("target") ? "targets" : "places"));
					dialog.setButton(
			        		DialogInterface.BUTTON_POSITIVE, "OK", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					dialog.show();						
				} else { 
					AlertDialog dialog = new AlertDialog.Builder(OptionsView.this).create();
					dialog.setTitle("Delete...");
					dialog.setMessage(String.format("Delete selected %s?\n(Only names will be deleted)", mMode.equalsIgnoreCase("target") ? "targets" : "places"));
					dialog.setButton(
			        		DialogInterface.BUTTON_POSITIVE, "OK", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									deleteAction();
									// deleteAction clears the checks, so the button goes back to
									// disabled.
									mDeleteBt.setEnabled(false);
								}
							});
					dialog.setButton(
			        		DialogInterface.BUTTON_NEGATIVE, "Cancel", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					dialog.show();						
				}
			}});

		// List controls
		mSettings = getSharedPreferences("IPICU_SETTINGS", MODE_PRIVATE);
		Common.loadTargetsPlaces(mSettings, mTargetsList, mPlacesList);
		
		ListItemInfo someoneTargetItem = null;
		// Every entry except the built-in one gets this activity as its callback; the built-in one
		// is only remembered here and removed after the loop, since removing from a list while
		// iterating it can throw ConcurrentModificationException.
		for (ListItemInfo lii : mTargetsList) {
			if (lii.mName.equalsIgnoreCase("someone")) {
				someoneTargetItem = lii;
			} else {
				lii.mUserInput = this;
			}
		}
		if (someoneTargetItem != null)
			mTargetsList.remove(someoneTargetItem);
		
		ListItemInfo herePlaceItem = null;
		for (ListItemInfo lii : mPlacesList) {
			if (lii.mName.equalsIgnoreCase("here")) {
				herePlaceItem = lii;
			} else {
				lii.mUserInput = this;
			}
		}
		if (herePlaceItem != null)
			mPlacesList.remove(herePlaceItem);

		// One adapter per list; the ListView itself is looked up and given one of these in
		// onResume.
		mTargetsAdapter = new ListAdapter(this, mTargetsList, false);
		mPlacesAdapter = new ListAdapter(this, mPlacesList, false);

	    // The banner is built in code and added to the layout; onPause, onResume and onDestroy
	    // pass the lifecycle on to it.
	    adView = new AdView(this);
	    adView.setAdSize(AdSize.SMART_BANNER); 

	    adView.setAdUnitId(AD_UNIT_ID);

	    RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
	    relativeLayout.addView(adView);

	    AdRequest adRequest = new AdRequest.Builder().build();

	    adView.loadAd(adRequest);
	
	}

	/**
	 * Toggles the check on the tapped position, so an unchecked row 3 becomes checked, then
	 * enables Delete only if any row is checked and stores the positions, which does nothing while
	 * onResume is restoring.
	 */
	@Override
	public void selectedItem(int selected, ListItemInfo lii) {
		mItemsListCtrl.setItemChecked(selected, !mItemsListCtrl.isItemChecked(selected));
		mDeleteBt.setEnabled(mItemsListCtrl.getCheckedItemIds().length > 0);
		saveSelected();
	}

	
	/**
	 * Removes the checked names from the list that mMode names and saves that list; the checked
	 * positions index the list shown now.
	 */
	protected void deleteAction() {
		SparseBooleanArray checkedItems = mItemsListCtrl.getCheckedItemPositions();
		if (mMode.equalsIgnoreCase("target")) {
			// Items are gathered first and removed afterwards so removals do not shift the
			// positions still being tested: with [a, b, c] and rows 1 and 2 checked, b and c are
			// gathered, leaving [a].
			ArrayList<ListItemInfo> removeItems = new ArrayList<ListItemInfo>();
			int count = mTargetsList.size();
			for (int i = 0; i < count; i++) {
				if (checkedItems.get(i))
					removeItems.add(mTargetsList.get(i));
			}
			for (ListItemInfo lii : removeItems)
				mTargetsList.remove(lii);
			mTargetsAdapter.refresh(false);
			saveTargets();
		} else {
			ArrayList<ListItemInfo> removeItems = new ArrayList<ListItemInfo>();
			int count = mPlacesList.size();
			for (int i = 0; i < count; i++) {
				if (checkedItems.get(i))
					removeItems.add(mPlacesList.get(i));
			}
			for (ListItemInfo lii : removeItems)
				mPlacesList.remove(lii);
			mPlacesAdapter.refresh(false);
			savePlaces();
		}
		
		// After a delete, the old checked positions no longer match the shorter list, so they
		// are cleared before the selection is stored.
		mItemsListCtrl.clearChoices();
		saveSelected();
	}

	/**
	 * Adds the typed name to the list mMode names unless it matches an entry or the built-in name,
	 * in which case a dialog reports it.
	 */
	protected void addAction() {
		// Names are lowercased with Locale.ENGLISH so the stored text does not depend on the
		// device locale. The duplicate check below also ignores case, and finds "someone" and
		// "here", which are stored but kept out of the lists. A comma, which parts the stored
		// names, becomes a space.
		String label = mAddValue.getText().toString().toLowerCase(Locale.ENGLISH).replace(',', ' ');
		// The field is cleared before the check, so a duplicate name is discarded as well.
		mAddValue.setText("");
		if (mMode.equalsIgnoreCase("target")) {
			// The built-in name counts as taken although it is not in the list, so "SOMEONE" is
			// refused too.
			boolean found = label.equalsIgnoreCase("someone");
			for (ListItemInfo tli : mTargetsList) {
				if (tli.mName.equalsIgnoreCase(label)) {
					found = true;
					break;
				}
			}
			if (!found) {
				ListItemInfo lii = new ListItemInfo(ListItemInfo.ListItemType.Target, label);
				lii.mUserInput = this; 
				mTargetsAdapter.add(lii);
				closeKeyboard();
				// The stored list is rewritten after each add.
				saveTargets();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle("Add Target");
				dialog.setMessage("Target name already exists");
				dialog.setButton(
		        		DialogInterface.BUTTON_POSITIVE, "OK", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				dialog.show();						
			}
		} else {
			// Same check as for targets, with "here" as the built-in place.
			boolean found = label.equalsIgnoreCase("here");
			for (ListItemInfo tli : mPlacesList) {
				if (tli.mName.equalsIgnoreCase(label)) {
					found = true;
					break;
				}
			}
			if (!found) {
				ListItemInfo lii = new ListItemInfo(ListItemInfo.ListItemType.Place, label);
				lii.mUserInput = this; 
				mPlacesAdapter.add(lii);
				closeKeyboard();
				savePlaces();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle("Add Place");
				dialog.setMessage("Place name already exists");
				dialog.setButton(
		        		DialogInterface.BUTTON_POSITIVE, "OK", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				dialog.show();						
			}
		}
	}

	/**
	 * Writes the targets as one comma-separated string with "someone" first, then drops the final
	 * comma: [cat, dog] gives "someone,cat,dog" and an empty list gives "someone".
	 */
	private void saveTargets() {
		String targets = "someone,";
		for (ListItemInfo lii : mTargetsList) {
			targets += lii.mName + ",";
		}
		if (targets.length() > 0)
			targets = targets.substring(0, targets.length() - 1);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("targets", targets);
		editor.commit();
	}

	private void savePlaces() {
		// Same format as saveTargets with "here" first; an empty list stores just "here".
		String places = "here,";
		for (ListItemInfo lii : mPlacesList) {
			places += lii.mName + ",";
		}
		if (places.length() > 0)
			places = places.substring(0, places.length() - 1);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("places", places);
		editor.commit();
	}

	/**
	 * While this is true, saveSelected writes nothing. This keeps onResume's mode setter and
	 * restore from rewriting the stored selection before and while it is loaded.
	 */
	private boolean mResuming;
	
	/**
	 * Stores the checked positions of the list shown now as comma-separated indexes: rows 0 and 2
	 * checked give "0,2", none gives an empty string.
	 */
	private void saveSelected() {
		if (mResuming)
			return;
		
		SparseBooleanArray checkedItems = mItemsListCtrl.getCheckedItemPositions();
		int count = mItemsListCtrl.getAdapter().getCount();
		String s = "";
		for (int i = 0; i < count; i++)
			if (checkedItems.get(i))
				s += Integer.toString(i) + ",";
		if (s.length() > 0)
			s = s.substring(0, s.length() - 1);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("options_selected", s);
		editor.commit();
	}

	private void loadSelected(SharedPreferences settings) {
		// An empty value splits into one empty string, whose parse fails and is skipped by the
		// catch, so no row is checked; any other entry that does not parse is skipped the same
		// way.
		String s = settings.getString("options_selected", "");
		String[] items = s.split(",");
		// Old checks are cleared first so only the stored positions are applied.
		mItemsListCtrl.clearChoices();
		ListAdapter adapter = (ListAdapter)mItemsListCtrl.getAdapter();
		for (String item : items) {
			try {
				adapter.selectItem(Integer.parseInt(item));
			} catch (Exception e) {
			}
		}
	}
			
	protected void closeKeyboard() {
		try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // swallowed and nothing is hidden.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}

	/**
	 * The mode is persisted so onResume reopens the same list. Checks and input are reset, and the
	 * cleared checks stored, because positions from the other list do not apply here.
	 */
	protected void setPlaceMode() {
		// Resets each place item's mSelected flag as well as the ListView's checks below.
		for (ListItemInfo lii : mPlacesList)
			lii.mSelected = false;

		mMode = "place";
		mItemsListCtrl.setAdapter(mPlacesAdapter);

		mAddLabel.setText("Album:");
		mAddValue.setHint("Enter new album");
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("options_mode", mMode);
		editor.commit();
		mItemsListCtrl.clearChoices();
		// Stores the now empty selection, except during onResume, where mResuming blocks the
		// write.
		saveSelected();
		mDeleteBt.setEnabled(false);
		mAddValue.setText("");
		mAddBt.setEnabled(false);
	}

	protected void setTargetMode() {
		// Mirrors setPlaceMode for the target list and its theme labels.
		for (ListItemInfo lii : mTargetsList)
			lii.mSelected = false;
		mMode = "target";
		mItemsListCtrl.setAdapter(mTargetsAdapter);
		
		mAddLabel.setText("Theme:");
		mAddValue.setHint("Enter new theme");
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("options_mode", mMode);
		editor.commit();
		mItemsListCtrl.clearChoices();
		saveSelected();
		mDeleteBt.setEnabled(false);
		mAddValue.setText("");
		mAddBt.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		// The stored selection is cleared only when the activity is finishing, so the next visit
		// starts with no checks while a plain pause keeps them for onResume.
		if (isFinishing()) {
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString("options_selected", "");
			editor.commit();
		}

		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (adView != null)
			adView.resume();
		mSettings = getSharedPreferences("IPICU_SETTINGS", MODE_PRIVATE);
		// With no stored mode the target list is shown first.
		mMode = mSettings.getString("options_mode", "target");

		// The ListView is looked up here, not in onCreate, so this must come before the
		// performClick below, whose mode setter uses it.
		mItemsListCtrl = findViewById(R.id.itemsList);
		// The flag is raised before performClick, whose setter would store the cleared checks,
		// and held through loadSelected so that restoring checks does not save them back midway.
		mResuming = true;
		if (mMode.equalsIgnoreCase("target")) {
			// performClick runs setTargetMode, which also clears the checks and the input field.
			findViewById(R.id.targetBt).performClick();
			mItemsListCtrl.setAdapter(mTargetsAdapter);
			mAddLabel.setText("Theme:");
			mAddValue.setHint("Enter new theme");
		} else {
			findViewById(R.id.placeBt).performClick();
			mItemsListCtrl.setAdapter(mPlacesAdapter);
			mAddLabel.setText("Album:");
			mAddValue.setHint("Enter new album");
		}
		mItemsListCtrl.setItemsCanFocus(false);
		// Multiple choice lets selectedItem keep several rows checked at once.
		mItemsListCtrl.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		closeKeyboard();

		mDeleteBt.setEnabled(mItemsListCtrl.getCheckedItemIds().length > 0);
		mAddBt.setEnabled(mAddValue.getText().toString().length() > 0);
		
		// Checks are restored last, once the adapter and choice mode are in place, since the
		// stored positions refer to the adapter just set.
		loadSelected(mSettings);
		mResuming = false;
		
		super.onResume();
	}
}
