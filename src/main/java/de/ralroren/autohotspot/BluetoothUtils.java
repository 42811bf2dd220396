/*
 * Wraps the default BluetoothAdapter with checks for whether it exists and is enabled, a way to
 * switch Bluetooth off, and listings of bonded devices as a name array and a class-label array.
 * The list methods return null when Bluetooth is off or absent. They build names and labels in two
 * separate passes over getBondedDevices(). BluetoothDeviceArray.add also uses
 * getDeviceMajorClassString to label numeric classes.
 */
package de.ralroren.autohotspot;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class BluetoothUtils {

	/**
	 * Log entries from this class appear under the tag "BluetoothAdapter".
	 */
	private static final String TAG = BluetoothAdapter.class.getSimpleName();

	/**
	 * A null default adapter means the device does not support Bluetooth, and that case is logged
	 * as an error.
	 */
	static boolean isBluetoothAvailable(Context context) {

		if (BluetoothAdapter.getDefaultAdapter() != null) {
			return true;
		}
		else {
			Log.e(TAG, "BluetoothAdapter.getDefaultAdapter is null");
			return false;
		}
	}

	static boolean isBluetoothEnabled(Context context) {

		return isBluetoothAvailable(context) && BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	static void disableBluetooth(Context context) {

		// This only checks that an adapter exists, so disable() is requested even when Bluetooth
		// is already off.
		if (isBluetoothAvailable(context)) {
			BluetoothAdapter.getDefaultAdapter().disable();
		}
	}

	static String[] getBluetoothDeviceList(Context context) {

		ArrayList<String> devicenames = new ArrayList<String>();

		// Returns null rather than an empty array when Bluetooth is off, so callers must tell
		// "off" apart from "no paired devices".
		if (isBluetoothEnabled(context)) {

			BluetoothDevice btDevice = null;
			Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
			for(Iterator<BluetoothDevice> i = pairedDevices.iterator(); i.hasNext();) {
				btDevice = i.next();
				// The placeholder stays when the alias method is missing or throws. In that case,
				// or when the alias is null or empty, the code falls back to getName(). getName()
				// may itself return null, so an entry in the result can be null.
				String bluetoothDeviceName = "UNINITIALIZED_DEVICENAME";

				// using reflection to access hidden method to get the device's alias
				try {
					Method m = btDevice.getClass().getMethod("getAliasName");
					if (m != null) {
						bluetoothDeviceName = (String) m.invoke(btDevice);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				if (bluetoothDeviceName == null || bluetoothDeviceName.equals("UNINITIALIZED_DEVICENAME") || bluetoothDeviceName.length() == 0) {
					bluetoothDeviceName = btDevice.getName();	// use actual name instead
				}
				devicenames.add(bluetoothDeviceName); 
			}

			return devicenames.toArray(new String[0]);
		}
		else {
			return null;
		}
	}

	static String[] getBluetoothDeviceMajorClassList(Context context) {

		if (isBluetoothEnabled(context)) {

			Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
			// There is one slot per bonded device, and the loop fills every slot because it visits
			// each set element exactly once.
			String[] deviceMajorClasses = new String[pairedDevices.size()];

			int i = 0;		
			for(BluetoothDevice btDevice : pairedDevices) {
				// getBluetoothClass() can return null for some devices; they count as uncategorized.
				BluetoothClass btClass = btDevice.getBluetoothClass();
				deviceMajorClasses[i] = getDeviceMajorClassString(btClass != null ? btClass.getMajorDeviceClass() : BluetoothClass.Device.Major.UNCATEGORIZED);

				i++;
			}

			return deviceMajorClasses;		
		}
		else {
			return null;
		}
	}

	/**
	 * Unknown values fall to "Uncategorized device".
	 */
	static String getDeviceMajorClassString(int deviceMajorClass) {

		// For example, AUDIO_VIDEO gives "Audio/Video device". The labels are fixed English text,
		// not string resources.
		switch(deviceMajorClass)
		{
		case BluetoothClass.Device.Major.AUDIO_VIDEO:
			return "Audio/Video device";
		case BluetoothClass.Device.Major.COMPUTER:
			return "Computer device";
		case BluetoothClass.Device.Major.HEALTH:
			return "Health device";
		case BluetoothClass.Device.Major.IMAGING:
			return "Imaging device";
		case BluetoothClass.Device.Major.MISC:
			return "Miscellaneous device";
		case BluetoothClass.Device.Major.NETWORKING:
			return "Networking device";
		case BluetoothClass.Device.Major.PERIPHERAL:
			return "Pheripheral device";
		case BluetoothClass.Device.Major.PHONE:
			return "Phone device";
		case BluetoothClass.Device.Major.TOY:
			return "Toy device";
		case BluetoothClass.Device.Major.WEARABLE:
			return "Wearable device";
		default:
			return "Uncategorized device";
		}
	}

}
