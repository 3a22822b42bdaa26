/*
 * Holds a process-wide list of three float-bar entries, each with an icon, a unit image, a number
 * and a format code. getInstance creates it once, and the constructor fills it through init.
 * Readers such as HorizontalListViewAdapter fetch entries by index and size. setNumber updates a
 * value in place, and out-of-range indices give null or are ignored.
 */
package com.syvoto.treadmill.ui.floatbar;

import android.content.Context;

import com.syvoto.treadmill.R;

import java.util.ArrayList;
import java.util.List;

public class FloatTopBeanManager {
    public class FloatTopBean {
        public int iconID = 0;
        public int unitID = 0;
        public long Number;
        public int Format;

        public FloatTopBean(int image, int unit, long number, int format) {
            this.iconID = image;
            this.unitID = unit;
            this.Number = number;
            this.Format = format;
        }
    }


    /**
     * Created lazily by getInstance; the Context from the first call is kept, and later contexts
     * are ignored.
     */
    private static FloatTopBeanManager gFloatTopBeanManager = null;

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public synchronized static FloatTopBeanManager getInstance(Context context) {
        if (gFloatTopBeanManager == null) {
            gFloatTopBeanManager = new FloatTopBeanManager(context);
        }
        return gFloatTopBeanManager;
    }


    List<FloatTopBean> Beans;
    private Context mContext;

    public FloatTopBeanManager(Context context) {
        mContext = context;
        Beans = new ArrayList<>();
        init();
    }

    /**
     * Appends to the list rather than replacing it, so each extra call after construction adds
     * three more entries.
     */
    public void init() {
        FloatTopBean bean = new FloatTopBean(R.drawable.float_time, R.drawable.min, 4, 5 ) ;
        Beans.add(bean) ;
        bean = new FloatTopBean(R.drawable.float_distance, R.drawable.km, 2, 41 ) ;
        Beans.add(bean) ;
        bean = new FloatTopBean(R.drawable.float_calorie, R.drawable.kcal, 1, 4 ) ;
        Beans.add(bean) ;
    }

    /**
     * Returns null for an index below 0 or at or past the size; with the three default entries,
     * get(3) gives null.
     */
    public FloatTopBean get(int index) {
        if (index >= 0 && index < Beans.size()) {
            return Beans.get(index) ;
        }
        return null ;
    }

    public int getSize() {
        return Beans.size() ;
    }

    /**
     * Changes the shared bean object itself, and set stores that same object back, so anyone
     * already holding the bean sees the new number. Out-of-range indices are ignored.
     */
    public void setNumber(int index, long number) {
        if (index >= 0 && index < Beans.size()) {
            FloatTopBean bean = Beans.get(index) ;
            bean.Number = number ;
            Beans.set(index, bean) ;
        }
    }
}
