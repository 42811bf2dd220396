/*
 * Shows the paired-device list so the user can pick devices. The caller passes device names and
 * class labels as intent extras, and BluetoothDeviceListAdapter draws each row.
 */
package de.ralroren.autohotspot;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BluetoothDeviceListActivity extends ListActivity {

	private static final String TAG = "BluetoothDeviceListActivity";

	/**
	 * These are the extra keys the caller must use. Both values must be ArrayList<String> lists in
	 * matching order.
	 */
	public static final String DEVICE_LIST = "DEVICE_LIST";
	public static final String DEVICE_LIST_CLASSES = "DEVICE_LIST_CLASSES";

	private BluetoothDeviceListAdapter liAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.buttonSelectDevice);

		setContentView(R.layout.devicelist);

		// Both lists start empty and stay empty when the activity is started without extras, which
		// gives a blank list.
		Intent calling = getIntent();
		ArrayList<String> devicelist = new ArrayList<String>();
		ArrayList<String> deviceMajorClasslist = new ArrayList<String>();
		if (calling != null) {
			Bundle data = calling.getExtras();
			if (data != null) {
				devicelist.addAll((ArrayList<String>) data.get(DEVICE_LIST));
				deviceMajorClasslist.addAll((ArrayList<String>) data.get(DEVICE_LIST_CLASSES));
			}
		}

		liAdapter = new BluetoothDeviceListAdapter(this, R.layout.bluetooth_list_item, devicelist, deviceMajorClasslist);
		setListAdapter(liAdapter); 
	}

}
