/*
 * Holds one static package-name string for shared use.
 */
package com.lannera.system;

public class iContext 
{
	public static String packageName ="com.syvoto.treadmill";
}
