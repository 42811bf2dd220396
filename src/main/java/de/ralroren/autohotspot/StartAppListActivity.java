/*
 * Shows the installed apps with checkboxes. onCreate turns on a title-bar spinner and installs an
 * empty adapter, then asks the LoaderManager for loader 0, which AppListLoader fills. When the
 * data arrives, the adapter is refilled and the spinner hidden. On reset, the adapter is emptied
 * so it keeps no entries from a discarded load.
 */
package de.ralroren.autohotspot;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import de.ralroren.autohotspot.AppListLoaderUtils.AppEntry;
import de.ralroren.autohotspot.AppListLoaderUtils.AppListLoader;

import java.util.List;

public class StartAppListActivity extends ListActivity implements LoaderManager.LoaderCallbacks<List<AppEntry>>
{
	private static final String TAG = "StartAppListActivity";

	private StartAppListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Progress indicator in the title bar.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// requestWindowFeature above has to run before setContentView, otherwise the window
		// rejects the feature request.
		setTitle(R.string.buttonSelectApp);

		// Inflate the layout
		setContentView(R.layout.applist);

		// Start out with a progress indicator.
		setProgressBarIndeterminateVisibility(true);

		// View shown while the list is empty
		View emptyView = findViewById(R.id.empty_view);
		// The empty view is what the user sees until the loader delivers, and also if the loaded
		// list has no entries.
		getListView().setEmptyView(emptyView);

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new StartAppListAdapter(this);
		// Ticking a row is saved by the adapter itself, so this activity needs no save step when
		// it closes.
		setListAdapter(mAdapter);

		// Prepare the loader to load data. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) 
	{
		// This method creates a new Loader and returns it
		return new AppListLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data) 
	{
		// Populate the ListView with the data loaded.
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();

		// The list should now be shown; indicate progress is finished and the list can be displayed.
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Called when the loader's data is about to become invalid. setData(null) clears the rows so
	 * the adapter stops referring to that data.
	 */
	@Override
	public void onLoaderReset(Loader<List<AppEntry>> loader) 
	{
		// Clear the data in the adapter.
		mAdapter.setData(null);
	}

}
