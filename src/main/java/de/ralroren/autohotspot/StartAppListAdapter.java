/*
 * Binds AppEntry items to rows holding an icon and a checkbox labelled with the app name. Each
 * checkbox reads its state from Preferences and writes changes straight back, using the app label
 * as the key. Ticking a row is therefore stored immediately, with no separate save.
 */
package de.ralroren.autohotspot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import de.ralroren.autohotspot.AppListLoaderUtils.AppEntry;

import java.util.List;

public class StartAppListAdapter extends ArrayAdapter<AppEntry> 
{
	private final static String TAG = "StartAppListAdapter";

	private final LayoutInflater mInflater;
	
	private Preferences prefs;

	public StartAppListAdapter(Context context) 
	{
		super(context, R.layout.startapp_list_item);
		
		mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	
		prefs = new Preferences(context);
	}

	public void setData(List<AppEntry> data) 
	{
		// clear followed by addAll replaces the whole content. A null list just leaves the adapter
		// empty, which onLoaderReset relies on.
		clear();
		if (data != null) 
		{
			addAll(data);
		}
	}

	/**
	 * Populate new items in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new row. The checkbox below therefore has no earlier listener, and
		// setChecked cannot trigger a listener left over from another position.
		View view = mInflater.inflate(R.layout.startapp_list_item, parent, false); 

		AppEntry appEntry = this.getItem(position);
				
		ImageView imageView = view.findViewById(R.id.liImageViewapp);
		imageView.setImageDrawable( appEntry.getIcon() );
		
		CheckBox myListViewCheckBox = view.findViewById(R.id.liCheckBoxapp);
	
		myListViewCheckBox.setText(appEntry.getLabel());
		// A label that was never ticked has no file, so it falls back to "false" and starts
		// unchecked.
		myListViewCheckBox.setChecked( prefs.get(appEntry.getLabel(),"false").equals("true")  );
	
		// The tag lets the listener get the entry from the clicked view instead of capturing the
		// position.
		myListViewCheckBox.setTag(appEntry);
	
		myListViewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) 
			{
				AppEntry appEntry = (AppEntry) buttonView.getTag();
				
				if (isChecked)
					prefs.put(appEntry.getLabel(),"true");
				else
					prefs.put(appEntry.getLabel(),"false");
			}
		});
	
		return view;
	
	}
	
	
}
