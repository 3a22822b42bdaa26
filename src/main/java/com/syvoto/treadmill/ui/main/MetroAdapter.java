/*
 * Renders a list of MetroBean entries as image-and-label tiles from the metro_item layout, reusing
 * row views through a ViewHolder kept in each row's tag. Each getView call binds the bean at that
 * position, sends image clicks to MetroBean.onClick and swaps in the bean's pressed image while
 * the image is touched. The Context must be an Activity, because its layout inflater is obtained
 * by a cast.
 */
package com.syvoto.treadmill.ui.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.utility.iout;

import java.util.List;

public class MetroAdapter extends BaseAdapter  {
	private final List<MetroBean> metroBeans;
	private final Context context;

	public MetroAdapter(List<MetroBean> metroBeans,Context context) {
		this.metroBeans = metroBeans;
		this.context = context;
	}
	public class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}

	@Override
	public int getCount() {
		iout.println("MetroAdapter getCount()" + metroBeans.size());
		return metroBeans.size();
	}

	@Override
	public Object getItem(int position) {
		iout.println("MetroAdapter position" + position);
		return metroBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		iout.println("MetroAdapter getView position=" + position);
		 final MetroBean metroBean = metroBeans.get(position);
		ViewHolder holder;
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		// Only a newly inflated row gets a holder; a recycled row reuses the one stored in its
		// tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.metro_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			// Bound when the row is inflated; the touch listener below swaps the images of the row
			// it is set on, which may show another bean by the time it is touched.
			metroBean.rowImage = holder.imageView;
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A resource id takes precedence over a Drawable icon; when a bean has neither, a recycled
		// row keeps the image and label it showed last.
		if(metroBean.getImageView()!=0)
		{
			holder.imageView.setImageResource(metroBean.getImageView());
			holder.textView.setText(metroBean.getFunctionName());
		}else if(metroBean.getImageIcon()!=null)
		{
			holder.imageView.setImageDrawable(metroBean.getImageIcon());
			holder.textView.setText(metroBean.getFunctionName());
		}
		iout.println("MetroAdapter getView name=" +metroBean.getFunctionName()+" image="+metroBean.getImageView());
		//显示框之间距离
		convertView.setPadding(28, 8, 28, 8);
		// Clears any listeners on the row itself so that only the image reacts; the image's
		// listeners are replaced on every bind, so a recycled row calls the bean it currently
		// shows.
		convertView.setOnTouchListener(null);
		convertView.setOnClickListener(null);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
		holder.imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows imageDown while pressed and restores the normal image, or the icon, on
				// release or when the press is taken over. An imageDown of 0 clears the image while
				// pressed.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (metroBean.getImageView() != 0)
						holder.imageView.setImageResource(metroBean.getImageView());
					else
						holder.imageView.setImageDrawable(metroBean.getImageIcon());
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					holder.imageView.setImageResource(metroBean.getImageDown());
				}
				// Returning false leaves the event unconsumed, so the image's own touch handling
				// still runs and the click listener fires on release.
				return false;
			}
		});
		return convertView;
	}

}
