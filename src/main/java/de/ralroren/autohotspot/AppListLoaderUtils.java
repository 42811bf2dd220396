/*
 * Loads the installed apps that have a launch intent, for the app picker. Each entry's label is
 * computed as AutoHotSpotBroadcastReceiver.startApps computes its app name, since the picker
 * stores a tick under the label and the receiver reads it back under that name.
 */
package de.ralroren.autohotspot;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AppListLoaderUtils
{
	public static class AppEntry
	{
		private final String mLabel;
		private final Drawable mIcon;

		AppEntry(String label, Drawable icon)
		{
			mLabel = label;
			mIcon = icon;
		}

		public String getLabel()
		{
			return mLabel;
		}

		public Drawable getIcon()
		{
			return mIcon;
		}
	}

	public static class AppListLoader extends AsyncTaskLoader<List<AppEntry>>
	{
		public AppListLoader(Context context)
		{
			super(context);
		}

		@Override
		protected void onStartLoading()
		{
			forceLoad();
		}

		@Override
		public List<AppEntry> loadInBackground()
		{
			PackageManager pm = getContext().getPackageManager();
			List<AppEntry> entries = new ArrayList<AppEntry>();
			for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA))
			{
				if (pm.getLaunchIntentForPackage(app.packageName) != null)
				{
					CharSequence label = app.loadLabel(pm);
					entries.add(new AppEntry(label != null ? label.toString() : app.packageName, app.loadIcon(pm)));
				}
			}
			return entries;
		}
	}
}
