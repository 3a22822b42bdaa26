/*
 * Shows a short-lived message dialog with an icon chosen by type and a text from a string
 * resource, then closes it and notifies a callback. onCreate runs on the first show and sets the
 * icon from the four type constants, keeping the layout's icon for any other value. It then sets
 * the text and starts a Timer. The task runs once after 1000 ms, because it cancels the timer on
 * its first run. It closes the dialog and then calls the callback passed to showc on the timer's
 * background thread.
 */
package com.syvoto.treadmill.ui.element;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvoto.treadmill.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyDialog extends Dialog {
    public static final int Dialog_Ok = 1;
    public static final int Dialog_Error = 2;
    public static final int Dialog_Warning = 3;
    public static final int Dialog_Ask = 4;

    private final Context m_context;
    private ImageView img_type;
    private TextView txt_info;

    private DialogCallBackInterface callback;
    private boolean bFinished = false;
    private int type = Dialog_Ok;
    private int id_info;

    private Timer mTimer;

    public MyDialog(Context context) {
        super(context);
        this.m_context = context;
    }

    public MyDialog(Context context, int type, int id_info) {
        super(context, R.style.DialogActivity);
        this.m_context = context;
        this.type = type;
        this.id_info = id_info;
    }

    public void finish() {
        bFinished = true;
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dialog);

        img_type = (ImageView) findViewById(R.id.img_dialog_type);
        txt_info = (TextView) findViewById(R.id.txt_dialog_info);

        switch (type) {
            case Dialog_Ok:
                img_type.setImageResource(R.drawable.dialog_ok);
                break;
            case Dialog_Error:
                img_type.setImageResource(R.drawable.dialog_error);
                break;
            case Dialog_Warning:
                img_type.setImageResource(R.drawable.dialog_warning);
                break;
            case Dialog_Ask:
                img_type.setImageResource(R.drawable.dialog_ask);
                break;
        }
        // setText with an int looks up a string resource, so id_info must be a resource id, not a
        // number to display.
        txt_info.setText(id_info);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimer.cancel();
                MyDialog.this.finish();

                if (callback != null)
                    callback.exectue(null);
            }
        }, 1000, 1000);
    }

    public void showc(DialogCallBackInterface callback) {
        this.callback = callback;
        this.show();
    }
}
