/*
 * Packs UI events into broadcast Intents with the action BROADCAST_UI_MAIN and sends them through
 * the Context given to the constructor. Every send method follows the same steps: make a new
 * Intent and Bundle, put an int message code under the "msgtype" key plus any payload under
 * message-specific keys, attach the Bundle, and call sendBroadcast. A receiver registered for that
 * action tells messages apart by "msgtype" and must then read each payload key with the matching
 * Bundle getter. Any exception while building or sending is swallowed, so a failed send returns
 * normally with nothing delivered.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannera.music.Music;
import com.lannera.video.Video;

public class UIBroadcast {

    /**
     * Action carried by every Intent built here; a receiver's IntentFilter must match this string
     * exactly to get any of these messages.
     */
    public static final String BROADCAST_UI_MAIN = "com.syvoto.treadmill.ui";

    /**
     * View codes for sendCloseView and sendOpenView. Every code in this class travels under the
     * same "msgtype" key, so each value must stay distinct from every other constant here, not
     * just within its group.
     */
    public static final int MSG_VIEW_CLOSE_MODE = 0;
    public static final int MSG_VIEW_CLOSE_MUSIC = 1;
    public static final int MSG_VIEW_CLOSE_DATA = 2;
    public static final int MSG_VIEW_CLOSE_PROGRAM = 3;
    public static final int MSG_VIEW_CLOSE_REGISTER = 5;
    public static final int MSG_VIEW_CLOSE_SCENE = 6;
    public static final int MSG_VIEW_CLOSE_CHALLENGE = 7;
    public static final int MSG_VIEW_CLOSE_FORMULA = 8;
    public static final int MSG_VIEW_CLOSE_HELPER = 9;
    public static final int MSG_VIEW_CLOSE_ANYVIEW = 10;
    public static final int MSG_VIEW_SHOW_BUTTON = 11;
    public static final int MSG_VIEW_HIDE_BUTTON = 12;
    public static final int MSG_VIEW_SHOW_SYSFLOAT = 13;
    public static final int MSG_VIEW_SHOWFULL_SYSFLOAT = 14;
    public static final int MSG_VIEW_HIDE_SYSFLOAT = 15;
    public static final int MSG_VIEW_HIDEFULL_SYSFLOAT = 16;
    public static final int MSG_VIEW_OPEN_REGISTER = 20;
    public static final int MSG_VIEW_OPEN_SCENE = 21;
    public static final int MSG_VIEW_OPEN_WIFI = 22;
    public static final int MSG_VIEW_OPEN_BODYSCALE = 23;
    public static final int MSG_VIEW_CLOSE_CHALLENGEC = 71;

    /**
     * Codes for the other send methods. Values are grouped loosely and are not contiguous (the
     * video gestures sit at 27 to 29, MSG_DOSTART at 100), so check the whole list before picking
     * a new one.
     */
    public static final int MSG_SET_SCENE = 30;
    public static final int MSG_UI_SET_SPEED = 41;
    public static final int MSG_UI_REFRESH_SPEED = 42;
    public static final int MSG_UI_SET_GRADIENT = 43;
    public static final int MSG_UI_REFRESH_GRADIENT = 44;
    public static final int MSG_UI_FORMULA_ADD = 45;
    public static final int MSG_UI_FORMULA_DEC = 46;
    public static final int MSG_UI_MODE_CHANGE = 47;
    public static final int MSG_UI_MAIN_HOME = 48;
    public static final int MSG_UI_FLOATHOME_PUSH = 49;
    public static final int MSG_TOBACKGROUND = 50;
    public static final int MSG_TOFOREGROUND = 51;
    public static final int MSG_TOENGINEERMODE = 52;
    public static final int MSG_HEARTRATE_OVERFLOW = 53;
    public static final int MSG_NORMAL_OVERFLOW = 54;
    public static final int MSG_SPEED_TIMEOUT = 55;
    public static final int MSG_BTSCALE_TIMEOUT = 56;
    public static final int MSG_MUSIC_STATE = 60;
    public static final int MSG_SELECT_MUSIC = 61;
    public static final int MSG_SELECT_VIDEO = 62;
    public static final int MSG_KEY_RESEND = 70;
    public static final int MSG_VIDEO_FLING = 27;
    public static final int MSG_VIDEO_CLICKTAP = 28;
    public static final int MSG_VIDEO_DOUBLETAP = 29;
    public static final int MSG_VIDEO_COMPLETED = 80;
    public static final int MSG_DOSTART = 100;
    public static final int MSG_MACHINE_ERROR = 90;
    public static final int MSG_MACHINE_CHANGED = 91;
    public static final int MSG_DATE_CHANGED = 110;
    public static final int MSG_LEVEL_UPDATED = 120;
    public static final int MSG_BLE_FIND = 130;

    /**
     * Used by every send method to broadcast; it stays null for instances built from a Bundle.
     */
    private Context mContext;
    /**
     * Set only by the Bundle constructor. Each send method declares a local Bundle of the same
     * name that shadows this field, so no method here reads it.
     */
    private Bundle mBundle;

    /**
     * The constructor every send path needs, since sendBroadcast is called on this context.
     */
    public UIBroadcast(Context context){
        mContext = context;
    }

    /**
     * Leaves mContext null, so every send on such an instance throws inside its try and is dropped
     * without notice.
     */
    public UIBroadcast(Bundle bundle){
        mBundle = bundle;
    }

    /**
     * Puts the caller's code unchanged and does not check that it is a view code. The body is the
     * same as sendOpenView, so the code passed in alone decides the meaning.
     */
    public void sendCloseView(int view){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", view);
            intent.putExtras(mBundle);
            // sendBroadcast returns without waiting for receivers, so handling happens later on
            // the receiving side.
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Same steps as sendCloseView; callers pass an MSG_VIEW_OPEN_* code such as
     * MSG_VIEW_OPEN_SCENE (21).
     */
    public void sendOpenView(int view){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", view);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Carries both touch points as e1x/e1y and e2x/e2y, and the velocities as vx and vy, all as
     * floats. The receiver reads them with getFloat after seeing MSG_VIDEO_FLING.
     */
    public void sendVideFling(float e1x, float e1y, float e2x, float e2y, float velocityX, float velocityY){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_VIDEO_FLING);
            mBundle.putFloat("e1x", e1x);
            mBundle.putFloat("e1y", e1y);
            mBundle.putFloat("e2x", e2x);
            mBundle.putFloat("e2y", e2y);
            mBundle.putFloat("vx", velocityX);
            mBundle.putFloat("vy", velocityY);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * A tap carries no position, unlike sendVideDoubleTap, which adds ex and ey.
     */
    public void sendVideClickTap(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_VIDEO_CLICKTAP);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendVideDoubleTap(float x, float y){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_VIDEO_DOUBLETAP);
            mBundle.putFloat("ex", x);
            mBundle.putFloat("ey", y);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_SET_SCENE (30) with no payload.
     */
    public void sendSetScene(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_SET_SCENE);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The speed and gradient set and refresh messages all put their int under "value"; only
     * msgtype tells a set from a refresh.
     */
    public void sendSetSpeed(int speed){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_SET_SPEED);
            mBundle.putInt("value", speed);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendRefreshSpeed(int speed){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_REFRESH_SPEED);
            mBundle.putInt("value", speed);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendSetGradient(int gradient){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_SET_GRADIENT);
            mBundle.putInt("value", gradient);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendRefreshGradient(int gradient){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_REFRESH_GRADIENT);
            mBundle.putInt("value", gradient);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * TouchDog sends this each time its heart timer expires, so it repeats every 6000 ms while
     * that timer stays enabled.
     */
    public void sendHeartRateOverflow(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_HEARTRATE_OVERFLOW);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The caller's msgid goes under its own "msgid" key, separate from msgtype, which here is
     * always MSG_NORMAL_OVERFLOW (54).
     */
    public void sendNormalOverflow(int msgid){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_NORMAL_OVERFLOW);
            mBundle.putInt("msgid", msgid);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * TouchDog sends this once, after switching its speed-key timer off.
     */
    public void sendSpeedTimeOut(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_SPEED_TIMEOUT);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * TouchDog sends this once, after switching its scale timer off.
     */
    public void sendBTScaleTimeOut(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_BTSCALE_TIMEOUT);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Add, dec and mode change always send 0 under "value", so the receiver gets no amount and
     * acts on msgtype alone.
     */
    public void sendFormulaAdd(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_FORMULA_ADD);
            mBundle.putInt("value", 0);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendFormulaDec(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_FORMULA_DEC);
            mBundle.putInt("value", 0);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendModeChange(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_MODE_CHANGE);
            mBundle.putInt("value", 0);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Background, home, foreground and engineer-mode messages carry nothing but msgtype.
     */
    public void sendToBackground(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_TOBACKGROUND);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendToMainHome(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_MAIN_HOME);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendToForeground(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_TOFOREGROUND);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    public void sendToEngineerMode(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_TOENGINEERMODE);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The play state goes under "music_playstate" rather than "value".
     */
    public void sendMusicState(int state){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_MUSIC_STATE);
            mBundle.putInt("music_playstate", state);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * putSerializable requires Music to be Serializable; the receiver gets it back with
     * getSerializable and a cast.
     */
    public void sendSelectMusic(Music music){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_SELECT_MUSIC);
            mBundle.putSerializable("music", music);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Same pattern as sendSelectMusic, under the "video" key.
     */
    public void sendSelectVideo(Video video){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_SELECT_VIDEO);
            mBundle.putSerializable("video", video);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Here "value" holds a byte, not the int used by the speed and gradient messages. A receiver
     * must call getByte for MSG_KEY_RESEND; getInt on this key returns its default instead of the
     * sent value.
     */
    public void sendKeyFromThread(byte key, byte value){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_KEY_RESEND);
            mBundle.putByte("key", key);
            mBundle.putByte("value", value);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_VIDEO_COMPLETED (80) with no payload.
     */
    public void sendVideoCompleted(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_VIDEO_COMPLETED);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_DOSTART (100) with no payload.
     */
    public void sendDoStart(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_DOSTART);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The error code goes in as a byte under "code", so it is read with getByte; a "message"
     * string key is put alongside it.
     */
    public void sendMachineErrorCode(byte code){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_MACHINE_ERROR);
            mBundle.putByte("code", code);
            mBundle.putString("message", "");
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_MACHINE_CHANGED (91) with no payload.
     */
    public void sendMachineChanged(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_MACHINE_CHANGED);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The caller's type is passed through unchecked under "type".
     */
    public void sendDateChanged(int type){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_DATE_CHANGED);
            mBundle.putInt("type", type);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_LEVEL_UPDATED (120) with no payload.
     */
    public void sendLevelUpdated(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_LEVEL_UPDATED);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * The name is passed as given under "name" and read back with getString.
     */
    public void sendBleFind(String name){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_BLE_FIND);
            mBundle.putString("name", name);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

    /**
     * Sends only MSG_UI_FLOATHOME_PUSH (49) with no payload.
     */
    public void sendFloatHomePush(){
        try {
            Intent intent = new Intent(BROADCAST_UI_MAIN);
            Bundle mBundle = new Bundle();
            mBundle.putInt("msgtype", MSG_UI_FLOATHOME_PUSH);
            intent.putExtras(mBundle);
            mContext.sendBroadcast(intent);
        }catch(Exception e){}
    }

}
