/*
 * Lists Wi-Fi scan results as the children of a single expandable group. updateAps rebuilds the
 * list from WifiScan, marks the entries whose SSID equals the current network, and returns the
 * matching ScanResult. The group and child views reuse recycled rows through GroupHolder and
 * ItemHolder tags.
 */
package com.syvoto.treadmill.ui.system;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.utility.iout;
import com.lannera.wifi.WifiAuth;
import com.lannera.wifi.WifiScan;
import com.lannera.wifi.myWifiManager;

import java.util.ArrayList;
import java.util.List;

public class SSIDExpandableListViewAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private ArrayList<iSSID> mSSIDs = new ArrayList<iSSID>();

    public SSIDExpandableListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list itself rather than a copy, so updateAps clears and refills that
     * same list.
     */
    public SSIDExpandableListViewAdapter(Context context, ArrayList<iSSID> ssid) {
        this.context = context;
        mSSIDs = ssid;
    }

    /**
     * Rebuilds the list in place: it clears it, then adds one iSSID per scan result with its SSID,
     * level and auth string. Every result whose SSID equals the current one is marked connected,
     * and the last such result is returned. It returns null when nothing matches, when the scan
     * list is null or when an exception occurs, and in the exception case the list may be only
     * partly filled.
     */
    public ScanResult updateAps() {
        ScanResult connectedResult = null;
        try {
            mSSIDs.clear();
            List<ScanResult> listResult = WifiScan.getInstance(context).getWifiList();
            if (listResult != null) {
                String currentSsid = myWifiManager.curSSID(context);
                iout.println("curSSID=" + currentSsid);
                int size = listResult.size();
                for (ScanResult result : listResult) {
                    iSSID ssid = new iSSID();
                    ssid.ssid = result.SSID;
                    ssid.level = result.level;
                    ssid.auth = WifiAuth.findAuthTypeString(result.capabilities);
                    if (currentSsid.compareTo(result.SSID) == 0) {
                        ssid.bconnected = true;
                        connectedResult = result;
                    }
                    mSSIDs.add(ssid);
                }
            }
        } catch (Exception e) {
            Log.d("treadmill", e.getMessage());
        }
        return connectedResult;
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group, which holds every scan entry; getGroup returns the
        // whole list.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mSSIDs.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSSIDs;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mSSIDs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, null);
            groupHolder = new GroupHolder();
            groupHolder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The arrow image follows the expansion state, showing shrink when the group is open and
        // expand when it is closed.
        if (isExpanded) {
            groupHolder.img_arrow.setImageResource(R.drawable.shrink);
        } else {
            groupHolder.img_arrow.setImageResource(R.drawable.expand);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        try {
            ItemHolder itemHolder;
            // The entry is fetched before any inflation, so an out-of-range position throws into
            // the catch, which logs both positions and returns convertView as it was passed in.
            iSSID ssid = mSSIDs.get(childPosition);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, null);
                itemHolder = new ItemHolder();
                itemHolder.img_ssid = (ImageView) convertView.findViewById(R.id.img_wifi);
                itemHolder.txt_ssid = (TextView) convertView.findViewById(R.id.txt_ssid);
                itemHolder.img_lock = (ImageView) convertView.findViewById(R.id.img_lock);
                itemHolder.txt_auth = (TextView) convertView.findViewById(R.id.txt_auth);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }
            itemHolder.txt_ssid.setText(ssid.ssid);
            // The lock visibility and the auth label are reset on every bind, because a recycled
            // row would otherwise keep the previous entry's state. The label shows the connected
            // text only for the current network.
            itemHolder.img_lock.setVisibility(View.INVISIBLE);
            if (ssid.bconnected) {
                itemHolder.txt_auth.setText(context.getString(R.string.wifi_input_connected));
            } else {
                itemHolder.txt_auth.setText("");
            }
        } catch (Exception e) {
            iout.println(e.getMessage() + " groupPosition=" + groupPosition + " child=" + childPosition);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
