/*
 * Holds the data for one strenuous-mode tile: a background color, a function name, an icon given
 * as either a resource id or a Drawable, two label and value text pairs, and the TimeBulk the
 * adapter charts. Clicks are passed on to an optional BeanCallback.
 */
package com.syvoto.treadmill.ui.strenuous;

import android.graphics.drawable.Drawable;

import com.lannera.data.v2.TimeBulkArray;

public class MetroBeanStrenuous {
    private int backgroundColor;//背景
    private String functionName;//功能名称
    private BeanCallback mCallBackonClick;//回调接口
    /**
     * Set only by the int constructor and stays 0 otherwise. In the same way, icon stays null
     * unless the Drawable constructor is used.
     */
    private int imageView = 0;
	private Drawable icon = null;
	private String Name1="运动距离：米";
	private String Context1="";
	private String Name2="消耗卡路里：KCal";
	private String Context2="";
	/**
	 * Stays null until setNameContext runs. The adapter charts it on every bind, so it must be set
	 * before the bean is shown.
	 */
	public TimeBulkArray.TimeBulk timebulk;
    public MetroBeanStrenuous(int backgroundColor, String functionName, int imageView ,BeanCallback callback) {
        this.backgroundColor = backgroundColor;
        this.functionName = functionName;
        this.imageView = imageView;
        this.mCallBackonClick = callback;
    }
    public MetroBeanStrenuous(int backgroundColor, String functionName, Drawable icon ,BeanCallback callback) {
        this.backgroundColor = backgroundColor;
        this.functionName = functionName;
        this.icon = icon;
        this.mCallBackonClick = callback;
    }

 
    public int getBackgroundColor() {
        return backgroundColor;
    }
 
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

	public String getFunctionName() {
        return functionName;
    }
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

	/**
	 * Replaces all four texts and the bulk together, overwriting the default label strings.
	 */
	public void setNameContext(String name1,String context1,String name2,String context2,TimeBulkArray.TimeBulk bulk){
		this.Name1 = name1;
		this.Context1 = context1;

		this.Name2  = name2;
		this.Context2 = context2;
		
		this.timebulk = bulk;
	}
	public String getName1(){
		return Name1;
	}
	public String getContext1(){
		return Context1;
	}
	public String getName2(){
		return Name2;
	}
	public String getContext2(){
		return Context2;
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
 
    //回调方法
    public void onClick() {
        // With no callback the click does nothing.
        if (null != mCallBackonClick) {

            mCallBackonClick.onClick();
        }
    }

    //回调接口
    public interface BeanCallback {
        void onClick();
    }
    
}
