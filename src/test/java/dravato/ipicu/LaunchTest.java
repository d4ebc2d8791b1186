/*
 * Before the launch the test writes target names to the same settings file the app reads, then
 * finds the activity the manifest registers for the launcher and runs it to the resumed state. It
 * reads back the label and the list rows the activity shows, and checks that a banner view comes
 * first in the relative layout.
 */
package dravato.ipicu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import dravato.personalcamera.R;

/**
 * Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity, found through
 * the package manager, opens on the stored theme names.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensStoredThemes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// commit() has stored the names before the activity is built, so its creation reads them
		// rather than the default "someone".
		context.getSharedPreferences("IPICU_SETTINGS", Context.MODE_PRIVATE).edit()
				.putString("targets", "someone,cat,dog").commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first launcher match, and it throws if the manifest declares none.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent intent = new Intent(main).setClassName(context, launcher.activityInfo.name);
		// setup() drives the activity through create, start and resume, and makes it visible, so
		// its rows are laid out.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

		ListView list = activity.findViewById(R.id.itemsList);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView)list.getChildAt(i)).getText().toString());
		String label = ((TextView)activity.findViewById(R.id.addLabel)).getText().toString();
		System.out.println(activity.getClass().getSimpleName() + " shows " + label + " " + names);

		assertEquals("Theme:", label);
		// The stored "someone,cat,dog" gives only the rows cat and dog, because the first stored
		// name is not shown as a row.
		assertEquals("[cat, dog]", names.toString());
		RelativeLayout banner = activity.findViewById(R.id.relativeLayout);
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
}
