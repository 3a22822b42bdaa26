/*
 * Lets the user choose a machine model and a UI language. onCreate fills the model spinner from
 * iVersion's list, showing the "testA" and "testB" entries under display names. It preselects the
 * stored selection, or the first test model when none is stored, and puts the machine in
 * MODE_DISABLE. Select maps display names back to raw names and initializes the MachineManager
 * with the internal data path. If that init returns 0, the default name is saved or cleared, a
 * sound plays, a machine-changed broadcast goes out, the language is applied and the screen
 * closes. Test models then open the factory mode screen.
 */
package com.syvoto.treadmill.ui.machine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.element.VoiceHelper;
import com.syvoto.treadmill.ui.factorymode.FactoryModeActivity;
import com.lannera.data.DataManager;
import com.lannera.machine.MachineManager;
import com.lannera.system.SystemInfo;
import com.lannera.version.iVersion;

import java.util.ArrayList;

public class MachineActivity extends Activity implements OnClickListener,
		OnCheckedChangeListener {
	public static final String TAG = "MachineActivity";

	private Context mContext;
	private MachineManager MM;
	private Spinner spinner, spinner_lan;
	private iVersion iv;
	private Button btn_select, btn_clear;
	private CheckBox chk_language_enable;
	/**
	 * The locale country captured at creation; it drives both the language preselection and
	 * whether changeLanguage does anything.
	 */
	private String country = "";
	/**
	 * Cleared when a test model is selected, so onDestroy then leaves the machine mode as init set
	 * it, not MODE_NORMAL.
	 */
	private boolean bchangeMMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_machine);

		mContext = this;

		chk_language_enable = (CheckBox) findViewById(R.id.chk_lanugage_enable);

		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);

		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(this);

		iv = iVersion.getInstance();
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayList<String> list = iv.getList();

		// show the internal test models under readable display names
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).compareToIgnoreCase("testA") == 0) {
				list.set(i, "远航内部测试A-带扬升");
			} else if (list.get(i).compareToIgnoreCase("testB") == 0) {
				list.set(i, "远航内部测试B-无扬升");
			}
		}
		iv.printData();

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_machines, list);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);

		String dname = iv.getSelectName();
		// With no stored selection, the test A display name is preselected. If no list entry
		// matches case-insensitively, the spinner keeps its default first position.
		if (dname.length() == 0) {
			dname = "远航内部测试A-带扬升";
		}

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).compareToIgnoreCase(dname) == 0) {
				spinner.setSelection(i);
				break;
			}
		}

		MM = MachineManager.getInstance(mContext);
		// While this screen is open the mode stays MODE_DISABLE, until onDestroy runs or a test
		// model is selected.
		MM.setMMode(MachineManager.MODE_DISABLE);
		MM.stop(false);

		country = this.getResources().getConfiguration().locale.getCountry();
		spinner_lan = (Spinner) findViewById(R.id.spinner2);
		ArrayList<String> languages = new ArrayList<String>();
		languages.add("简体中文");
		languages.add("English");

		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this,
				R.layout.item_machines, languages);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_lan.setAdapter(languageAdapter);

		// Any country other than CN or US leaves the language spinner at position 0.
		if (country.compareToIgnoreCase("CN") == 0) {
			spinner_lan.setSelection(0);
		} else if (country.compareToIgnoreCase("US") == 0) {
			spinner_lan.setSelection(1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bchangeMMode) {
			MM.setMMode(MachineManager.MODE_NORMAL);
		}
	}
	
	/**
	 * Calls changeLanguage only when the chosen language differs from the country read at startup.
	 */
	private void changeLanguage(){
		// Example: with country "US" and position 0 chosen, zh/CN is applied; with country "CN"
		// and position 0, nothing is called.
		int pos = spinner_lan.getSelectedItemPosition();
		if (pos == 0) {
			if (country.compareToIgnoreCase("CN") != 0) {
				SystemInfo.changeLanguage("zh", "CN");
			}
		} else if (pos == 1) {
			if (country.compareToIgnoreCase("US") != 0) {
				SystemInfo.changeLanguage("en", "US");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select:
			// Test models get bsave false, so they are never stored as the default name.
			boolean bsave = true;
			String name = spinner.getSelectedItem().toString();
			if (name.compareToIgnoreCase("远航内部测试A-带扬升") == 0) {
				name = "testA";
				bsave = false;
				bchangeMMode = false;
			} else if (name.compareToIgnoreCase("远航内部测试B-无扬升") == 0) {
				name = "testB";
				bsave = false;
				bchangeMMode = false;
			}
			iv.setSelectName(name);
			// The returned instance is discarded; the call is only made before the static data
			// path is read.
			DataManager.getInstance(mContext);
			int ret = MM.init(this, DataManager.getInternalDataPath(),
					name);
			System.out.println("imachine ret=" + ret + "  bsave=" + bsave);

			// Any nonzero result leaves the screen open with nothing saved, no sound and no
			// broadcast.
			switch (ret) {
			case 0:
				MM.startFinish(0);
				if (bsave) {
					iv.SaveName(this, name);
					// The confirmation sound depends on reading the name back, not on the save
					// call itself.
					if (iv.getSaveName(this).length() > 0) {
						VoiceHelper.getInstance(mContext).play(VoiceHelper.SYS_YES);
					}
				} else {
					iv.SaveName(this, "");
					VoiceHelper.getInstance(mContext).play(VoiceHelper.SYS_WARNING);
				}
				new UIBroadcast(mContext)
						.sendMachineChanged();
				changeLanguage();
				// finish only schedules the close, so the factory mode activity below is still
				// started from this method.
				this.finish();
				if (name.compareToIgnoreCase("testA") == 0 || name.compareToIgnoreCase("testB") == 0) {
					Intent i = new Intent(mContext,
							FactoryModeActivity.class);
					startActivity(i);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.btn_clear:
			// The warning and dialog appear only if reading back after clearing gives an empty
			// name.
			iv.SaveName(this, "");
			if (iv.getSaveName(this).length() == 0) {
				VoiceHelper.getInstance(mContext).play(VoiceHelper.SYS_WARNING);
				new AlertDialog.Builder(mContext)
						.setTitle("设置")
						.setMessage("已成功清除默认机型")
						.setPositiveButton("确定", null)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
