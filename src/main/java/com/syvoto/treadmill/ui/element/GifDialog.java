/*
 * Plays a frame animation inside a dialog and then closes it. onCreate starts a Timer whose task
 * runs every 200 ms on a background thread, increments img_index and posts an empty message to
 * redrawHandler. The handler calls showImage on the thread that created the dialog, which swaps
 * the ImageView drawable. The handler reads img_index when it runs, not from the message. When the
 * index reaches 19, the task calls the callback stored by showc, cancels the timer and closes the
 * dialog.
 */
package com.syvoto.treadmill.ui.element;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.syvoto.treadmill.R;

import java.util.Timer;
import java.util.TimerTask;

public class GifDialog extends Dialog {

    private ImageView img_timer;

    private DialogCallBackInterface callback;

    private Timer mTimer;
    /**
     * Frame counter shared by the timer thread, which writes it, and redrawHandler, which reads
     * it.
     */
    private int img_index = 1;
    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs the
     * dialog, so view updates happen there.
     */
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GifDialog.this.showImage(GifDialog.this.img_index);
        }
    };


    public GifDialog(Context context) {
        super(context);
    }

    public GifDialog(Context context, int theme) {
        super(context, theme);
    }

    public void finish() {
        cancel();
    }


    /**
     * The callback is cleared before the timer stops, so a tick that reaches the end check
     * afterwards finds null and sends no notification.
     */
    public void abort() {
        callback = null;
        mTimer.cancel();
        cancel();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gif);
        img_timer = (ImageView) findViewById(R.id.img_timer);
        img_index = 1;
        mTimer = new Timer();
        // The first run comes after 200 ms and then one every 200 ms. The first tick shows frame
        // 2, and the eighteenth, about 3.6 s in, takes the index to 19 and ends the dialog.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    img_index++;
                    if (redrawHandler != null) {
                        Message msg = redrawHandler.obtainMessage();
                        redrawHandler.sendMessage(msg);
                    }
                    // The message for frame 19 is posted before this check. Cancelling the timer
                    // from inside its own task stops any later runs.
                    if (img_index >= 19) {
                        if (callback != null) {
                            callback.exectue(null);
                        }
                        mTimer.cancel();
                        finish();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 200, 200);
    }

    /**
     * show runs onCreate on the first display, and onCreate starts the timer.
     */
    public void showc(DialogCallBackInterface callback) {
        try {
            this.callback = callback;
            this.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps indexes 1 to 20 to drawables timer1 to timer20, and any other value to timer1.
     */
    public void showImage(int img_index) {
        try {
            switch (img_index) {
                case 1:
                    img_timer.setImageResource(R.drawable.timer1);
                    break;
                case 2:
                    img_timer.setImageResource(R.drawable.timer2);
                    break;
                case 3:
                    img_timer.setImageResource(R.drawable.timer3);
                    break;
                case 4:
                    img_timer.setImageResource(R.drawable.timer4);
                    break;
                case 5:
                    img_timer.setImageResource(R.drawable.timer5);
                    break;
                case 6:
                    img_timer.setImageResource(R.drawable.timer6);
                    break;
                case 7:
                    img_timer.setImageResource(R.drawable.timer7);
                    break;
                case 8:
                    img_timer.setImageResource(R.drawable.timer8);
                    break;
                case 9:
                    img_timer.setImageResource(R.drawable.timer9);
                    break;
                case 10:
                    img_timer.setImageResource(R.drawable.timer10);
                    break;
                case 11:
                    img_timer.setImageResource(R.drawable.timer11);
                    break;
                case 12:
                    img_timer.setImageResource(R.drawable.timer12);
                    break;
                case 13:
                    img_timer.setImageResource(R.drawable.timer13);
                    break;
                case 14:
                    img_timer.setImageResource(R.drawable.timer14);
                    break;
                case 15:
                    img_timer.setImageResource(R.drawable.timer15);
                    break;
                case 16:
                    img_timer.setImageResource(R.drawable.timer16);
                    break;
                case 17:
                    img_timer.setImageResource(R.drawable.timer17);
                    break;
                case 18:
                    img_timer.setImageResource(R.drawable.timer18);
                    break;
                case 19:
                    img_timer.setImageResource(R.drawable.timer19);
                    break;
                case 20:
                    img_timer.setImageResource(R.drawable.timer20);
                    break;
                default:
                    img_timer.setImageResource(R.drawable.timer1);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
