/*
 * Hides the soft keyboard for the window that holds a given view, through the InputMethodManager
 * of that view's context.
 */
package com.lannera.utility;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputTools {

	//隐藏软键盘; 没有焦点视图(v 为 null)时没有键盘可隐藏
	public static void HideKeyboard(View v)
	{
		if (v == null)
			return;
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
