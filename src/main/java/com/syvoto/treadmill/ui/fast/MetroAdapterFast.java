/*
 * Binds each MetroBeanFast to a grid tile with two label/value text pairs and a stacked column
 * chart of its TimeBulk speeds. getView inflates metro_item_fast only when no recycled view is
 * given, and caches the subviews in a ViewHolder stored as the view's tag. Every call rebinds the
 * texts, the chart and the click listeners, so a recycled tile always shows the bean at the
 * current position. A click on the tile or on its chart goes to the bean's onClick.
 */
package com.syvoto.treadmill.ui.fast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.data.v2.TimeBulkArray;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class MetroAdapterFast extends BaseAdapter {

	private List<MetroBeanFast> metroBeans;
	private Context context;
	private static final int PADDING = 8;

	public MetroAdapterFast(List<MetroBeanFast> metroBeans, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MetroBeanFast metroBean = metroBeans.get(position);
		ViewHolder holder;
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater mInflater=((Activity)context).getLayoutInflater();
		if (convertView == null) {
			convertView =mInflater.inflate(R.layout.metro_item_fast,
					null);

			holder = new ViewHolder();
			holder.chart = (ColumnChartView) convertView
					.findViewById(R.id.chart_fast);
			holder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			holder.context1 = (TextView) convertView.findViewById(R.id.context1);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);

			holder.context2 = (TextView) convertView.findViewById(R.id.context2);
			Log.i("getView", "+++++:list" + position + ",width"
					+ holder.rl.getLayoutParams().width);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean's timebulk must already be set through setNameContext, since
		// generateStackedData reads its pieces.
		generateStackedData(holder.chart, metroBean.timebulk);


		holder.name1.setText(metroBean.getName1());
		holder.context1.setText(metroBean.getContext1());
		holder.name2.setText(metroBean.getName2());
		holder.context2.setText(metroBean.getContext2());


		holder.rl.setBackgroundResource(R.drawable.aerobic_bg);
		convertView.setPadding(PADDING,PADDING,PADDING,PADDING);
		// New listeners replace those from an earlier binding, so a recycled view never forwards
		// clicks to the bean it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
		holder.chart.setOnClickListener(new View.OnClickListener() {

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
		public ColumnChartView chart;
		public LinearLayout rl;
	}
	/**
	 * Builds one stacked column per piece of the bulk and installs the result as the chart's data.
	 */
	private void generateStackedData(ColumnChartView chart,TimeBulkArray.TimeBulk bulk) {

		List<Column> columns = new ArrayList<Column>();
		List<SubcolumnValue> values;
		for (int i = 0; i < bulk.getPieceCount(); ++i) {

			values = new ArrayList<SubcolumnValue>();
			TimeBulkArray.TimePiece fp = bulk.getPiece(i);
			// one blue cell per 20 speed units, up to 8 cells per column
			for (int j =0;j<160;j+=20) {
				if(j<=fp.Speed){
					   values.add(new SubcolumnValue(1, Color.BLUE));
				}
				else{
					// Transparent cells keep every column at a total of 8 units, so all columns
					// share one height scale no matter the speed.
					values.add(new SubcolumnValue(1, Color.TRANSPARENT));
				}
			}

			Column column = new Column(values);
			column.setHasLabels(false);
			column.setHasLabelsOnlyForSelected(false);

			columns.add(column);
		}

		ColumnChartData data = new ColumnChartData(columns);
		// Stacking piles the subcolumns vertically instead of drawing them side by side.
		data.setStacked(true);
		data.setBaseValue(0f);
		// Setting both axes to null leaves the chart without axes.
		data.setAxisXBottom(null);
		data.setAxisYLeft(null);

		chart.setColumnChartData(data);

		chart.setZoomEnabled(false);

	}
}
