/*
 * Receives each type and value pair that KeyBoard decodes or builds.
 */
package com.lannera.machine;

public interface UartCallback {
	public void exectue(byte cmdtype, byte cmdvalue);
}
