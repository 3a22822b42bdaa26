/*
 * Callback contract that passes one input string to whoever implements it.
 */
package com.syvoto.treadmill.ui.user;

public interface DialogCallBackInterface {
    public abstract void exectue(String inputStr);
}
