/*
 * Data for one level tile: whether it is unlocked, its name, two label/value text pairs, the
 * TimeBulk behind its chart, and a click callback. MetroBeanLevelManager builds it with the enable
 * constructor and fills the texts through setNameContext. MetroAdapterLevel reads these values and
 * sends taps to onClick.
 */
package com.syvoto.treadmill.ui.level;

import android.graphics.drawable.Drawable;

import com.lannera.data.v2.TimeBulkArray;

public class MetroBeanLevel {

    /**
     * Defaults to false, so beans built with the color/icon constructor count as locked.
     */
    private boolean enable = false;
    private int imageView = 0;
    private Drawable icon = null;

    private int backgroundColor;
    private String functionName;
    private BeanCallback mCallBackonClick;

    /**
     * Default label texts, replaced by setNameContext.
     */
    private String Name1 = "运动距离：米";
    private String Context1 = "";
    private String Name2 = "消耗卡路里：KCal";
    private String Context2 = "";
    /**
     * Stays null until setNameContext runs; the adapter charts it for enabled beans, so an enabled
     * bean needs setNameContext before it is shown.
     */
    public TimeBulkArray.TimeBulk timebulk;

    public MetroBeanLevel(
            int backgroundColor, String functionName, Drawable icon,
            BeanCallback callBack) {
        this.backgroundColor = backgroundColor;
        this.functionName = functionName;
        this.icon = icon;
        mCallBackonClick = callBack;
    }

    public MetroBeanLevel(boolean enable, String functionName,
                          int imgID, BeanCallback callBack) {
        this.enable = enable;
        this.functionName = functionName;
        this.imageView = imgID;
        mCallBackonClick = callBack;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFunctionName() {
        return this.functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Replaces both text pairs and the chart source in one call; the bulk is stored by reference.
     */
    public void setNameContext(String name1, String context1,
                               String name2, String context2, TimeBulkArray.TimeBulk bulk) {
        this.Name1 = name1;
        this.Context1 = context1;

        this.Name2 = name2;
        this.Context2 = context2;

        this.timebulk = bulk ;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getName1() {
        return this.Name1;
    }

    public String getContext1() {
        return this.Context1;
    }

    public String getName2() {
        return this.Name2;
    }

    public String getContext2() {
        return this.Context2;
    }

    public int getImageView() {
        return imageView;
    }

    public Drawable getImageIcon() {
        return icon;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public void onClick() {
        // With no callback set, a tap does nothing.
        if (this.mCallBackonClick != null) {
            this.mCallBackonClick.onClick();
        }
    }

    public interface BeanCallback {
        public void onClick();
    }
}
