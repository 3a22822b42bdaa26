/*
 * Builds the system-information page. refreshUI fills in the app's package version, the machine
 * library version, and the producer and device name from MachineConfig, and it sets logo
 * visibility; it runs when the view is created and again on each onStart. The device button opens
 * a code-entry dialog that routes the typed text to MachineActivity, system Settings,
 * FactoryModeActivity, a log report or ProcessActivity. The upgrade button asks TreadmillUpgrader
 * whether a package is ready and shows an iDialog to confirm installing it. Both buttons do
 * nothing while MachineManager reports the machine started.
 */
package com.syvoto.treadmill.ui.system;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.net.iLog;
import com.syvoto.treadmill.ui.factorymode.FactoryModeActivity;
import com.syvoto.treadmill.ui.machine.MachineActivity;
import com.syvoto.treadmill.ui.process.ProcessActivity;
import com.lannera.machine.MachineConfig;
import com.lannera.machine.MachineManager;
import com.lannera.upgrade.treadmill.TreadmillUpgrader;
import com.lannera.utility.iout;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Fixed codes matched case-insensitively in the device dialog: dev_pwd_m opens
     * MachineActivity, dev_pwd_s opens the system Settings, dev_pwd_f opens FactoryModeActivity,
     * dev_pwd_l sends a log report and dev_pwd_p opens ProcessActivity.
     */
    private static String dev_pwd_m = "es";
    private static String dev_pwd_s = "jfpbjxt";
    private static String dev_pwd_f = "jfpbjcc";
    private static String dev_pwd_l = "jfpbjrz";
    private static String dev_pwd_p = "jfpbjcp";

    private Button btn_device;
    private Button btn_upgrade;
    private TextView txt_softversion;
    private TextView txt_kernelversion;
    private TextView txt_device;
    private View layout_logo;
    private View layout_producer;

    private ImageView img_logo;
    private TextView txt_producer;
    private Context mContext;
    private TreadmillUpgrader updater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system2, container,
                false);
        mContext = getActivity();
        layout_logo = rootView.findViewById(R.id.layout_logo);
        layout_producer = rootView.findViewById(R.id.layout_producer);
        txt_producer = (TextView) rootView.findViewById(R.id.textProducer);
        btn_device = (Button) rootView.findViewById(R.id.btn_device);
        btn_device.setOnClickListener(this);
        btn_upgrade = (Button) rootView.findViewById(R.id.btn_upgrade);
        btn_upgrade.setOnClickListener(this);
        txt_softversion = (TextView) rootView.findViewById(R.id.textVersion);
        txt_kernelversion = (TextView) rootView.findViewById(R.id.textkVersion);
        txt_device = (TextView) rootView.findViewById(R.id.textDeviceType);
        updater = TreadmillUpgrader.getInstance(mContext);
        refreshUI();
        return rootView;
    }

    /**
     * Because this also runs in every onStart, the labels are re-read whenever the fragment
     * returns to view. Each lookup that can fail has its own catch, so an unknown package name
     * leaves only the software version label unchanged.
     */
    public void refreshUI() {
        try {
            txt_softversion.setText(mContext.getPackageManager().getPackageInfo("com.syvoto.treadmill", 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            txt_kernelversion.setText(MachineManager.getInstance(mContext).getLibraryVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        MachineConfig MC = MachineConfig.getInstance();
        // INVISIBLE rather than GONE keeps the logo's space in the layout. The producer area is
        // made visible in both branches.
        if (MC.bLogo()) {
            layout_logo.setVisibility(View.VISIBLE);
            layout_producer.setVisibility(View.VISIBLE);

        } else {
            layout_logo.setVisibility(View.INVISIBLE);
            layout_producer.setVisibility(View.VISIBLE);

        }
        // The producer text is chosen by the locale's country code. An empty result keeps the
        // layout's default text, and an empty version name below does the same.
        String producer = MC.getProducer(getResources().getConfiguration().locale.getCountry());
        if (producer.length() > 0) txt_producer.setText(producer);
        String dev = MC.getVersionName();
        if (dev.length() > 0) txt_device.setText(dev);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_device: {
                // While MachineManager reports the machine started, the tap is ignored and no
                // dialog opens; the upgrade button follows the same rule.
                if (MachineManager.getInstance(getActivity()).isStarted()) return;
                final EditText et = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(mContext.getString(R.string.wifi_input_passwd2));
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setView(et);
                builder.setNegativeButton(mContext.getString(R.string.update_txt_cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the soft keyboard opened for the EditText so it does not stay up
                        // after the dialog closes.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                });
                builder.setPositiveButton(mContext.getString(R.string.update_txt_ok), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = et.getText().toString();
                        // The typed text is compared case-insensitively against the fixed codes in
                        // this order, and the first match runs its action. Any other text shows
                        // the wrong-password toast.
                        if (typed.compareToIgnoreCase(dev_pwd_m) == 0) {
                            //启动MachineActivity
                            Intent i = new Intent(getActivity(), MachineActivity.class);
                            startActivity(i);
                        } else if (typed.compareToIgnoreCase(dev_pwd_s) == 0) {
                            Intent intent = new Intent();
                            // Opens the system Settings app by explicit component with a VIEW
                            // action, using request code 0.
                            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                            startActivityForResult(intent, 0);
                        } else if (typed.compareToIgnoreCase(dev_pwd_f) == 0) {
                            //启动工厂模式
                            Intent i = new Intent(mContext, FactoryModeActivity.class);
                            startActivity(i);
                        } else if (typed.compareToIgnoreCase(dev_pwd_l) == 0) {
                            //上报日志
                            iLog log = new iLog(mContext);
                            // The string returned by report is shown directly as a long toast.
                            String ret = log.report();
                            Toast.makeText(mContext, ret, Toast.LENGTH_LONG).show();
                        } else if (typed.compareToIgnoreCase(dev_pwd_p) == 0) {
                            //启动ProcessActivity
                            Intent i = new Intent(getActivity(), ProcessActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.login_txt_errorpasswd), Toast.LENGTH_LONG).show();
                        }
                        // Runs after every branch, matched or not, so the keyboard is dismissed in
                        // each case.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                });
                builder.show();
            }
            break;
            case R.id.btn_upgrade: {
                if (MachineManager.getInstance(getActivity()).isStarted()) return;
                trytoInstall();
            }
            break;

        }

    }

    /**
     * needInstall is checked before bDownloaded, so when both hold, the type-0 dialog
     * (getUVersionName, installAPK) is chosen over the downloaded package. When neither holds, a
     * no-update toast is shown. Exceptions from the upgrader are caught without any message.
     */
    private void trytoInstall() {
        try {
            if (updater.needInstall()) {
                iDialog idlg = new iDialog(mContext, 0);
                idlg.showInstallDialog();
            } else {
                if (updater.bDownloaded()) {
                    iDialog idlg = new iDialog(mContext, 1);
                    idlg.showInstallDialog();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.update_txt_nonew), Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * Confirmation dialog for one install attempt, where installtype picks the source. Type 0 uses
     * the U version name and installAPK, and type 1 uses the downloaded version name and
     * installAPK2.
     */
    private class iDialog {
        private AlertDialog dlg_install;
        private Timer mDialog_Timer;
        private TimerTask DialogTask;
        private int installtype = 0;

        public iDialog(Context context, int type) {
            installtype = type;
            int strid = R.string.update_txt_ask_u;
            String versionName;
            // Only type 1 selects the download prompt; any other value, including 0, takes the
            // else branch.
            if (installtype == 1) {
                strid = R.string.update_txt_ask_net;
                TreadmillUpgrader tu = TreadmillUpgrader.getInstance(mContext);
                versionName = tu.getDownloadVersionName();
            } else {
                TreadmillUpgrader tu = TreadmillUpgrader.getInstance(mContext);
                versionName = tu.getUVersionName();
            }
            // The message is the prompt, then the version in parentheses, then the upgrade
            // question. For example, prompt P, version V and question Q give "P (V)， Q".
            String msg = (context.getString(strid)) + " (" + versionName + ")， " + context.getString(R.string.update_txt_ask_doupgrade);
            dlg_install = new AlertDialog.Builder(context)
                    .setTitle(R.string.update_txt_tips).setMessage(msg).setPositiveButton(R.string.update_txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            iout.println("updateversion Exit install");
                            String result = "";
                            if (installtype == 0) {
                                // The result string from the upgrader is shown as a toast,
                                // whichever install method ran.
                                result = updater.installAPK(); //判断安装的类型是否成功。
                            } else {
                                result = updater.installAPK2();
                            }
                            Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                        }
                    }).setNegativeButton(R.string.update_txt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            iout.println("updateversion Exit cancel");
                        }
                    }).create();
        }

        private void showInstallDialog() {
            try {
                dlg_install.show();
                // Only type 0 starts a timer. Its task first fires 5000 ms after the dialog is
                // shown, closing the dialog and cancelling the timer, so the 30000 ms repeat runs
                // only if that close fails. A type 1 dialog stays open until a button is pressed.
                if (installtype == 0) {
                    //启动安装的定时器检测。
                    mDialog_Timer = new Timer();
                    DialogTask = new iDialogTask();
                    mDialog_Timer.schedule(DialogTask, 5000, 30000);
                }
            } catch (Exception e) {
                iout.println(e.getMessage());
            }
        }

        /**
         * Serves both types: the timer is cancelled only if one was created, and any exception is
         * just logged through iout.
         */
        private void closeInstallDialog() {
            try {
                dlg_install.dismiss();
                if (mDialog_Timer != null) {
                    mDialog_Timer.cancel();
                }
            } catch (Exception e) {
                iout.println(e.getMessage());
            }
        }

        /**
         * Runs on the Timer's thread. Its own catch stops an exception from ending that thread.
         */
        class iDialogTask extends TimerTask {
            @Override
            public void run() {
                try {
                    closeInstallDialog();
                } catch (Exception e) {
                }
            }

        }
    }
}
