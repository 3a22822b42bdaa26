/*
 * Callback that the timed dialogs here call, each with a null argument, when they finish.
 */
package com.syvoto.treadmill.ui.element;

/**
 * Dialog回调接口
 *
 */

public interface DialogCallBackInterface {
    public void exectue(String arg);
}
