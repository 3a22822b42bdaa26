/*
 * Finds an Android resource id by name through reflection on the generated R classes for drawables
 * or layouts, turning any lookup failure into a RuntimeException that names the class and field.
 */
package com.syvoto.treadmill.ui.dynamicmetro;

import java.lang.reflect.Field;

import com.syvoto.treadmill.R;

/**
 * 反射 R资源
 */
public class ReflectResouceID {

	public static int reflectDrawableID(String drawablename) {
		return reflectResouceId(R.drawable.class, drawablename);
	}

	public static int reflectLayoutID(String layoutname) {
		return reflectResouceId(R.layout.class, layoutname);
	}
	
	public static int reflectResouceId(Class<?> resouceClass, String name) {
		try {
			Field field = resouceClass.getField(name);
			return (Integer) field.get(null);
		} catch (Exception e) {
			throw new RuntimeException("not find " + resouceClass.getName()
					+ " " + name);
		}
	}
}
