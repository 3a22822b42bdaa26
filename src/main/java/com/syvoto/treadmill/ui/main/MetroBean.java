/*
 * Holds the data for one tile: a label, normal and pressed image resources or a Drawable icon, a
 * background color, and a click callback that takes either no argument or the bean's ID. Each of
 * the three constructors fills a different subset of these fields. MetroAdapter reads the images
 * and calls onClick, and it sets rowImage when it inflates a row.
 */
package com.syvoto.treadmill.ui.main;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class MetroBean {

	private int backgroundColor;
	private String functionName;
	private int imageView;
	private int imageDown;
	private Drawable icon;
	private String url;
	private BeanCallback mCallBackonClick;
	private BeanCallbackID mCallBackonClickID;
	private int ID;
	public ImageView rowImage;
	
	public MetroBean(int backgroundColor, String functionName, int image,BeanCallback onClickCallBack) {
		super();
		this.imageView=0;
		this.backgroundColor = backgroundColor;
		this.functionName = functionName;
		this.rowImage = null;
		this.icon=null;
		this.imageDown=0;
		this.imageView=image;
		this.mCallBackonClick = onClickCallBack;
	}
	/**
	 * Builds an icon-based tile: imageView stays 0, so the adapter shows the Drawable instead of a
	 * resource.
	 */
	public MetroBean(int backgroundColor, String functionName, Drawable icon,int ID,BeanCallbackID onClickCallBack) {
		super();
		this.imageView=0;
		this.backgroundColor = backgroundColor;
		this.functionName = functionName;
		this.rowImage = null;
		this.icon=icon;
		this.imageDown=0;
		this.ID = ID;
		this.mCallBackonClickID = onClickCallBack;
	}
	/**
	 * No color is passed, so backgroundColor is left at 0.
	 */
	public MetroBean(String functionName, int image,int imageDown,int ID,BeanCallbackID onClickCallBack) {
		super();
		this.imageView=0;
		this.functionName = functionName;
		this.rowImage = null;
		this.icon=null;
		this.imageDown=imageDown;
		this.imageView=image;
		this.ID = ID;
		this.mCallBackonClickID = onClickCallBack;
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

	public int getImageView() {
		return imageView;
	}
	public int getImageDown() {
		return imageDown;
	}
	public Drawable getImageIcon() {
		return icon;
	}
	public void setImageView(int imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Calls whichever callback the constructor set, and each constructor sets only one; when that
	 * callback is null, a click does nothing.
	 */
	public void onClick() {
		if (mCallBackonClick != null) {
			mCallBackonClick.onClick();
		}
		if (mCallBackonClickID != null) {
			mCallBackonClickID.onClick(ID);
		}
	}

	public interface BeanCallback {
		public void onClick();
	}
	public interface BeanCallbackID {
		public void onClick(int id);
	}
}
