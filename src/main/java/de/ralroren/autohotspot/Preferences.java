/*
 * Persists string settings as one small file per key in a private app directory and reads back
 * only the first line. Key names are paired with default strings that callers pass to get. get
 * falls back to that default when the file is missing, empty or unreadable. Both methods log I/O
 * errors and carry on instead of throwing. Besides these fixed keys, the app picker stores app
 * labels as keys through the same methods.
 */
package de.ralroren.autohotspot;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

class Preferences
{
	final String prefsKeyActive = "KeyActive";
	final String prefsKeyActiveDef = "true";
	
	final String prefsKeyAutoStop = "KeyAutoStop";
	final String prefsKeyAutoStopDef = "true";

	final String prefsKeyShowToast = "KeyShowToast";
	final String prefsKeyShowToastDef = "true";
	
	final String prefsKeyBluetoothOff = "KeyBluetoothOff";
	final String prefsKeyBluetoothOffDef = "false";
	
	final String prefsKeyChargingOnly = "KeyChargingOnly";
	final String prefsKeyChargingOnlyDef = "false";
	
	final String prefsKeySingleSelect = "KeySingleSelect";
	final String prefsKeySingleSelectDef = "false";
	final String prefsKeyDeviceIdDef = "false";
	
	final String prefsKeyAppSelect = "KeyAppSelect";
	final String prefsKeyAppSelectDef = "false";
	final String prefsKeyAppNameDef = "false";
	
	final String prefsKeyWlanState = "KeyWlanState";
	final String prefsKeyWlanStateDef = "true";
	
	final String prefsKeyStartedByService = "KeyStartedByService";
	final String prefsKeyStartedByServiceDef = "false";

	final String prefsKeyLastTimeMillis = "KeyLastTimeMillis";
	final String prefsKeyLastTimeMillisDef = "0";
	
	final String prefsKeyFallbackUsed = "KeyFallbackUsed";
	final String prefsKeyFallbackUsedDef = "false";
	
	protected final String TAG = Preferences.class.getName();
	
	private File appDir;

	Preferences(Context context)
	{
		// getDir creates the private directory if it does not exist yet, so put can write into it
		// at once.
		appDir = context.getDir("preferences",Context.MODE_PRIVATE);
	}
	
	// Each value is stored in its own file, named after the key's hash code.
	void put(String key, String value)
	{
		// The file name is the decimal form of key.hashCode(), which may be negative. Any string,
		// including an app label with spaces or slashes, therefore maps to a plain file name.
		File file = new File(appDir, String.valueOf(key.hashCode()));
		try
		{
			// FileOutputStream truncates the old content, so each put replaces the whole value. On
			// failure the new value is only logged and not stored.
			OutputStreamWriter output = new OutputStreamWriter(new FileOutputStream(file));
			try
			{
				output.write(value);
			}
			finally
			{
				output.close();
			}
		}
		catch (Exception e)
		{
			Log.d( TAG, e.toString());
		}
	}

	String get(String key,String defValue)
	{
		String ret = null;
		File file = new File(appDir, String.valueOf(key.hashCode()));
		try
		{
			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			// Only the first line is returned, so a value containing a newline would come back cut
			// short. An empty file makes readLine return null, which leads to the default below.
			ret = input.readLine();
			input.close();
		}
		catch (Exception e)
		{
			Log.d( TAG, e.toString()); 
		}
		if (ret!=null)
			return ret;
		else
			return defValue;
	}

}
