/*
 * Adapts a list of MetroBeanStrenuous items into row views, each holding a chart and two label and
 * value text pairs. Rows are recycled through a ViewHolder stored in the view's tag. On every bind
 * the bean's TimeBulk is redrawn, with speed as columns and slope as a line. Taps on the row and
 * on its chart both go to the bean's onClick. The context must be an Activity, because getView
 * casts it to reach the layout inflater.
 */
package com.syvoto.treadmill.ui.strenuous;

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
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class MetroAdapterStrenuous extends BaseAdapter{
    private List<MetroBeanStrenuous> metroBeans;
    private Context context;
    /**
     * Measured in pixels, since setPadding takes pixel values. It is applied to every row.
     */
    private static final int PADDING = 8;
 
    public MetroAdapterStrenuous(List<MetroBeanStrenuous> metroBeans, Context context) {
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
        // The position doubles as the item id, so ids are not tied to a particular bean.
        return position;
    }
 
    @Override
    public View getView(int position , View convertView, ViewGroup parent) {
        final MetroBeanStrenuous metroBean = metroBeans.get(position);
        // Throws ClassCastException if the adapter was built with a context that is not an
        // Activity.
        LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
        ViewHolder holder;
        if (convertView == null) { 
        	convertView = mInflater.inflate(R.layout.metro_item_strenuous, null);
        	holder = new ViewHolder();
			holder.chart = (ComboLineColumnChartView) convertView.findViewById(R.id.chart_strenuous);
			holder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
			holder.name1 = (TextView) convertView.findViewById(R.id.name1);
			holder.context1 = (TextView) convertView.findViewById(R.id.context1);
			holder.name2 = (TextView) convertView.findViewById(R.id.name2);
			holder.context2 = (TextView) convertView.findViewById(R.id.context2);
			// Logs the declared width of the rl layout for each newly inflated row.
			Log.i("getView", "+++++:list" + position + ",width"
					+ holder.rl.getLayoutParams().width);

			convertView.setTag(holder);		
        } else {
			holder = (ViewHolder) convertView.getTag();
		}
        // The chart is rebuilt on every bind, recycled rows included, so a reused row never keeps
        // an earlier bean's data. timebulk must already be set through setNameContext.
        generateData(holder.chart,metroBean.timebulk);
        holder.name1.setText(metroBean.getName1());
		holder.context1.setText(metroBean.getContext1());
		holder.name2.setText(metroBean.getName2());
		holder.context2.setText(metroBean.getContext2());

		holder.rl.setBackgroundResource(R.drawable.aerobic_bg);
        
        convertView.setPadding(PADDING, PADDING, PADDING, PADDING);
        // New listeners are attached on each bind. Each one captures this position's bean, which
        // replaces the listener left by any bean that used this view before.
        convertView.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                //回调BeanCallback的onClick()方法
                metroBean.onClick();
            }
        });
        // The chart gets the same listener, so a tap on it also reaches the bean's callback.
        holder.chart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				metroBean.onClick();
			}
		});
        return convertView;
    }   

    // Columns show the speed of each piece, the line shows its slope.
    private void generateData(ComboLineColumnChartView chart,TimeBulkArray.TimeBulk bulk) {
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> svalues;
        List<PointValue> lvalues =new ArrayList<PointValue>();
        int i=0;
        // Adds one column per piece, each with a single blue subcolumn. Speed is divided by 10, so
        // a piece with Speed 65 gives a column 6.5 high.
        for (i = 0; i <bulk.getPieceCount(); ++i) {
            
            svalues = new ArrayList<SubcolumnValue>();
            TimeBulkArray.TimePiece fp =bulk.getPiece(i);
            svalues.add(new SubcolumnValue(fp.Speed/10.0f, Color.BLUE));
            Column column = new Column(svalues);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        List<Line> lines = new ArrayList<Line>();
        // Point x values are piece indexes, so point i sits over column i. Slope is plotted
        // unscaled.
        for (i = 0; i <bulk.getPieceCount(); ++i) {
            TimeBulkArray.TimePiece fp =bulk.getPiece(i);
            lvalues.add(new PointValue(i,fp.Slope));
        }
		Line line =new Line(lvalues);
		line.setColor(Color.CYAN);
		// The slope is drawn as a smoothed cyan curve with no point markers or labels.
		line.setCubic(true);
		line.setHasLabels(false);
		line.setHasLines(true);
		line.setHasPoints(false);
		lines.add(line);
		
		LineChartData linedata =new LineChartData(lines);
		ColumnChartData columndata = new ColumnChartData(columns);
        ComboLineColumnChartData data = new ComboLineColumnChartData(columndata,linedata);
        
        // Both axes are removed, so only the bars and the curve show in the row.
        data.setAxisXBottom(null);
        data.setAxisYLeft(null);

        chart.setComboLineColumnChartData(data);
        chart.setZoomEnabled(false);
    }

    public class ViewHolder {
    	public ComboLineColumnChartView chart;
    	public LinearLayout rl;
    	public TextView name1,context1,name2,context2;

    }
}
