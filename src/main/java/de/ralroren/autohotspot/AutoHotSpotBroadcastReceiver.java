package de.ralroren.autohotspot;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AutoHotSpotBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "AutoHotSpotBroadcastReceiver";
	private Preferences prefs;
	private Boolean suppressToast;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Init prefs
		if (prefs == null) {
			prefs = new Preferences(context);
		}

		// delay current event if a Bluetooth event occurred lastly in a short period before current event
		long currentMillis = System.currentTimeMillis();
		long lastMillis = 0;
		try {
			lastMillis = Long.parseLong(prefs.get("KeyLastTimeMillis", "0"));
		}
		catch (NumberFormatException nfe) {
			lastMillis = 0;
		}
		suppressToast = false;
		// Events closer than 5000 ms to the last one sleep 6000 ms before acting, so a quick
		// connect/disconnect burst settles first; a missing or unparsable timestamp counts as 0,
		// so no delay.
		if (currentMillis - lastMillis < AppConfig.TIMEDIFFBTEVENTMILLIS) {
			try {
				// Sleeping here blocks the receiver's thread for the full delay; on interrupt the
				// toast is still shown because suppressToast stays false.
				Thread.sleep(AppConfig.DELAYBTEVENTMILLIS);	// let this thread sleep for some seconds
				suppressToast = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
		// Stored after any sleep, so the next event measures its gap from the end of this one's
		// delay.
		prefs.put("KeyLastTimeMillis", Long.toString(System.currentTimeMillis()));

		String bluetoothEventDeviceName = "UNINITIALIZED_DEVICENAME";
		WifiAPManager wm = new WifiAPManager(context);
		Boolean deviceMatchesOK = false;
		Bundle bundle = intent.getExtras();
		// Assumes the intent always carries extras; a null bundle would throw here.
		BluetoothDevice btDevice = (BluetoothDevice) bundle.get(BluetoothDevice.EXTRA_DEVICE);

		if (btDevice != null && BluetoothUtils.isBluetoothEnabled(context)) 
		{
			deviceMatchesOK = true;
			// get device's friendly name
			try {
				// Prefer the alias the user gave the device; any reflection failure leaves the
				// placeholder so the fallback below uses getName().
				Method m = btDevice.getClass().getMethod("getAliasName");
				if (m != null) {
					bluetoothEventDeviceName = (String) m.invoke(btDevice);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// getName() may itself be null: the toast text then uses "null" and the device
			// counts as not selected.
			if (bluetoothEventDeviceName == null || bluetoothEventDeviceName.equals("UNINITIALIZED_DEVICENAME") || bluetoothEventDeviceName.length() == 0) {
				bluetoothEventDeviceName = btDevice.getName();	// use actual name instead
			}
		}

		// Build Toast
		String ToastTextConnect = bluetoothEventDeviceName + " " + context.getResources().getString(R.string.connect);
		String ToastTextDisconnect = context.getResources().getString(R.string.disconnect);
		String ToastTextDisconnectAuto = context.getResources().getString(R.string.disconnect) + " " + context.getResources().getString(R.string.disconnectAuto);

		// Are we charging / charged?
		boolean parCharging = false;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver only returns the sticky battery intent; nothing stays
		// registered.
		Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

		if(batteryStatus != null) {
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery on the charger counts as charging, so the charging-only rule still
			// allows start.
			parCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		}

		// check selections from prefs if device is selected for Auto-Hotspot
		Boolean bluetoothEventDeviceOK = false;
		// should the app be started by default?
		if (deviceMatchesOK == true) {
			String PrefActive = prefs.get("KeyActive", "true");
			if(PrefActive.equals("true")) {
				String PrefSingleSelect = prefs.get("KeySingleSelect", "false");
				if(PrefSingleSelect.equals("false"))
				{ 	// start always
					bluetoothEventDeviceOK = true;
				}
				else { // elsif user selected a device start only with the selected device from ListView
					// Device selection is keyed by the display name alone, so two devices with the
					// same name share one setting.
					String PrefBluetoothDevice = bluetoothEventDeviceName != null ? prefs.get(bluetoothEventDeviceName, "false") : "false";
					if(PrefBluetoothDevice.equals("true")) {
						bluetoothEventDeviceOK = true;
					}
				}
			}
		}

		// start WifiAP on BT-event with further Preferences.
		if(bluetoothEventDeviceOK) {
			if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
				// Start only if charging (if set in preferences)

				boolean constraintsAreOK = true;
				if (!parCharging ) {		// if not charging
					String PrefChargingOnly = prefs.get("KeyChargingOnly", "false");
					if(!PrefChargingOnly.equals("false")) {
						// don't do anything if selected only on charge and the status is not charging
						constraintsAreOK = false;
					}
				}
				if(constraintsAreOK) {

					// Save the Wi-Fi state only on the first start; on a repeated connect the
					// hotspot is already up and Wi-Fi would read as off, overwriting the real
					// state.
					if(prefs.get("KeyStartedByService", "false").equals("false")) {
						// Get the WlanState and save it in prefs on connect only if WifiAP is not already running since if it is already running it would be saved as false here
						if (wm.isWifiEnabled()) {
							// save WlanState to prefs as enabled
							prefs.put("KeyWlanState", "true");
						} else {
							// save WlanState to prefs as disabled
							prefs.put("KeyWlanState", "false");
						}
					}

					// This flag marks the hotspot as ours, so only a disconnect after our own
					// start turns it off.
					prefs.put("KeyStartedByService", "true"); 
					wm.setWifiApEnabled();
					// Start apps if set in preferences
					String prefAppSelect = prefs.get("KeyAppSelect", "false");
					if(prefAppSelect.equals("true")) startApps(context);

					// Show connect-toast if set
					if(!suppressToast) {
						String Pref = prefs.get("KeyShowToast", "true");
						if (Pref.equals("true")) Toast.makeText(context, ToastTextConnect, Toast.LENGTH_LONG).show();
					}
				}
			}   
			// Not an else branch: getAction() is compared twice, each action matches only one
			// block.
			if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				if (prefs.get("KeyStartedByService", "false").equals("true")) {
					// Disable Bluetooth if set in preferences
					String Pref = prefs.get("KeyBluetoothOff", "false");
					if(Pref.equals("true")) {
						BluetoothUtils.disableBluetooth(context);
					}
					// Stop WifiAP if Set in Preferences
					Pref = prefs.get("KeyAutoStop", "true");
					if(Pref.equals("true")) {

						// Check the wlan state saved shortly before BT connection was established
						Pref = prefs.get("KeyWlanState", "true");
						// Defaults to true: if no state was saved, WLAN is switched back on.
						if(Pref.equals("true")) {
							wm.setWifiApDisabled(true);	// true: switch on WLAN again (restore previous state)
						}
						else {
							wm.setWifiApDisabled(false);	// false: do not switch on WLAN again
						}
						// Show auto-stop-toast if set
						if(!suppressToast) {
							Pref= prefs.get("KeyShowToast", "true");
							if (Pref.equals("true")) Toast.makeText(context, ToastTextDisconnectAuto, Toast.LENGTH_LONG).show();
						}
					}
					else {
						// Show disconnect-toast if set
						if(!suppressToast) {
							Pref= prefs.get("KeyShowToast", "true");
							if (Pref.equals("true")) Toast.makeText(context, ToastTextDisconnect, Toast.LENGTH_LONG).show();
						}
					}
				}
				// Cleared on every disconnect of a selected device, even when nothing was started.
				prefs.put("KeyStartedByService", "false");
			}
		}
	}
	/**
	 * Start selected Apps
	 * @param context
	 */
	private void startApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		if (appList == null) appList = new ArrayList<ApplicationInfo>(); // if appList == null then assign a new blank list

		for(int i = 0 ; i < appList.size() ; i++) {
			String AppName;
			Intent LaunchApp = pm.getLaunchIntentForPackage(appList.get(i).packageName);
			if(LaunchApp != null) {
				CharSequence label = appList.get(i).loadLabel(context.getPackageManager());
				AppName = label != null ? label.toString() : appList.get(i).packageName;
				// Apps are selected by label, falling back to package name; the same key space as
				// device names in prefs.
				if(prefs.get(AppName, "false").equals("true")) {
					// Starting an activity from a receiver context may need
					// FLAG_ACTIVITY_NEW_TASK; the launch intent is used as returned.
					context.startActivity(LaunchApp);
				}
			}
		}
	}
}
