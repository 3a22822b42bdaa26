/*
 * Adapts the pieces of a FormulaUnit into list rows showing time, speed and slope. The adapter
 * reads and edits the unit it was given. remove, insert and add change that unit and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.syvoto.treadmill.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.data.FormulaPiece;
import com.lannera.data.FormulaUnit;

public class AMDragRateAdapter extends BaseAdapter {
	private Context 		context;
	private FormulaUnit	funit;

	public AMDragRateAdapter(Context context, FormulaUnit unit) {
		this.context = context;
		this.funit = unit;
	}

	@Override
	public int getCount() {
		// The row count always comes straight from the unit, so edits made through other
		// references show on the next redraw.
		return funit.getPieceCount();
	}

	@Override
	public Object getItem(int pos) {
		return funit.getPiece(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so ids move with the rows when pieces are inserted or
		// removed.
		return pos;
	}

	public void remove(int index) {
		funit.removePiece(index);
		notifyDataSetChanged();
	}

	public void insert(int pos, FormulaPiece fp) {
		funit.insertPiece(pos, fp);
		notifyDataSetChanged();
	}
	
	public void add(FormulaPiece fp) {
		funit.addPiece(fp);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		FormulaPiece fp = (FormulaPiece) getItem(position);
		ViewHolder viewHolder;

		// Rows are inflated once and their child views cached in a ViewHolder stored as the tag;
		// recycled rows reuse the cached lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.list_item_click_remove, null);
			viewHolder.drag = (ImageView) v.findViewById(R.id.drag_handle);
			viewHolder.time = (TextView) v.findViewById(R.id.time);
			viewHolder.speed = (TextView) v.findViewById(R.id.speed);
			viewHolder.slope = (TextView) v.findViewById(R.id.slope);
			viewHolder.delete = (ImageView) v.findViewById(R.id.click_remove);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Shows the raw field values with no unit text; drag and delete are looked up but not
		// bound here.
		viewHolder.time.setText(String.valueOf(fp.Time));
		viewHolder.speed.setText(String.valueOf(fp.Speed));
		viewHolder.slope.setText(String.valueOf(fp.Slope));

		return v;
	}

	public class ViewHolder {
		public ImageView	drag;
		public TextView		time, speed, slope;
		public ImageView	delete;
	}
}
