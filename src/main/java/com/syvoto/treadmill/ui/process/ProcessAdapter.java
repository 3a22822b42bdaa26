/*
 * Turns a list of ProcessInfo into rows showing an icon, app name, memory text and a checkbox.
 * Each row caches its child views in a ViewHolder stored in its tag, so recycled rows skip
 * findViewById. Checking a box writes bselected onto that item in the list the activity also
 * holds. refreshData swaps in a new list and redraws.
 */
package com.syvoto.treadmill.ui.process;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.system.ProcessInfo;

import java.util.List;

public class ProcessAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
    private int Selected = 0;
    private Context mContext;
    private Typeface tf = null;
    List<ProcessInfo> plist;
    public ProcessAdapter(Context context, List<ProcessInfo> list) {
		this.mInflater = LayoutInflater.from(context);
		mContext = context;
		tf = Typeface.createFromAsset(mContext.getResources().getAssets(),
				"fonts/msyh.ttf");
		plist = list;
	}
    
    /**
     * Keeps the caller's list reference rather than a copy, then redraws every visible row.
     */
    public void refreshData(List<ProcessInfo> list){
    	plist = list;
    	this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		return plist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they change whenever refreshData reorders or replaces the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			// With a null parent, layout params declared on the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.list_item_process, null);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.pkgicon);
			holder.pkgName = (TextView)convertView.findViewById(R.id.pkgname);
			holder.pkgMemory = (TextView)convertView.findViewById(R.id.pkgmemory);
			holder.check = (CheckBox)convertView.findViewById(R.id.pkgcheck);
			
			if (tf != null) {
				holder.pkgName.setTypeface(tf);
				holder.pkgMemory.setTypeface(tf);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ProcessInfo info = (ProcessInfo)getItem(position);
		// Rows for null items are returned without being bound.
		if(info !=null ){
			holder.icon.setImageDrawable(info.icon);
			holder.pkgName.setText(info.appName);
			holder.pkgMemory.setText(info.memoryToString());
			// detach the recycled row's listener so it does not update the previous item
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(info.bselected);
			
			// The listener captures this row's item and position. It is replaced on every bind, so
			// a recycled row only ever writes to the item it currently shows.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					info.bselected = isChecked;
					// Stores the same object back. This requires a list that supports set, or the
					// call throws UnsupportedOperationException.
					plist.set(position, info);
				}
				
			});
			
		}
		
		return convertView;
	}

	/**
	 * Holds the four child views found once at inflation.
	 */
	final class ViewHolder {
		public ImageView icon;
		public TextView pkgName;
		public TextView pkgMemory;
		public CheckBox check;
	}
}
