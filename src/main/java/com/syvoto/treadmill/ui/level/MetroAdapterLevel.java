/*
 * Adapter for one page of level tiles that binds each MetroBeanLevel into a new or recycled tile.
 * An unlocked level gets the normal background, its distance and calorie texts, and a stacked
 * column chart that generateStackedData draws from the level's TimeBulk. A locked level gets the
 * lock background, with its title and chart hidden. Taps on the tile and on its chart both call
 * the bean's onClick, which decides whether a run starts.
 */
package com.syvoto.treadmill.ui.level;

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

public class MetroAdapterLevel extends BaseAdapter {
    private Context context;

    /**
     * One page slice handed in by LevelActivity; the adapter only reads it.
     */
    private List<MetroBeanLevel> metroBeans;

    /**
     * Padding in pixels applied to every tile on each bind.
     */
    private static final int PADDING = 8;

    public MetroAdapterLevel(List<MetroBeanLevel> metroBeans, Context context) {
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

    public class ViewHolder {
        public LinearLayout rl;
        public TextView name1 ;
        public TextView context1;
        public TextView name2;
        public TextView context2;

        public ColumnChartView chart;

    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final MetroBeanLevel metroBean = metroBeans.get(position);
        // Casts the context to Activity, so the adapter must be built with an Activity, as
        // LevelActivity does.
        LayoutInflater mInflater = ((Activity)context).getLayoutInflater();
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.metro_item_fast, null);

            holder = new ViewHolder();
            holder.chart = (ColumnChartView) convertView.findViewById(R.id.chart_fast);
            holder.rl = (LinearLayout)convertView.findViewById(R.id.rl);
            holder.name1 = (TextView)convertView.findViewById(R.id.name1);
            holder.context1 = (TextView)convertView.findViewById(R.id.context1);
            holder.name2 = (TextView)convertView.findViewById(R.id.name2);
            holder.context2 = (TextView)convertView.findViewById(R.id.context2);
            Log.i("getView", "+++++:list" + position + ",width" + holder.rl.getLayoutParams().width);
            
            convertView.setTag(holder);
            
        }
        else
        {
            // Recycled view: reuse the holder stored in its tag.
            holder = (ViewHolder)convertView.getTag();
            
        }
        // A recycled view may still carry the other state's settings, so each branch resets the
        // background and the visibility of the title and chart.
        if (metroBean.isEnable())
        {
        	holder.rl.setBackgroundResource(R.drawable.aerobic_bg);
            convertView.findViewById(R.id.title).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.chart_fast).setVisibility(View.VISIBLE);
            // Rebuilt on every bind because the holder's chart may still show another level's
            // data.
            generateStackedData(holder.chart,metroBean.timebulk) ;

            holder.name1.setText(metroBean.getName1());
            holder.context1.setText(metroBean.getContext1());
            holder.name2.setText(metroBean.getName2());
            holder.context2.setText(metroBean.getContext2());
        }
        else
        {
        	holder.rl.setBackgroundResource(R.drawable.aerobic_bg_lock);
            convertView.findViewById(R.id.title).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.chart_fast).setVisibility(View.INVISIBLE);
        }
        
        
        convertView.setPadding(PADDING,PADDING,PADDING,PADDING);
        // Listeners are replaced on each bind, so a recycled view calls the bean now at this
        // position, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metroBean.onClick();
            }
        });

        // The chart gets the same action, so taps on it count as tile taps too.
        holder.chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metroBean.onClick();
            }
        });
        return convertView;
    }

    /**
     * Builds one stacked column per time piece, each made of eight unit-high segments at
     * thresholds 0, 20, …, 140. A segment is blue when its threshold is at or below the piece's
     * Speed and transparent otherwise. With Speed 65, thresholds 0, 20, 40 and 60 are blue and 80
     * to 140 are transparent, so four blue units rise from the base; a Speed of 140 or more fills
     * all eight.
     */
    private void generateStackedData(ColumnChartView chart, TimeBulkArray.TimeBulk timebulk) {
        List<Column> columns = new ArrayList<Column>();
        for(int i=0;i<timebulk.getPieceCount();i++) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>() ;

            TimeBulkArray.TimePiece fp = timebulk.getPiece(i) ;

            for (int j = 0; j < 160; j += 20)
            {
                if(j <= fp.Speed)   values.add(new SubcolumnValue(1, Color.BLUE));
                else     values.add(new SubcolumnValue(1, Color.TRANSPARENT));
            }

            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(false);

            columns.add(column);
        }
        ColumnChartData data = new ColumnChartData(columns);
        data.setStacked(true);
        // Base 0 with no axes leaves only the bars, and disabling zoom keeps the small tile chart
        // fixed.
        data.setBaseValue(0)  ;
        data.setAxisXBottom(null) ;
        data.setAxisYLeft(null) ;
        chart.setColumnChartData(data);
        chart.setZoomEnabled(false) ;
    }

}
