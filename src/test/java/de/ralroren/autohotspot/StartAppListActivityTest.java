/*
 * Tests the app picker StartAppListActivity: installApp adds fake packages to Robolectric's
 * package manager, and openPicker holds back the loader's background work to see the empty view
 * before the rows arrive. Only packages with a MAIN/LAUNCHER activity have a launch intent, so
 * only they become rows, and a tick is stored under the app's label. installApp is also used by
 * AutoHotSpotBroadcastReceiverTest to give the receiver an app to launch.
 */
package de.ralroren.autohotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAppListActivityTest {

	/** Installs a package under the given label; with a launcher activity when launchable. */
	static void installApp(String packageName, String label, boolean launchable) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// loadLabel returns this label, which becomes both the row text and the preference key for
		// its tick.
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			// The activity with a MAIN/LAUNCHER filter gives the package a launch intent; without
			// it the loader skips the package.
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
	}

	/** Opens the picker; the empty view must show until the loader's work has run. */
	private static List<CheckBox> openPicker() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is queued in this list instead of running, so the empty view can be
		// checked while loading is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		StartAppListActivity activity = Robolectric.buildActivity(StartAppListActivity.class).setup().get();
		View empty = activity.findViewById(R.id.empty_view);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// Runs the queued load on the test thread; idle then delivers its result on the main
		// looper, which hides the empty view.
		loads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, empty.getVisibility());

		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		List<CheckBox> rows = new ArrayList<CheckBox>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add((CheckBox) list.getChildAt(i).findViewById(R.id.liCheckBoxapp));
		}
		return rows;
	}

	private static CheckBox row(List<CheckBox> rows, String label) {
		for (CheckBox box : rows) {
			if (box.getText().toString().equals(label)) return box;
		}
		// Null when no row has the label, which shows that an app was left out.
		return null;
	}

	@Test
	public void emptyUntilLoaded_listsLaunchableAppsByLabel_tickIsStoredAndShownAgain() {
		installApp("com.example.maps", "Maps", true);
		installApp("com.example.daemon", "Daemon", false);

		List<CheckBox> rows = openPicker();
		CheckBox maps = row(rows, "Maps");
		assertFalse(maps.isChecked());
		// "Daemon" has no launcher activity, so it gets no row.
		assertEquals(null, row(rows, "Daemon"));

		maps.performClick();
		assertEquals("true", new Preferences(RuntimeEnvironment.getApplication()).get("Maps", "false"));
		// A second openPicker builds a new activity, whose "Maps" row reads the stored tick back.
		assertTrue(row(openPicker(), "Maps").isChecked());
	}
}
