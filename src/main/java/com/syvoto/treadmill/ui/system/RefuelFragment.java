/*
 * Shows oil figures read from MachineManager: the last distance and the step, each passed through
 * utility.doubletrim with 2 and followed by the distance unit, plus a plain value. The refuel
 * button calls addOil and then redraws. refresh also runs when the view is created.
 */
package com.syvoto.treadmill.ui.system;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.machine.MachineManager;
import com.lannera.utility.utility;

import java.util.Timer;
import java.util.TimerTask;

public class RefuelFragment extends Fragment implements View.OnClickListener {
    private TextView txt_last;
    private TextView txt_step;
    private TextView txt_value;
    private Button btn_refuel;
    private Context mContext;
    private MachineManager MM;
    private Timer timer = null;

    TimerTask task = new TimerTask() {
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system6, container,
                false);
        mContext = getActivity();
        txt_last = (TextView) rootView.findViewById(R.id.txt_lastdistance);
        txt_step = (TextView) rootView.findViewById(R.id.txt_step);
        txt_value = (TextView) rootView.findViewById(R.id.txt_value);
        btn_refuel = (Button) rootView.findViewById(R.id.btn_refuel);
        btn_refuel.setOnClickListener(this);
        MM = MachineManager.getInstance(mContext);
        refresh();
        return rootView;
    }

    /**
     * Reads all three values fresh on each call, so the labels show what MachineManager reports at
     * that moment. It uses getString, so the fragment must be attached when this runs.
     */
    private void refresh() {
        String km = getString(R.string.unit_txt_distance);
        txt_last.setText(String.valueOf(utility.doubletrim(MM.getOilLast(), 2)) + " " + km);
        txt_step.setText(String.valueOf(utility.doubletrim(MM.getOilStep(), 2)) + " " + km);
        txt_value.setText(String.valueOf(MM.getOilValue()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refuel: {
                // addOil runs before refresh, so the labels show the state after the update.
                MM.addOil();
                refresh();
            }
            break;
        }
    }

}
