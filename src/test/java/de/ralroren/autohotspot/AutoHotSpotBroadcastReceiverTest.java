/*
 * Drives the broadcast receiver by sending Bluetooth connect and disconnect broadcasts for one
 * paired device, then checking the stored preferences, the Wi-Fi state, the latest toast and the
 * Bluetooth adapter. setUp gives each test a fresh application with Wi-Fi on and an enabled
 * adapter paired with "Car kit", so the first connect in each test runs on whatever Preferences
 * returns before any put. send resets the stored last-event time before broadcasting, and
 * broadcast skips that reset so the delay path can be reached. Both clear the toast record and
 * idle the main looper, so the receiver has finished before any assertion runs.
 */
package de.ralroren.autohotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoHotSpotBroadcastReceiverTest {

	private Application app;
	private Preferences prefs;
	private WifiManager wifi;
	private BluetoothDevice device;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new Preferences(app);
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		// The name "Car kit" is both the key a single-select tick is stored under and the start of
		// the connect toast.
		device = BluetoothDeviceListTest.device("00:11:22:33:44:01", "Car kit", BluetoothClass.Device.Major.AUDIO_VIDEO);
		BluetoothDeviceListTest.adapter(true, device);
	}

	/** Sends the broadcast as Android does, after the last event's time is set back. */
	private void send(String action) {
		// With "0" stored, the last event looks long past, so the receiver does not wait;
		// eventWithinFiveSecondsOfTheLast calls broadcast directly to keep the recent time.
		prefs.put(prefs.prefsKeyLastTimeMillis, "0");
		broadcast(action);
	}

	private void broadcast(String action) {
		// Cleared first so that a null latest toast means this broadcast showed none.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Delivery is queued on the main looper; without idle the receiver would not have run when
		// the assertions start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedByService() {
		// The "unset" default tells a key that was never written apart from one written as
		// "false".
		return prefs.get(prefs.prefsKeyStartedByService, "unset");
	}

	private void setBattery(int status) {
		// Sticky, so the status stays readable after this call returns, when the next connect is
		// sent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
	}

	@Test
	public void connectWithFirstLaunchSettings_startsHotspotAndRecordsIt() {
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("true", startedByService());
		// The saved Wi-Fi state is the one from before the start (setUp turned Wi-Fi on), while
		// the live Wi-Fi is off afterward.
		assertEquals("true", prefs.get(prefs.prefsKeyWlanState, "unset"));
		assertEquals("true", prefs.get(prefs.prefsKeyFallbackUsed, "unset"));
		assertFalse(wifi.isWifiEnabled());
		assertEquals("Car kit " + app.getString(R.string.connect), ShadowToast.getTextOfLatestToast());

		// A second connect keeps the Wi-Fi state saved before the app's own start.
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("true", prefs.get(prefs.prefsKeyWlanState, "unset"));
	}

	@Test
	public void connectRules_activeSingleSelectAndChargingOnly() {
		// Each rule is tried in turn on the same preferences: when inactive, nothing is recorded,
		// no toast shows and Wi-Fi stays on.
		prefs.put(prefs.prefsKeyActive, "false");
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("unset", startedByService());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(wifi.isWifiEnabled());

		prefs.put(prefs.prefsKeyActive, "true");
		// With single select on, a start needs a tick stored under the device name; no tick, or a
		// device with a null name, leaves the key unset.
		prefs.put(prefs.prefsKeySingleSelect, "true");
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("unset", startedByService());
		shadowOf(device).setName(null);
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("unset", startedByService());
		shadowOf(device).setName("Car kit");
		prefs.put("Car kit", "true");
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("true", startedByService());

		// Reset to "false" before each try so a new "true" shows a fresh start: discharging leaves
		// it "false", while both charging and full start.
		prefs.put(prefs.prefsKeyStartedByService, "false");
		prefs.put(prefs.prefsKeyChargingOnly, "true");
		setBattery(BatteryManager.BATTERY_STATUS_DISCHARGING);
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("false", startedByService());
		for (int status : new int[] {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL}) {
			prefs.put(prefs.prefsKeyStartedByService, "false");
			setBattery(status);
			send(BluetoothDevice.ACTION_ACL_CONNECTED);
			assertEquals("true", startedByService());
		}
	}

	@Test
	public void connectWithAppSelect_launchesTickedApp() {
		StartAppListActivityTest.installApp("com.example.maps", "Maps", true);
		prefs.put(prefs.prefsKeyAppSelect, "true");
		// The tick is stored under the app's label, as the picker stores it.
		prefs.put("Maps", "true");
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void disconnect_nothingUnlessOwnStart_plainOrAutoStopToast_bluetoothOff() {
		send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertNull(ShadowToast.getLatestToast());
		// A disconnect without the app's own start shows no toast, yet the key is written "false"
		// rather than left unset.
		assertEquals("false", startedByService());

		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		// After the app's own start with auto stop off, the disconnect shows the plain toast and
		// Bluetooth stays on.
		prefs.put(prefs.prefsKeyAutoStop, "false");
		send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertEquals(app.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		assertEquals("false", startedByService());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		// With auto stop and Bluetooth off both set, the toast gains the auto text and the adapter
		// ends up disabled.
		prefs.put(prefs.prefsKeyAutoStop, "true");
		prefs.put(prefs.prefsKeyBluetoothOff, "true");
		send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		assertEquals(app.getString(R.string.disconnect) + " " + app.getString(R.string.disconnectAuto), ShadowToast.getTextOfLatestToast());
		assertEquals("false", startedByService());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void eventWithinFiveSecondsOfTheLast_waitsAndShowsNoToast() {
		send(BluetoothDevice.ACTION_ACL_CONNECTED);
		// Reset so that the second, undelayed event must start again to read "true".
		prefs.put(prefs.prefsKeyStartedByService, "false");
		long before = System.currentTimeMillis();
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		// Wall-clock time across the broadcast must reach the delay, so the receiver waits in real
		// time during delivery, then still starts but shows no toast.
		assertTrue(System.currentTimeMillis() - before >= AppConfig.DELAYBTEVENTMILLIS);
		assertEquals("true", startedByService());
		assertNull(ShadowToast.getLatestToast());
	}
}
