/*
 * Runs a hardware key test: the machine is put into key-check mode, and a four-column grid gets
 * one non-clickable button for each enabled key. Each key broadcast turns the matching button to
 * the focus background and marks it pushed. Once every key is marked, each further key event plays
 * a confirmation sound. OK clears all marks and Cancel closes the screen. The broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, which also restores normal mode.
 */
package com.syvoto.treadmill.ui.machine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.element.VoiceHelper;
import com.lannera.machine.KeyMap;
import com.lannera.machine.KeyMap.KeyName;
import com.lannera.machine.MachineManager;
import com.lannera.utility.iout;
import com.lannera.version.iVersion;

import java.util.ArrayList;

public class CheckKeyBoardActivity extends Activity implements OnClickListener {
	public static final String TAG = "CheckKeyBoardActivity";

	private Context mContext;
	private MachineManager MM;
	private iVersion iv;
	private GridLayout layout_grid;
	private Button btn_ok, btn_cancel;

	/**
	 * Parallel to key_list: index i is key_list entry i, its push flag, and grid child i, because
	 * buttons are added in list order.
	 */
	private ArrayList<KeyName> key_list;
	private boolean[] key_push_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_check_keyboard);

		mContext = this;
		iv = iVersion.getInstance();
		MM = MachineManager.getInstance(mContext);
		// The mode stays MODE_CHECKKEY for the life of this screen; onDestroy sets MODE_NORMAL
		// again.
		MM.setMMode(MachineManager.MODE_CHECKKEY);
		MM.stop(false);

		// Listens for intents with action "com.syvoto.treadmill.ui"; this registration must be
		// matched by the unregisterReceiver call in onDestroy.
		UIReceiver = new UIBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				"com.syvoto.treadmill.ui");
		registerReceiver(UIReceiver, filter);

		initGrid();
	}

	private void initGrid() {
		try {
			btn_ok = (Button) findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(this);
			btn_cancel = (Button) findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			
			int column = 4;
			layout_grid = (GridLayout) findViewById(R.id.gridLayout1);
			layout_grid.setColumnCount(column);

			key_list = KeyMap.getEnableKey();
			int ksize = key_list.size();
			// Java already starts a new boolean array as all false, so the loop below only states
			// that start explicitly.
			key_push_list = new boolean[ksize];
			for (int i = 0; i < ksize; i++) {
				key_push_list[i] = false;
			}

			int row = 1;
			if (key_list.size() < column) {
				row = 1;
			} else {
				// Example: 9 keys give 9/4+1 = 3 rows; 8 keys also give 3 rows, but the third row
				// adds nothing because its first index, 8, fails the bounds check. With 0 keys,
				// one row is tried and breaks at once.
				row = (ksize / column) + 1;
			}

			for (int r = 0; r < row; ++r) {
				for (int c = 0; c < column; ++c) {
					// Stops the last row once the flat index r*column+c passes the end of
					// key_list.
					if (r * column + c >= ksize) {
						break;
					}
					KeyName kn = key_list.get(r * column + c);
					Button view = new Button(this);
					view.setText(kn.name);
					view.setTextColor(Color.WHITE);
					view.setPadding(20, 20, 20, 20);
					view.setBackgroundResource(R.drawable.btn_ok);
					// Buttons only display state; only key broadcasts routed to doPush can change
					// them.
					view.setClickable(false);
					layout_grid.addView(view);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Scans the whole list, so if several entries share the key byte, every one of them is
	 * highlighted and marked. It returns early only when the matching grid child is missing.
	 */
	private void doPush(byte key) {
		try {
			int ksize = key_list.size();
			for (int i = 0; i < ksize; i++) {
				KeyName kn = key_list.get(i);
				if (kn.key == key) {
					View view = layout_grid.getChildAt(i);
					if (view == null) {
						return;
					}
					view.setBackgroundResource(R.drawable.btn_ok_focus);
					key_push_list[i] = true;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With an empty key list the loop never runs, so this returns true. Any exception, such as the
	 * array never being created, gives false.
	 */
	private boolean isAllPushed() {
		try {
			for (int i = 0; i < key_push_list.length; i++) {
				if (key_push_list[i] == false) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Undoes doPush for every index, which is why grid children and flags must stay index-aligned
	 * with key_list.
	 */
	private void reset() {
		try {
			int ksize = key_list.size();
			for (int i = 0; i < ksize; i++) {
				View view = layout_grid.getChildAt(i);
				view.setBackgroundResource(R.drawable.btn_ok);
				key_push_list[i] = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(UIReceiver);
		MM.setMMode(MachineManager.MODE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			this.reset();
			break;
		case R.id.btn_cancel:
			// After finish, control falls into default, which only breaks.
			this.finish();
		default:
			break;
		}
	}

	private UIBroadcastReceiver UIReceiver;

	private class UIBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Bundle bundle = intent.getExtras();
				int nmsgtype = bundle.getInt("msgtype", 0);
				switch (nmsgtype) {
				// Only key resend messages are handled; any other msgtype, including the default 0
				// when the extra is absent, is ignored.
				case UIBroadcast.MSG_KEY_RESEND:
					byte key = bundle.getByte("key");
					// The byte passed to doPush is the one stored under "value"; it replaces the
					// one just read under "key".
					key = bundle.getByte("value");
					doPush(key);
					// This check runs on every key event, so once all keys are pushed, each later
					// press plays the sound again.
					if (isAllPushed()) {
						VoiceHelper.getInstance(mContext)
								.play(VoiceHelper.SYS_YES);
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				iout.println("run UIBroadcastReceiver e=" + e.getMessage());
			}
		}
	}
}
