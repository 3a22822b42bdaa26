/*
 * Backs the weight-history list on the scale screen by reading the `BlueToothHistory` singleton
 * directly instead of holding its own copy of the data. The count and the items are fetched live
 * on every call, so a call to `refreshData` or `notifyDataSetChanged` after the history is
 * reloaded or added to is enough to redraw the list. `getView` recycles row views through a
 * `ViewHolder` kept in the view tag. Each row shows the record's date and its weight converted to
 * kilograms.
 */
package com.syvoto.treadmill.ui.scale;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.bluetooth.BlueToothHistory;
import com.lannera.bluetooth.btscale;
import com.lannera.utility.utility;

public class HistoryAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	private int Selected = 0;
	/**
	 * Loaded once per adapter; it is applied only when a row is first inflated, and recycled rows
	 * keep the typeface they already have.
	 */
	private Typeface tf = null;

	public HistoryAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);	
		mContext = context;
		tf =Typeface.createFromAsset(mContext.getResources().getAssets(),"fonts/msyh.ttf");
	}
	public void setSelected(int select){
		Selected = select;
		notifyDataSetChanged();
	}
	public int getSelected(){
		return Selected;
	}
	public void refreshData(){
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		// Queried on every call, so the list length follows reloads and additions made through the
		// singleton elsewhere.
		return BlueToothHistory.getInstance(mContext).getSize();

	}

	@Override
	public Object getItem(int position)
	{
		return BlueToothHistory.getInstance(mContext).get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, so they are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//如果缓存convertView为空，则需要创建View
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_history, null);
			holder.Date = (TextView) convertView.findViewById(R.id.txt_item_date);
			holder.Weight = (TextView) convertView.findViewById(R.id.txt_item_weight);
			if(tf !=null){
				holder.Date.setTypeface(tf);
				holder.Weight.setTypeface(tf);
			}
			//将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
			convertView.setTag(holder);		

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();	
		}
		btscale	history	=	(btscale)	getItem(position);
		if(history	!=	null){
			// Same conversion the scale screen uses for live readings: the raw stored weight and
			// 20 go through `utility.div`, and the result is shown with a Kg suffix.
			float weightKg	=	utility.div(history.weight, 20L) ;
			holder.Date.setText(utility.dateToStringS(history.date));	
			holder.Weight.setText(new StringBuilder(String.valueOf(weightKg)).append("  Kg"));
		}
		return convertView;
	}


	final class ViewHolder
	{
		public TextView Date;
		public TextView Weight;	            
	}
}
