/*
 * Shows the shared float-bar entries as icon-number-unit rows. Count and entry data come from the
 * FloatTopBeanManager singleton on every call, so the adapter keeps no copy of its own. getView
 * reuses recycled views through a ViewHolder stored in the view's tag, then applies the entry's
 * icon, unit, format and number. A value changed through FloatTopBeanManager.setNumber appears
 * once the list asks for its views again.
 */
package com.syvoto.treadmill.ui.floatbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.ViewNumberTitle;

public class HorizontalListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Shared field reassigned on every getView call; it only points at the holder of the view
     * currently being bound.
     */
    private ViewHolder vh = new ViewHolder();
    private Context context ;

    public HorizontalListViewAdapter(Context con) {
        this.mInflater = LayoutInflater.from(con);
        this.context = con ;
    }

    private static class ViewHolder {
        private ImageView icon;
        private ViewNumberTitle number;
        private ImageView unit ;
    }

    public int getCount() {
        return FloatTopBeanManager.getInstance(context).getSize() ;
    }

    public Object getItem(int position) {
        // Returns the position itself, not the bean; callers wanting data go through
        // FloatTopBeanManager.get.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FloatTopBeanManager.FloatTopBean bean = FloatTopBeanManager.getInstance(context).get(position) ;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against the list.
            convertView = this.mInflater.inflate(R.layout.iconnumber_item, null);
            // each inflated view keeps its own holder
            this.vh = new ViewHolder();
            this.vh.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            this.vh.number = (ViewNumberTitle) convertView.findViewById(R.id.num_number);
            this.vh.unit = (ImageView) convertView.findViewById(R.id.img_unit);
            convertView.setTag(this.vh);
        } else {
            // Recycled view: reuse the holder made at first inflation instead of repeating the
            // findViewById lookups.
            this.vh = (ViewHolder) convertView.getTag();
        }

        this.vh.icon.setImageResource(bean.iconID);
        this.vh.unit.setImageResource(bean.unitID);
        // The digit argument is fixed at 0 here, whereas FloatTopItem lets its caller pick it.
        this.vh.number.setFormat(bean.Format, 0);
        this.vh.number.setNumber(bean.Number);
        return convertView;
    }
}
