/*
 * Each test writes names to the shared settings file, builds OptionsView, taps rows, clicks
 * buttons and answers dialogs. It then compares the rows shown, with "*" after each checked row,
 * and the stored strings. The readers idle the main looper first, so work the view has posted is
 * done before anything is read.
 */
package dravato.ipicu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dravato.personalcamera.R;

@RunWith(RobolectricTestRunner.class)
public class OptionsViewTest {
	/**
	 * The activity reads the same settings file, so the strings put here decide what it loads.
	 */
	private SharedPreferences mSettings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("IPICU_SETTINGS", Context.MODE_PRIVATE);
	private ActivityController<OptionsView> mController;
	private OptionsView mView;

	private void start() {
		mController = Robolectric.buildActivity(OptionsView.class).setup();
		mView = mController.get();
	}

	private ListView list() {
		// Checks and list changes made through the adapter may be posted, and idling runs them
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		return mView.findViewById(R.id.itemsList);
	}

	private void tapRow(int position) {
		// The child index equals the adapter position only while the list is not scrolled, which
		// holds for these short lists.
		list().getChildAt(position).performClick();
	}

	private String shown() {
		ListView list = list();
		String names = "";
		for (int i = 0; i < list.getChildCount(); i++)
			names += ((TextView)list.getChildAt(i)).getText() + (list.isItemChecked(i) ? "*" : "") + " ";
		return names.trim();
	}

	private void click(int id) {
		mView.findViewById(id).performClick();
	}

	private AlertDialog dialogAnswered(int button) {
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		// Clicking the button and then idling lets the dialog's handler finish before the caller
		// asserts.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void themeAndAlbumButtonsSwapListsClearChecksAndTheModeIsKept() {
		// Each stored list starts with "someone" or "here", which is not shown, so the rows are
		// cat, dog and owl.
		mSettings.edit().putString("targets", "someone,cat,dog,owl").putString("places", "here,park,beach,lake").commit();
		start();
		EditText value = mView.findViewById(R.id.addValue);
		TextView label = mView.findViewById(R.id.addLabel);
		// The rows for cat and owl are checked in Theme, and the asserts below show that these
		// checks do not carry over to Album.
		tapRow(0);
		tapRow(2);

		click(R.id.placeBt);
		assertEquals("park beach lake", shown());
		assertEquals("Album:", label.getText().toString());
		assertEquals("Enter new album", value.getHint().toString());
		assertEquals("place", mSettings.getString("options_mode", null));

		// The checks of Theme do not come back in Album after a pause and resume.
		mController.pause().resume();
		assertEquals("park beach lake", shown());
		assertFalse(mView.findViewById(R.id.deleteBt).isEnabled());
		click(R.id.deleteBt);
		// With nothing checked, Delete shows only this notice and leaves the stored places
		// unchanged.
		assertEquals("No places seletced", message(dialogAnswered(DialogInterface.BUTTON_POSITIVE)));
		assertEquals("here,park,beach,lake", mSettings.getString("places", null));

		mController.pause().stop().destroy();
		// The new activity reopens in Album because options_mode still holds "place".
		start();
		assertEquals("park beach lake", shown());
		click(R.id.targetBt);
		assertEquals("cat dog owl", shown());
		assertEquals("Theme:", ((TextView)mView.findViewById(R.id.addLabel)).getText().toString());
		assertEquals("Enter new theme", ((EditText)mView.findViewById(R.id.addValue)).getHint().toString());
	}

	@Test
	public void namesAreAddedLowercasedByButtonOrEnterAndRepeatsRefused() {
		start();
		EditText value = mView.findViewById(R.id.addValue);
		// With nothing stored, no row is shown and Add stays disabled while the field is empty.
		assertEquals("", shown());
		assertFalse(mView.findViewById(R.id.addBt).isEnabled());

		value.setText("A");
		assertTrue(mView.findViewById(R.id.addBt).isEnabled());
		click(R.id.addBt);
		value.setText("B");
		value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("a b", shown());
		assertEquals("someone,a,b", mSettings.getString("targets", null));

		// A second Enter right after an add neither stores a name nor shows a dialog.
		value.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals("someone,a,b", mSettings.getString("targets", null));

		value.setText("b");
		click(R.id.addBt);
		// "b" is refused after "B" was stored, because names are compared in lowercase.
		assertEquals("Target name already exists", message(dialogAnswered(DialogInterface.BUTTON_POSITIVE)));

		click(R.id.placeBt);
		value.setText("Park");
		click(R.id.addBt);
		value.setText("PARK");
		click(R.id.addBt);
		assertEquals("Place name already exists", message(dialogAnswered(DialogInterface.BUTTON_POSITIVE)));
		// "Park" and "PARK" are stored once, as "park", and the targets stay untouched.
		assertEquals("here,park", mSettings.getString("places", null));
		assertEquals("someone,a,b", mSettings.getString("targets", null));
	}

	@Test
	public void tapsCheckRowsThatComeBackAfterResumeUntilBackCloses() {
		mSettings.edit().putString("targets", "someone,a,b,c").commit();
		start();
		assertFalse(mView.findViewById(R.id.deleteBt).isEnabled());

		tapRow(0);
		tapRow(2);
		assertEquals("a* b c*", shown());
		assertTrue(mView.findViewById(R.id.deleteBt).isEnabled());
		// A second tap on a row unchecks it, so only row 2 stays checked.
		tapRow(0);
		assertEquals("a b c*", shown());
		// The checked positions are stored under options_selected, which is what brings the check
		// back after resume.
		assertEquals("2", mSettings.getString("options_selected", null));

		mController.pause().resume();
		assertEquals("a b c*", shown());
		assertTrue(mView.findViewById(R.id.deleteBt).isEnabled());

		// Back finishes the activity, and destroying it after that empties options_selected.
		click(R.id.backBt);
		assertTrue(mView.isFinishing());
		mController.pause().stop().destroy();
		assertEquals("", mSettings.getString("options_selected", null));
	}

	@Test
	public void deleteAsksThenRemovesCheckedNamesOnOkOnly() {
		mSettings.edit().putString("places", "here,a,b,c").putString("options_mode", "place").commit();
		start();

		click(R.id.deleteBt);
		assertEquals("No places seletced", message(dialogAnswered(DialogInterface.BUTTON_POSITIVE)));

		tapRow(0);
		tapRow(2);
		click(R.id.deleteBt);
		// Answering Cancel leaves both the names and the checks as they were.
		assertEquals("Delete selected places?\n(Only names will be deleted)",
				message(dialogAnswered(DialogInterface.BUTTON_NEGATIVE)));
		assertEquals("a* b c*", shown());

		click(R.id.deleteBt);
		dialogAnswered(DialogInterface.BUTTON_POSITIVE);
		// OK removes a and c, and "here" stays first in the stored string.
		assertEquals("b", shown());
		assertEquals("here,b", mSettings.getString("places", null));
		assertFalse(mView.findViewById(R.id.deleteBt).isEnabled());
	}

	@Test
	public void noRowIsCheckedAfterDeleteAndResume() {
		mSettings.edit().putString("targets", "someone,a,b,c,d").commit();
		start();
		tapRow(0);
		tapRow(1);
		click(R.id.deleteBt);
		dialogAnswered(DialogInterface.BUTTON_POSITIVE);

		// After a and b are deleted, c and d take positions 0 and 1, which were checked before,
		// and they must come back unchecked.
		mController.pause().resume();
		assertEquals("c d", shown());
		assertFalse(mView.findViewById(R.id.deleteBt).isEnabled());
	}
}
