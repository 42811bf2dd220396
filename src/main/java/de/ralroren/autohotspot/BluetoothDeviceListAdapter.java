/*
 * Draws one row per device, showing its class label and a checkbox named after the device. Each
 * checkbox change is stored in Preferences under the device name as "true" or "false".
 * AutoHotSpotBroadcastReceiver reads these same entries when single-device selection is on.
 */
package de.ralroren.autohotspot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class BluetoothDeviceListAdapter extends ArrayAdapter<String> {

	private static final String TAG = "BluetoothDeviceListAdapter";
	private final ArrayList<String> listDevices = new ArrayList<String>();
	private final ArrayList<String> listDevicesClasses;
	private final LayoutInflater inflater;
	private Preferences prefs;

	public BluetoothDeviceListAdapter(Context context, int textViewResourceId, final ArrayList<String> items, final ArrayList<String> itemsClasses) {
		super(context, textViewResourceId, items);
		// Copies the caller's lists, so later changes to them cannot shift the names and class
		// labels that getView reads by position.
		this.listDevices.addAll(items);
		this.listDevicesClasses = new ArrayList<String>();
		this.listDevicesClasses.addAll(itemsClasses);
		prefs = new Preferences(context);
		this.inflater = LayoutInflater.from(context);
	}

	private class ViewHolder { // holds the views of one list item
		TextView deviceName;
		CheckBox deviceCheckBox;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;

		// A fresh row is inflated on every call, so the holder is always new and no earlier
		// listener carries over.
		view = inflater.inflate(R.layout.bluetooth_list_item, null);

		holder = new ViewHolder();
		holder.deviceName = view.findViewById(R.id.liTextView);
		holder.deviceCheckBox = view.findViewById(R.id.liCheckBox);
		view.setTag(holder);

		final String devicename = listDevices.get(position);

		// show a placeholder text and disable the entry if the device name is empty
		if (devicename != null && devicename.length() > 0) {
			holder.deviceName.setText("("+listDevicesClasses.get(position)+")" );
			holder.deviceCheckBox.setText(devicename);
			// The checked state is set before the listener is attached, so restoring it from prefs
			// writes nothing back.
			holder.deviceCheckBox.setChecked(prefs.get(devicename, "false").equals("true"));
			// The name is kept as the checkbox tag so the listener can read back which preference
			// key to update.
			holder.deviceCheckBox.setTag(devicename);

			holder.deviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					final String devicename_ = (String) buttonView.getTag(); // get the name of the item relative to the CheckBox
					if (isChecked) {
						prefs.put(devicename_, "true");
					}
					else {
						prefs.put(devicename_, "false");
					}
				} 
			});
		}
		else {
			// An empty or null name gets a disabled, unchecked placeholder with no listener, so no
			// preference is ever written for it. fillWithDummyData adds one such entry.
			holder.deviceCheckBox.setText(R.string.unknowndevice);
			holder.deviceCheckBox.setChecked(false);
			holder.deviceCheckBox.setEnabled(false);
		}			
		return view;
	}
}
