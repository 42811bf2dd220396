/*
 * Tests the paired-device list reached from MainActivity's select-device button: the rows and
 * their class texts, the request to enable Bluetooth, the cases with no devices or no adapter, and
 * ticks stored under device names. The static device and adapter helpers set up Robolectric
 * shadows and are shared with AutoHotSpotBroadcastReceiverTest. Each test taps the button, takes
 * the next started intent and, once it names BluetoothDeviceListActivity, builds that activity
 * from the same intent and populates its ListView so rows can be read by child index.
 */
package de.ralroren.autohotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceListTest {

	/** A paired device with the given name (null for none) and major class. */
	static BluetoothDevice device(String address, String name, int majorClass) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		// The class is built from the major class alone; callers may replace it with null
		// afterward for a classless device.
		shadowOf(device).setBluetoothClass(new BluetoothClass(majorClass));
		return device;
	}

	static ShadowBluetoothAdapter adapter(boolean enabled, BluetoothDevice... paired) {
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		adapter.setEnabled(enabled);
		// Replaces the bonded set; no arguments gives no paired devices. Being a HashSet, it
		// leaves the row order unfixed, so tests find rows by text or state rather than position.
		adapter.setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(paired)));
		return adapter;
	}

	private static ShadowActivity tapSelectDevice() {
		// setup runs the activity through create, start and resume, so the button exists and is
		// wired before the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonSelectDevice).performClick();
		return shadowOf(main);
	}

	/** Starts the device list from the intent that MainActivity sent. */
	private static ListView openList(Intent intent) {
		assertEquals(BluetoothDeviceListActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = Robolectric.buildActivity(BluetoothDeviceListActivity.class, intent).setup().get().getListView();
		// Makes the ListView build its child rows without a layout pass, so getChildAt can reach
		// them.
		shadowOf(list).populateItems();
		return list;
	}

	private static CheckBox box(ListView list, int i) {
		return list.getChildAt(i).findViewById(R.id.liCheckBox);
	}

	private static String classText(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.liTextView)).getText().toString();
	}

	@Test
	public void bluetoothOn_listShowsPairedDevicesWithTheirClasses() {
		BluetoothDevice classless = device("00:11:22:33:44:03", "Watch", 0);
		// A device with no class must still get a row, shown as "(Uncategorized device)".
		shadowOf(classless).setBluetoothClass(null);
		adapter(true, device("00:11:22:33:44:01", "Car kit", BluetoothClass.Device.Major.AUDIO_VIDEO),
				device("00:11:22:33:44:02", "Phone", BluetoothClass.Device.Major.PHONE), classless);
		ListView list = openList(tapSelectDevice().getNextStartedActivity());

		// Keyed by the checkbox text because the HashSet order makes row positions unpredictable.
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.put(box(list, i).getText().toString(), classText(list, i));
		}
		assertEquals(Map.of("Car kit", "(Audio/Video device)", "Phone", "(Phone device)", "Watch", "(Uncategorized device)"), rows);
	}

	@Test
	public void bluetoothOff_asksToEnable_listOpensOnlyOnResultOk() {
		ShadowBluetoothAdapter adapter = adapter(false, device("00:11:22:33:44:01", "Car kit", BluetoothClass.Device.Major.AUDIO_VIDEO));
		ShadowActivity main = tapSelectDevice();
		Intent request = main.getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		// A cancelled enable request must not open the list.
		main.receiveResult(request, Activity.RESULT_CANCELED, null);
		assertNull(main.getNextStartedActivity());

		// Only after the adapter is on and the result is OK does the list open, showing the paired
		// device.
		adapter.setEnabled(true);
		main.receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("Car kit", box(openList(main.getNextStartedActivity()), 0).getText().toString());
	}

	@Test
	public void noDevicesOrNoAdapter_toastAndNoList() {
		adapter(true);
		ShadowActivity main = tapSelectDevice();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nobluetoothdevices), ShadowToast.getTextOfLatestToast());
		assertNull(main.getNextStartedActivity());

		// With Bluetooth unsupported the default adapter is null, so the tap gives the nobluetooth
		// toast instead of the nobluetoothdevices one.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		main = tapSelectDevice();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nobluetooth), ShadowToast.getTextOfLatestToast());
		assertNull(main.getNextStartedActivity());
	}

	@Test
	public void tickIsStoredAndShownAgain_namelessDeviceCannotBeTicked() {
		adapter(true, device("00:11:22:33:44:01", "Car kit", BluetoothClass.Device.Major.AUDIO_VIDEO),
				device("00:11:22:33:44:02", null, BluetoothClass.Device.Major.PHONE));
		Intent intent = tapSelectDevice().getNextStartedActivity();
		ListView list = openList(intent);
		// Row order is not fixed, so the named row is the one whose checkbox is enabled; the
		// nameless row's is disabled.
		int named = box(list, 0).isEnabled() ? 0 : 1;
		CheckBox nameless = box(list, 1 - named);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknowndevice), nameless.getText().toString());
		assertFalse(nameless.isEnabled());

		box(list, named).performClick();
		// The tick is stored as "true" under the device name; the "false" default proves it was
		// written.
		assertEquals("true", new Preferences(RuntimeEnvironment.getApplication()).get("Car kit", "false"));
		// Reopening from the same intent shows the stored tick; a second click unticks it and
		// writes "false", proven against a "true" default.
		assertTrue(box(openList(intent), named).isChecked());
		box(openList(intent), named).performClick();
		assertEquals("false", new Preferences(RuntimeEnvironment.getApplication()).get("Car kit", "true"));
	}
}
