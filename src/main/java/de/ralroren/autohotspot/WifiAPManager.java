/*
 * Switches the hotspot on and off through hidden platform methods reached by reflection. Below API
 * 25 it uses WifiManager's setWifiApEnabled. From API 25 it first starts tethering through the
 * connectivity service's internal binder and falls back to the older call only if that throws. The
 * path taken is recorded in Preferences under the fallback key, so setWifiApDisabled later stops
 * the hotspot the same way. Both disable paths block the calling thread for three seconds before
 * optionally turning Wi-Fi back on.
 */
package de.ralroren.autohotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public class WifiAPManager
{
	private static final String TAG = "WifiAPManager";

	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnectivityManager;
	
	private Context context;
	private Preferences prefs;

	public WifiAPManager(Context context)
	{
		this.context = context;
		
		mWifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (prefs == null)
			prefs = new Preferences(context);
	}

	/**
	 * Checks, if WLAN is enabled.
	 *
	 * @return true, wenn WLAN enabled
	 */
	public boolean isWifiEnabled()
	{
		if (mWifiManager != null)
		{
			boolean state = false;
			// Enabled, enabling and unknown states all count as on. Only disabled or disabling
			// give false.
			if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING)
			{
				state = true;
			}
			return state;
		}
		else
		{
			Log.e(TAG, "mWifiManager is null");
		}
		return false;
	}

	/**
	 * Creates an AP.
	 *
	 * @return true, when AP created.
	 */
	public boolean setWifiApEnabled()
	{
		// API 25 is the boundary between the two code paths, used in both setWifiApEnabled and
		// setWifiApDisabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			// Stored as "false" so a later disable picks its path from the SDK level alone.
			prefs.put(prefs.prefsKeyFallbackUsed,"false");
			return setWifiApEnabledAndroid7();
		}
		else
		{
			if (setWifiApEnabledAndroid8())
			{
				prefs.put(prefs.prefsKeyFallbackUsed,"false");
				return true;
			}
			else
			{   // no success, try fallback
				// Setting the marker makes setWifiApDisabled use the matching old-style call
				// instead of stopTethering.
				prefs.put(prefs.prefsKeyFallbackUsed,"true");
				return setWifiApEnabledAndroid7();
			}
		}
	}

	/**
	 * Disables the AP.
	 *
	 * @param setWifiActive When true: re-enable WLAN after the AP is disabled.
	 * @return true, when successful.
	 */
	public boolean setWifiApDisabled(boolean setWifiActive)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
		{
			return setWifiApDisabledAndroid7(setWifiActive);
		}
		else if (prefs.get(prefs.prefsKeyFallbackUsed,prefs.prefsKeyFallbackUsedDef).equals("true"))
		{
			// The marker is consumed here, so a second disable without a new enable goes the
			// stopTethering route.
			prefs.put(prefs.prefsKeyFallbackUsed,"false");
			return setWifiApDisabledAndroid7(setWifiActive);
		}
		else
		{
			return setWifiApDisabledAndroid8(setWifiActive);
		}
	}

	/**
	 * Creates an AP for older systems.
	 *
	 * @return true, if successful.
	 */
	private boolean setWifiApEnabledAndroid7()
	{
		if (mWifiManager != null)
		{
			try
			{
				// Station Wi-Fi is switched off before the hotspot call. setWifiApDisabled can
				// turn it back on later.
				mWifiManager.setWifiEnabled(false);
				Method enableAccessPoint = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
				// Returns the hidden method's Boolean result as it is. Any reflection or
				// invocation failure is caught and turns into false.
				return (Boolean) enableAccessPoint.invoke(mWifiManager, null, true);
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			Log.e(TAG, "mWifiManager is null");
		}
		return false;
	}

	/**
	 * Creates an AP for newer systems via tethering.
	 *
	 * @return true, wenn erfolgreich.
	 */
	private boolean setWifiApEnabledAndroid8()
	{
		if (mConnectivityManager != null)
		{
			try
			{
				// Reads the private mService field of the ConnectivityManager and passes it to
				// callStartTethering. true only means the call returned without throwing; the
				// result receiver is never consulted.
				Field mServiceField = mConnectivityManager.getClass().getDeclaredField("mService");
				mServiceField.setAccessible(true);
				Object mService = mServiceField.get(mConnectivityManager);

				callStartTethering(mService);
				return true;
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			Log.e(TAG, "mConnectivityManager is null");
		}
		return false;
	}

	private void callStartTethering(Object mService) throws ReflectiveOperationException
	{
		Class<?> iConnectivityManager = Class.forName("android.net.IConnectivityManager");

		// The receiver has no handler and its results are ignored.
		ResultReceiver resultReceiver = new ResultReceiver(null);

		try
		{
			// The three-argument signature is tried first. Only a NoSuchMethodException leads to
			// the four-argument form. Any other exception propagates to setWifiApEnabledAndroid8,
			// which returns false and so triggers the fallback.
			Method startTethering = iConnectivityManager.getDeclaredMethod("startTethering", int.class, ResultReceiver.class, boolean.class);
			startTethering.invoke(mService, ConnectivityManager.TYPE_MOBILE, resultReceiver, false);
		}
		catch (NoSuchMethodException e)
		{
			// newer signature additionally takes the calling package name
			Method startTethering = iConnectivityManager.getDeclaredMethod("startTethering", int.class, ResultReceiver.class, boolean.class, String.class);
			startTethering.invoke(mService, ConnectivityManager.TYPE_MOBILE, resultReceiver, false, "de.ralroren.autohotspot");
		}
	}

	/**
	 * Deletes the AP for older systems.
	 *
	 * @param setWifiActive WLAN re-enable.
	 * @return true, if successfull.
	 */
	private boolean setWifiApDisabledAndroid7(boolean setWifiActive)
	{
		if (mWifiManager != null)
		{
			try
			{
				Method enableAccessPoint = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
				// The same hidden method as in setWifiApEnabledAndroid7, with false to switch the
				// hotspot off.
				Boolean result = (Boolean) enableAccessPoint.invoke(mWifiManager, null, false);

				// give WLAN time to get turned off
				Thread.sleep(3000);

				// After the wait, Wi-Fi is turned on whenever setWifiActive is set, without first
				// checking its state. The returned value reflects only the hotspot call.
				if (setWifiActive)
				{
					mWifiManager.setWifiEnabled(true);
				}
				return result;
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			Log.e(TAG, "mWifiManager is null");
		}
		return false;
	}

	/**
	 * Deletes the AP for newer systems via tethering.
	 *
	 * @param setWifiActive When true, re-enable WLAN if it is off.
	 * @return true, if successful.
	 */
	private boolean setWifiApDisabledAndroid8(boolean setWifiActive)
	{
		if (mConnectivityManager != null)
		{
			try
			{
				// Unlike the start path, stopTethering is looked up on the ConnectivityManager
				// class itself, not on the internal service object.
				Method stopTethering = mConnectivityManager.getClass().getDeclaredMethod("stopTethering", int.class);
				stopTethering.invoke(mConnectivityManager, ConnectivityManager.TYPE_MOBILE);

				// give WLAN time to get turned off
				Thread.sleep(3000);

				// restore WLAN
				if (!isWifiEnabled() && setWifiActive)
				{
					// Wi-Fi is turned on only if it is still off after the wait and the caller
					// asked for it. The method reports true whenever nothing threw.
					mWifiManager.setWifiEnabled(true);
				}
				return true;
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			Log.e(TAG, "mConnectivityManager is null");
		}
		return false;
	}

}
