/*
 * Shows one switch and six checkboxes whose states are loaded from Preferences in onCreate as the
 * strings "true" or "false", and written back by updatePreferences when the switch is tapped and
 * on every pause. Two buttons lead elsewhere. One makes sure Bluetooth is on, asking the user to
 * enable it and continuing in onActivityResult, then opens a list of paired device names and
 * classes. The other opens the app picker. On API 23 and later, each resume checks whether the app
 * may write system settings and, if not, offers a dialog that leads to the system screen granting
 * it.
 */
package de.ralroren.autohotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.Toast;

public class MainActivity extends Activity
{
	private static final String TAG = "MainActivity";
	/**
	 * Request code used to recognise the Bluetooth-enable result in onActivityResult and tell it
	 * apart from any other result.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	
	private int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 1;

	private Switch toggleButton;
	private CheckBox checkBoxShowToast;
	private CheckBox checkBoxAutoStop;
	private CheckBox checkBoxSingleSelect;
	private CheckBox checkBoxBluetoothOff;
	private CheckBox checkBoxAppSelect;
	private CheckBox checkBoxChargingOnly;
	
	/**
	 * Shared store for every flag on this screen. It is created in onCreate and written by
	 * updatePreferences.
	 */
	private Preferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		toggleButton = findViewById( R.id.toggleButton1 );
		// The view ids do not follow the field order: checkBox1 is auto stop and checkBox2 is show
		// toast, so a layout change must keep this mapping.
		checkBoxAutoStop = findViewById( R.id.checkBox1 );
		checkBoxShowToast = findViewById( R.id.checkBox2 );
		checkBoxSingleSelect = findViewById( R.id.checkBox3 );
		checkBoxBluetoothOff = findViewById( R.id.checkBox4 );
		checkBoxAppSelect = findViewById( R.id.checkBox5 );
		checkBoxChargingOnly = findViewById( R.id.checkBox6 );
	
		Button buttonSelectDevice = findViewById( R.id.buttonSelectDevice );
		Button buttonSelectApp = findViewById( R.id.buttonSelectApp );

		if (prefs == null)
			prefs = new Preferences(this);

		// A box is checked only when the stored string equals "true" exactly. A missing file falls
		// back to the Def constant, so on first launch active, show toast and auto stop start
		// checked, while the others start unchecked.
		toggleButton.setChecked(prefs.get(prefs.prefsKeyActive,prefs.prefsKeyActiveDef).equals("true"));
		checkBoxShowToast.setChecked(prefs.get(prefs.prefsKeyShowToast,prefs.prefsKeyShowToastDef).equals("true"));
		checkBoxAutoStop.setChecked(prefs.get(prefs.prefsKeyAutoStop,prefs.prefsKeyAutoStopDef).equals("true"));
		checkBoxSingleSelect.setChecked(prefs.get(prefs.prefsKeySingleSelect,prefs.prefsKeySingleSelectDef).equals("true"));
		checkBoxBluetoothOff.setChecked(prefs.get(prefs.prefsKeyBluetoothOff,prefs.prefsKeyBluetoothOffDef).equals("true"));
		checkBoxAppSelect.setChecked(prefs.get(prefs.prefsKeyAppSelect,prefs.prefsKeyAppSelectDef).equals("true"));
		checkBoxChargingOnly.setChecked(prefs.get(prefs.prefsKeyChargingOnly,prefs.prefsKeyChargingOnlyDef).equals("true"));
		
		buttonSelectDevice.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				selectBluetoothDevices();
			}
		});
		
		buttonSelectApp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				selectApps();
			}
		});
		
		
		// Only the switch saves immediately. Checkbox changes reach storage only through onPause.
		toggleButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				updatePreferences();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Settings.System.canWrite exists only from API 23, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The dialog is built again on every resume while the permission is missing, so
			// returning from the settings screen without granting it shows the dialog again.
			if (!Settings.System.canWrite(this))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder
					.setMessage( getResources().getString(R.string.settingusagedescription) )
					.setCancelable(true)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
							// The package URI opens the write-settings page for this app itself
							// rather than the general list.
							intent.setData(Uri.parse("package:" + getPackageName()));
							startActivity(intent);
						}
					});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// Saving before super.onPause makes sure all checkbox states are stored whenever the
		// activity leaves the foreground.
		updatePreferences();
		super.onPause();
	}
	
	private void selectBluetoothDevices()
	{
		// Three outcomes are possible. With no adapter, a toast is shown. With the adapter off,
		// the system enable request starts and the list opens later from onActivityResult. With
		// the adapter on, the list opens directly.
		if (BluetoothUtils.isBluetoothAvailable(MainActivity.this))
		{
			if (!BluetoothUtils.isBluetoothEnabled(MainActivity.this))
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
			else
			{
				startListView();
			}

		}
		else
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.nobluetooth), Toast.LENGTH_LONG).show();
		}

	}
	
	private void selectApps()
	{
		Intent intent = new Intent(MainActivity.this, StartAppListActivity.class);
		startActivity(intent);
	}

	private void startListView()
	{
		// Pairs two parallel lists from BluetoothUtils, names and major classes, and passes both
		// arrays as extras under DEVICE_LIST and DEVICE_LIST_CLASSES. BluetoothDeviceListActivity
		// must read them with the same keys.
		BluetoothDeviceArray deviceArray = new BluetoothDeviceArray(BluetoothUtils.getBluetoothDeviceList( MainActivity.this ),BluetoothUtils.getBluetoothDeviceMajorClassList( MainActivity.this ) );   
		if (AppConfig.BLUETOOTHDEVICEDUMMYLIST)
			deviceArray.fillWithDummyData();

		// With zero devices only a toast is shown and no list activity starts.
		if (deviceArray.size() > 0)
		{
			// wenn bluetooth-Geraete vorhanden
			if (deviceArray.size() > 0)
			{
				// wenn bluetooth-Geraete vorhanden
				// listview-Activity aufrufen
				Intent intent = new Intent(this, BluetoothDeviceListActivity.class);
				intent.putExtra("DEVICE_LIST", deviceArray.getDevicenamesArray());
				intent.putExtra("DEVICE_LIST_CLASSES", deviceArray.getDeviceMajorClassesArray());
				startActivity(intent);
			}
			else
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.nobluetoothdevices), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(MainActivity.this, getResources().getString(R.string.nobluetoothdevices), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == REQUEST_ENABLE_BT)
		{
			// Only a successful enable opens the list. If the user declines, nothing further
			// happens and the button must be pressed again.
			if (resultCode == RESULT_OK) { startListView(); }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes every flag, not only the one that changed, and each put is a separate file write. One
	 * call therefore rewrites seven files.
	 */
	private void updatePreferences()
	{
		// active
		if (toggleButton.isChecked())
			prefs.put(prefs.prefsKeyActive,"true");
		else
			prefs.put(prefs.prefsKeyActive,"false");
		
		// show toast
		if (checkBoxShowToast.isChecked())
			prefs.put(prefs.prefsKeyShowToast,"true");
		else
			prefs.put(prefs.prefsKeyShowToast,"false");
	
		// auto stop
		if (checkBoxAutoStop.isChecked())
			prefs.put(prefs.prefsKeyAutoStop,"true");
		else
			prefs.put(prefs.prefsKeyAutoStop,"false");
		
		// single select
		if (checkBoxSingleSelect.isChecked())
			prefs.put(prefs.prefsKeySingleSelect,"true");
		else
			prefs.put(prefs.prefsKeySingleSelect,"false");
			
		// bluetooth off
		if (checkBoxBluetoothOff.isChecked())
			prefs.put(prefs.prefsKeyBluetoothOff,"true");
		else
			prefs.put(prefs.prefsKeyBluetoothOff,"false");
		
		// check app select
		if (checkBoxAppSelect.isChecked())
			prefs.put(prefs.prefsKeyAppSelect,"true");
		else
			prefs.put(prefs.prefsKeyAppSelect,"false");
		
		// check if charging only
		if (checkBoxChargingOnly.isChecked())
			prefs.put(prefs.prefsKeyChargingOnly,"true");
		else
			prefs.put(prefs.prefsKeyChargingOnly,"false");	
		
	}
	
}
