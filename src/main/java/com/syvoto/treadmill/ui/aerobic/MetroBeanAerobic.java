/*
 * Holds the data for one tile. This is the background colour, a title, an image given either as a
 * resource id or as a Drawable, two label/value text pairs and an optional click callback. The two
 * constructors differ only in the image form; the other image field keeps its default of 0 or
 * null. The labels start as built-in distance and calorie captions with empty values until
 * setNameContext replaces them.
 */
package com.syvoto.treadmill.ui.aerobic;

import android.graphics.drawable.Drawable;

public class MetroBeanAerobic{
	private int imageView=0;
	private int backgroundColor;
    private Drawable icon = null;
    /**
     * Name1/Context1 and Name2/Context2 are label-and-value pairs, read back through the matching
     * getters.
     */
    private String functionName, Name1, Context1, Name2, Context2;
	
    public interface BeanCallback {
        void onClick();
    }
    

    private BeanCallback mCallBackonClick;
    /**
     * Resource-id variant: icon stays null, so getImageIcon returns null for beans built this way.
     */
    public MetroBeanAerobic(int backgroundColor, String functionName, int imageView, BeanCallback callbackOnclick) {
            super();
            this.Name1 = "运动距离：米";
            this.Context1 = "";
            this.Name2 = "消耗卡路里：KCal";
            this.Context2 = "";
            
            this.backgroundColor = backgroundColor;
            this.functionName = functionName;
            this.imageView=imageView;
            this.mCallBackonClick = callbackOnclick;
    }

    /**
     * Drawable variant: imageView keeps 0, so getImageView returns 0 for beans built this way.
     */
    public MetroBeanAerobic(int backgroundColor, String functionName, Drawable drawable, BeanCallback callbackOnclick) {
            super();
            this.Name1 = "运动距离：米";
            this.Context1 = "";
            this.Name2 = "消耗卡路里：KCal";
            this.Context2 = "";
            
            this.backgroundColor = backgroundColor;
            this.functionName = functionName;
            this.icon = drawable;
            this.mCallBackonClick = callbackOnclick;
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
     * Overwrites all four texts at once, with no check for null; MetroBeanAerobicManager uses it
     * to put the formatted distance and calorie values in place.
     */
    public  void setNameContext(String name1,String context1,String name2,String context2){
        this.Name1 = name1;
        this.Context1 = context1;    	
        this.Name2 = name2;
        this.Context2 = context2; 
    }
    
    public String getName1(){
    	return this.Name1;
    }
    public String getContext1(){
    	return this.Context1;
    }    
    public String getName2(){
    	return this.Name2;
    }
    public String getContext2(){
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

    /**
     * Forwards to the callback given at construction, and does nothing when none was supplied.
     */
    public void onClick() {
            if (mCallBackonClick != null) {
            	mCallBackonClick.onClick();
            }
    }
}
