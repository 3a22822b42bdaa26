/*
 * Shows the MachineManager's oil counters: the last and step distances with the distance unit, and
 * the raw oil value. A button adds oil and then reads all three again. The machine is held in
 * MODE_DISABLE while the screen is open and set back to MODE_NORMAL in onDestroy.
 */
package com.syvoto.treadmill.ui.machine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.machine.MachineManager;
import com.lannera.utility.utility;

public class RefuelActivity extends Activity implements OnClickListener {
	public static final String TAG = "RefuelActivity";

	private Context mContext;
	private MachineManager MM;
	private TextView txt_last, txt_step, txt_value;
	private Button btn_refuel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_refuel);

		mContext = this;
		txt_last = (TextView) findViewById(R.id.txt_lastdistance);
		txt_step = (TextView) findViewById(R.id.txt_step);
		txt_value = (TextView) findViewById(R.id.txt_value);
		btn_refuel = (Button) findViewById(R.id.btn_refuel);
		btn_refuel.setOnClickListener(this);
		MM = MachineManager.getInstance(mContext);
		MM.setMMode(MachineManager.MODE_DISABLE);
		MM.stop(false);
		refresh();
	}

	/**
	 * Reads all three values fresh from the MachineManager on each call. The two distances pass
	 * through utility.doubletrim with 2 before the unit string is appended; the oil value is shown
	 * as returned.
	 */
	private void refresh() {
		String km = getString(R.string.unit_txt_distance);
		txt_last.setText(String.valueOf(utility.doubletrim(MM.getOilLast(), 2))
				+ " " + km);
		txt_step.setText(String.valueOf(utility.doubletrim(MM.getOilStep(), 2))
				+ " " + km);
		txt_value.setText(String.valueOf(MM.getOilValue()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MM.setMMode(MachineManager.MODE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refuel:
			MM.addOil();
			// The counters are read again right after addOil so the display shows the updated
			// values.
			this.refresh();
			break;
		default:
			break;
		}
	}

}
