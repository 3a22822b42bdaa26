/*
 * Holds what one tile shows: a name, a background color, an icon given as a resource id or a
 * Drawable, two label/value text pairs, and the TimeBulk to chart. It can also hold a click
 * callback. The two constructors differ only in how the icon is given.
 */
package com.syvoto.treadmill.ui.fast;

import android.graphics.drawable.Drawable;

import com.lannera.data.v2.TimeBulkArray;

public class MetroBeanFast {

	private int backgroundColor;
	private String functionName;
	private int imageView;
	private Drawable icon=null;
	private BeanCallback mCallBackonClick;
    /**
     * This stays null until setNameContext assigns it.
     */
    public TimeBulkArray.TimeBulk timebulk;
	/**
	 * Resource-id form: icon stays null.
	 */
	public MetroBeanFast(int backgroundColor, String functionName,
			int imageView,BeanCallback callback) {
		super();
		this.imageView=0;
		this.backgroundColor = backgroundColor;
		this.functionName = functionName;
		this.imageView = imageView;
		this.mCallBackonClick=callback;
	}

	/**
	 * Drawable form: imageView stays 0.
	 */
	public MetroBeanFast(int backgroundColor, String functionName,
			Drawable	 icon,BeanCallback callback) {
		super();
		this.imageView=0;
		this.backgroundColor = backgroundColor;
		this.functionName = functionName;
		this.icon = icon;
		this.mCallBackonClick=callback;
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
	 * These defaults apply only until setNameContext replaces them, and both value texts start
	 * empty.
	 */
	private String Name1="运动距离：米";
	private String Context1="";
	private String Name2="消耗卡路里：KCal";
	private String Context2="";
	/**
	 * All four texts and the bulk are replaced together in one call.
	 */
	public void setNameContext(String name1,String context1,String name2,String context2,TimeBulkArray.TimeBulk bulk){
		this.Name1=name1;
		this.Context1=context1;
		this.Name2=name2;
		this.Context2=context2;
		this.timebulk=bulk;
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

	/**
	 * With a null callback the click is ignored.
	 */
	public void onClick() {
		if (mCallBackonClick != null) {
			mCallBackonClick.onClick();
		}
	}

	public interface BeanCallback {
		public void onClick();
	}
}
