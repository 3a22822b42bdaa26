package com.syvoto.treadmill.ui.dynamicmetro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroColor;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout.MetroStateListDrawable;

/**
 * 保存所有子功能的父类
 * 1、点击 click()
 * 2、getMetroColor() setMetroColor()
 * 3、设置名字 getMetroButtonName() setMetroButtonName()
 */
public class MetroFunctionView extends RelativeLayout {

	/**
	 * 名字
	 */
	private TextView sName;
	
	/**
	 * 获得名字
	 */
	public String getMetroButtonName() {
		return metroButtonName;
	}

	/**
	 * 获得配置文件名字
	 */
	public String getLayoutName() {
		return layoutName;
	}

	/**
	 * 设置配置文件名字
	 */
	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}


	/**
	 * 名字的名字
	 */
	private String metroButtonName;
	
	/**
	 * 设置名字的名字
	 */
	public void setMetroButtonName(String metroButtonName) {
		// sName is set only by the one-argument constructor. With the other constructors the name
		// is stored but no text is shown.
		this.metroButtonName = metroButtonName;
		if(sName != null){
			sName.setText(metroButtonName);
		}
		
	}

	/**
	 * 获得颜色
	 */
	public MetroColor getMetroColor() {
		return metroColor;
	}

	/**
	 * 设置颜色
	 */
	public void setMetroColor(MetroColor metroColor) {
		// Each call installs a new state-list background built from the color.
		setBackgroundDrawable(new MetroStateListDrawable(metroColor));
		this.metroColor = metroColor;
	}
	
	

	/**
	 * 所在配置文件名字
	 */
	private String layoutName;
	/**
	 * 颜色
	 */
	private MetroColor metroColor;
	

	
	/**
	 * 点击事件的接口
	 */
	public void click(){
		
	}
	
	/**
	 * This constructor and the next one leave sName null.
	 */
	public MetroFunctionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MetroFunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MetroFunctionView(Context context) {
		super(context);
		// Built in code, the view has no children, so it gets the label the layouts give theirs.
		TextView label = new TextView(context);
		label.setId(R.id.function1_textview);
		addView(label);
		// Looks up the label among this view's children.
		sName = (TextView) findViewById(R.id.function1_textview);
		
		
	}
}
