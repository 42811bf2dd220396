/*
 * Checks MainActivity's settings screen against stored preferences, and its prompt for the
 * write-settings right. The first test covers the first-launch defaults, the active switch saving
 * at once, a checkbox saving only on pause, and a restart reading both back. The second denies the
 * write-settings app-op to see the dialog and the settings screen its positive button opens.
 */
package de.ralroren.autohotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstLaunchShowsDefaults_switchSavesAtOnce_boxesSaveOnPause() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// With the app-op left at Robolectric's default, no dialog appears.
		assertNull("write-settings right granted: no prompt", ShadowAlertDialog.getLatestDialog());
		Switch active = activity.findViewById(R.id.toggleButton1);
		// First-launch defaults: the switch and the first two boxes are ticked, the other four are
		// not.
		assertTrue(active.isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
		for (int id : new int[] {R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6}) {
			assertFalse(((CheckBox) activity.findViewById(id)).isChecked());
		}

		Preferences prefs = new Preferences(activity);
		// The switch writes "false" at once; the "true" default proves the write.
		active.performClick();
		assertEquals("false", prefs.get("KeyActive", "true"));

		((CheckBox) activity.findViewById(R.id.checkBox6)).performClick();
		// Not yet stored after the click; only after pause, stop and destroy does "true" appear.
		assertEquals("false", prefs.get("KeyChargingOnly", "false"));
		controller.pause().stop().destroy();
		assertEquals("true", prefs.get("KeyChargingOnly", "false"));

		// A new activity shows both stored values: the switch off and the sixth box ticked.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((Switch) again.findViewById(R.id.toggleButton1)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox6)).isChecked());
	}

	@Test
	public void writeSettingsPromptOpensThisPackagesSettingsScreenWhenRightIsMissing() {
		Application app = RuntimeEnvironment.getApplication();
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// An errored mode for this uid and package makes the right look missing, so creating the
		// activity shows the prompt.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.settingusagedescription), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog button clicks are handled through the main looper, so idle lets the handler start
		// the settings activity before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
		// The data URI names this app's package, so the settings screen opens for it alone.
		assertEquals("package:de.ralroren.autohotspot", started.getDataString());
	}
}
