/*
 * Turns a list of MetroBeanScene beans into metro_item tiles for an adapter view. getView reuses a
 * recycled tile through the ViewHolder kept as its tag, fills its picture and title from the bean
 * at that position, and gives the picture a click listener that calls the bean's onClick.
 */
package com.syvoto.treadmill.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.utility.iout;

import java.util.List;

/**
 * Scene tiles (metro_item): the scene picture with its title below. A click on the picture
 * runs the bean's callback.
 */
public class MetroAdapterScene extends BaseAdapter {
	private final List<MetroBeanScene> metroBeans;
	private final Context context;

	public MetroAdapterScene(List<MetroBeanScene> metroBeans, Context context) {
		this.metroBeans = metroBeans;
		this.context = context;
	}

	public class ViewHolder {
		public ImageView imageView;
		public TextView textView;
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
		// The id is just the position, so it follows the list order rather than the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MetroBeanScene metroBean = metroBeans.get(position);
		ViewHolder holder;
		// The context must be an Activity; any other Context fails this cast.
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.metro_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageResource(metroBean.getBackground());
		holder.textView.setText(metroBean.getName());
		iout.println("MetroAdapterScene getView position=" + position + " name=" + metroBean.getName());
		convertView.setPadding(28, 8, 28, 8);
		// Set again on every call, because a recycled tile would otherwise still call the bean it
		// showed before.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
		return convertView;
	}
}
