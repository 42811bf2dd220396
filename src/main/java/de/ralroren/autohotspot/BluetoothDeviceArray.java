/*
 * Holds paired Bluetooth devices as two parallel lists, with a device name and a readable
 * major-class label at the same index. Entries come either from two string arrays or from add,
 * which turns a numeric class into its label through BluetoothUtils.
 */
package de.ralroren.autohotspot;

import java.util.ArrayList;
import java.util.Arrays;

public class BluetoothDeviceArray {

	private ArrayList<String> devicenames;
	private ArrayList<String> deviceMajorClasses;


	public BluetoothDeviceArray() {
		devicenames = new ArrayList<String>();
		deviceMajorClasses = new ArrayList<String>();
	}

	public BluetoothDeviceArray(String[] devicenames, String[] deviceMajorClasses) {
		this.devicenames = new ArrayList<String>(Arrays.asList(devicenames));
		this.deviceMajorClasses = new ArrayList<String>(Arrays.asList(deviceMajorClasses));
	}

	public int size() {
		return devicenames.size();
	}

	/**
	 * An index at or past the end returns an empty string rather than throwing. Each list is
	 * guarded separately because the array constructor does not check that both arrays have the
	 * same length.
	 */
	public String getDevicename(int index) { 
		if (index < devicenames.size()) {
			return devicenames.get(index);
		}
		else {
			return "";
		}
	}

	public String getDeviceMajorClass(int index) {
		if (index < deviceMajorClasses.size()) {
			return deviceMajorClasses.get(index);
		}
		else {
			return "";
		}
	}

	/**
	 * Returns the live internal list, so any change made through it changes this object.
	 */
	public ArrayList<String> getDevicenamesArray() {
		return devicenames;
	}

	public ArrayList<String> getDeviceMajorClassesArray() {
		return deviceMajorClasses;
	}

	public void fillWithDummyData() {

		for (int i=0; i < 50; i++) {
			this.add("Device " + i, i);
		}
		this.add("", 1);
	}

	public boolean add(String devicename, int deviceMajorClass) {
		// A null name is refused before either list grows, which keeps both lists the same length.
		if (devicename == null) return false;
		devicenames.add(devicename);
		deviceMajorClasses.add(BluetoothUtils.getDeviceMajorClassString(deviceMajorClass));
		return true;
	}
}
