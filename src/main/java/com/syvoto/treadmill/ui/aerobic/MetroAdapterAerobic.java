/*
 * Feeds a list of MetroBeanAerobic beans to an AdapterView, one metro_item_aerobic view per
 * position, and reuses old views through a ViewHolder kept in each view's tag. getView binds the
 * bean's picture, its two name and text pairs and the aerobic_bg background on every call. It also
 * sets fresh click listeners that hold the current bean, so a reused view never runs the click of
 * the bean it showed before.
 */
package com.syvoto.treadmill.ui.aerobic;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;

import java.util.List;

/**
 * Aerobic program tiles: the program's picture over its distance and calorie texts. A click on
 * the tile or the picture runs the bean's callback.
 */
public class MetroAdapterAerobic extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so the count and items follow whatever it holds at
	 * each call.
	 */
	private List<MetroBeanAerobic> metroBeans;
	private Context context;
	private static final int PADDING = 8;

	public MetroAdapterAerobic(List<MetroBeanAerobic> metroBeans, Context context) {
		super();
		this.metroBeans = metroBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return metroBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return metroBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a bean only while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MetroBeanAerobic metroBean = metroBeans.get(position);
		ViewHolder holder;
		// The context is cast to an Activity, so a non-Activity Context here throws
		// ClassCastException.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes on the layout's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.metro_item_aerobic, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			holder.context1 = (TextView) convertView.findViewById(R.id.context1);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);
			holder.context2 = (TextView) convertView.findViewById(R.id.context2);
			convertView.setTag(holder);

		} else {
			// A reused view already holds its ViewHolder, set in the tag when the view was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		// A resource id wins over a Drawable, as on the home tiles.
		if (metroBean.getImageView() != 0) {
			holder.image.setImageResource(metroBean.getImageView());
		} else {
			holder.image.setImageDrawable(metroBean.getImageIcon());
		}

		holder.name1.setText(metroBean.getName1());
		holder.context1.setText(metroBean.getContext1());
		holder.name2.setText(metroBean.getName2());
		holder.context2.setText(metroBean.getContext2());

		holder.rl.setBackgroundResource(R.drawable.aerobic_bg);
		// Eight pixels on every side, set again on each bind.
		convertView.setPadding(PADDING, PADDING, PADDING, PADDING);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
		// Setting a listener makes the picture clickable, so it takes its own taps; giving it the
		// bean's action as well keeps a tap on the picture working like a tap on the tile.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView name1;
		public TextView context1;
		public TextView name2;
		public TextView context2;
		public ImageView image;
		public LinearLayout rl;
	}
}
