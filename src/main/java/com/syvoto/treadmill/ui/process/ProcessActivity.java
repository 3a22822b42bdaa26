/*
 * Shows running processes with a checkbox per row, together with available and total memory, and
 * lets the user force-stop the checked packages or check all of them. onCreate calls initList,
 * which binds a ProcessAdapter to the process list, wires both buttons and calls refreshList to
 * reload the list and the memory label. The activity and adapter hold the same list, so selection
 * flags set by the row checkboxes are the ones onClick reads.
 */
package com.syvoto.treadmill.ui.process;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.system.ProcessInfo;
import com.lannera.system.SystemInfo;
import com.lannera.system.iProcess;
import com.lannera.utility.iExec;

import java.util.List;

public class ProcessActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ProcessActivity";

	private ProcessAdapter adapter;
	private ListView list_task;

	private Context mContext;
	private TextView txt_memory;
	private Button btn_kill;
	private Button btn_selall;

	private List<ProcessInfo> plist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_process);
		mContext = this;

		initList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initList(){
		
		plist = iProcess.getRunningProcess(mContext);
		list_task = (ListView) findViewById(R.id.listView1);
		list_task.setVerticalScrollBarEnabled(false);
		list_task.setHorizontalScrollBarEnabled(false);

		adapter = new ProcessAdapter(this, plist);
		list_task.setAdapter(adapter);

		txt_memory = (TextView) findViewById(R.id.textView2);

		btn_kill = (Button) findViewById(R.id.btn_kill);
		btn_kill.setOnClickListener(this);

		btn_selall = (Button) findViewById(R.id.btn_selall);
		btn_selall.setOnClickListener(this);
		// Fills the memory label on first display. It also fetches the process list a second time
		// and passes it to the adapter.
		refreshList();
	}
	
	private void refreshList(){
		plist = iProcess.getRunningProcess(mContext);
		adapter.refreshData(plist);
		// Label shows available memory, then total memory.
		txt_memory.setText("可用: " + SystemInfo.getAvailMemory(mContext) + " / 总共: "
				+ SystemInfo.getTotalMemory(mContext));
	}

	@Override
	public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_kill:
					// Declared in this case, but a switch block has a single scope, so the
					// btn_selall case reuses the variable. It is assigned before each read.
					ProcessInfo info;
					for (int i = 0; i < plist.size(); i++) {
						info = plist.get(i);
						if (info.bselected) {
							// Each checked entry's package name is sent to iExec.execRootCmdSilent
							// as an am force-stop command, one per package. The list is reloaded
							// afterwards so the stopped processes drop out.
							iExec.execRootCmdSilent("am force-stop " + info.pkgName + "\n");
						}
					}
					refreshList();
					break;
				case R.id.btn_selall:
					for (int i = 0; i < plist.size(); i++) {
						info = plist.get(i);
						info.bselected = true;
						// The flag is changed on the object itself, so this writes back the same
						// reference.
						plist.set(i, info);
					}
					// Notifies the list so every row's checkbox is redrawn as checked.
					adapter.refreshData(plist);
					break;
				default:
					break;
				}
	}

}
