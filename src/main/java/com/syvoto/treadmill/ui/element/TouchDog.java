/*
 * Runs a set of inactivity timers on one background thread that polls every 200 ms. Callers enable
 * a timer with reset, push its deadline back with touch, and read its state with get. All three
 * share the static enable, timestamp and delay arrays with the polling loop. When an enabled
 * timer's elapsed time passes its delay, the loop sends the matching UIBroadcast message through
 * the context given at construction. Because of that, getInstance must have run before any timer
 * can fire.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;

import com.lannera.utility.utility;

public class TouchDog implements Runnable{

    public static final int DogMin = 0;
    public static final int DOG_VIEWTOUCH = 0;
    public static final int DOG_VIDEOTOUCH = 1;
    public static final int DOG_HEARTTOUCH = 2;
    public static final int DOG_SPEEDKEY = 3;
    public static final int DOG_BTSCALE = 4;
    /**
     * Adding a timer means raising DOG_LAST, giving it a delay in the constructor and adding a
     * case in run. A slot left without a delay keeps 0, so once enabled it matches on every poll
     * and only has its timestamp reset.
     */
    public static final int DOG_LAST = 4;
    public static final int DogMax = DOG_LAST;
    public static final int DogCount = DOG_LAST+1;

    private Context m_context;

    private static boolean[] mEnable = new boolean[DogCount];
    private static Long[] mTicket = new Long[DogCount];
    private static int[] mDelay = new int[DogCount];
    private static boolean bExit = false;
    public static TouchDog g_TouchDog = null;

    public static TouchDog getInstance(Context context){
        if(g_TouchDog == null){
            g_TouchDog = new TouchDog(context);
        }
        return g_TouchDog;
    }

    /**
     * Clears every slot, sets delays in milliseconds, clears bExit and starts a new polling
     * thread, so each construction adds a thread. getInstance builds only the first instance.
     */
    public TouchDog(Context context){
        m_context = context;
        for(int i = 0; i < DogCount; i ++){
            mEnable[i] = false;
            mTicket[i] = (long)0;
        }
        mDelay[DOG_VIEWTOUCH] = 3000;
        mDelay[DOG_VIDEOTOUCH] = 3000;
        mDelay[DOG_HEARTTOUCH] = 6000;
        mDelay[DOG_SPEEDKEY] = 3000;
        mDelay[DOG_BTSCALE] = 2000;
        bExit = false;
        (new Thread(this)).start();
    }

    public static void reset(int index, boolean enable){
        if(index < DogMin || index > DogMax)
            return;
        // Enabling stamps the current boot time, so the countdown restarts from now; disabling
        // leaves the old timestamp in place.
        if(enable) {
            mTicket[index] = utility.getBootTimeMillis();
        }
        mEnable[index] = enable;
    }

    public static boolean get(int index){
        if(index < DogMin || index > DogMax)
            return false;
        return mEnable[index];
    }

    public static void touch(int index){
        if(index < DogMin || index > DogMax)
            return;
        // Does not enable the slot; a later reset(index, true) overwrites this timestamp anyway.
        mTicket[index] = utility.getBootTimeMillis();
    }

    public static void exit(){
        bExit = true;
    }

    @Override
    public void run() {
        try {
            while (!bExit) {
                for(int i = 0; i < DogCount; i ++){
                    if(mEnable[i]){
                        long ct = utility.getBootTimeMillis();
                        // Example: a view timer stamped at 10000 ms fires on the first poll that
                        // reads more than 13000, e.g. 13100, which then becomes the new stamp.
                        // View, video and heart timers therefore repeat every delay until
                        // disabled, while the speed-key and scale cases disable themselves and
                        // fire once.
                        if(ct - mTicket[i] > mDelay[i]){
                            switch(i){
                                case DOG_VIEWTOUCH:
                                    new UIBroadcast(m_context).sendCloseView(UIBroadcast.MSG_VIEW_CLOSE_ANYVIEW);
                                    break;
                                case DOG_VIDEOTOUCH:
                                    new UIBroadcast(m_context).sendCloseView(UIBroadcast.MSG_VIEW_HIDE_BUTTON);
                                    break;
                                case DOG_HEARTTOUCH:
                                    new UIBroadcast(m_context).sendHeartRateOverflow();
                                    break;
                                case DOG_SPEEDKEY:
                                    reset(DOG_SPEEDKEY, false);
                                    new UIBroadcast(m_context).sendSpeedTimeOut();
                                    break;
                                case DOG_BTSCALE:
                                    reset(DOG_BTSCALE, false);
                                    new UIBroadcast(m_context).sendBTScaleTimeOut();
                                    break;
                            }

                            mTicket[i] = ct;
                        }
                    }
                }
                // exit() is seen at the next loop check, up to one sleep later. Any exception,
                // including an interrupt here, leaves the loop for good.
                Thread.sleep(200);
            }
        }catch(Exception e){
        }

    }
}
