/*
 * Builds and shows tip popups anchored to a view, using EasyDialog's chained setters, with one
 * static method for each placement and animation style. Each method creates a new EasyDialog for
 * the given context and sets the view v as its anchor. It then picks a layout, colours, gravity,
 * enter and exit animations, outside-touch dismissal, width mode and 24-unit side margins, and
 * calls show() last so every setting is in place first. Nothing is kept between calls, so each
 * call produces a separate dialog. Callers must pass a context that can resolve the colour
 * resources.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.view.View;

import com.syvoto.treadmill.R;

public class TipDialog {

    /**
     * Horizontal content layout on a black background, placed with GRAVITY_BOTTOM. This is the
     * only variant here that both slides and fades on dismissal; on entry it slides along X and
     * fades from 0.3 to 1.0 alpha over 1000 ms.
     */
    public static void EasyTopLeft(Context context, View v){
        EasyDialog dialog = new EasyDialog(context);
        // The show translation lists several values that end at 0, while the dismiss translation
        // starts at -50F. The two lists are independent, so editing one does not change the other.
        dialog.setLayoutResourceId(R.layout.easydialog_tip_content_horizontal)  //layout resource id
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_black))  // 背景色
                .setLocationByAttachedView(v)    //设置EasyDialog相对显示的View
                .setGravity(EasyDialog.GRAVITY_BOTTOM)   //相对View的位置
                .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 1000, -600F, 100F, -50F, 50F, 0)   //设置进入动画
                .setAnimationAlphaShow(1000, 0.3f, 1.0f)  //设置进入透明度动画
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 500, -50F, 800F)  //设置退出动画
                .setAnimationAlphaDismiss(500, 1.0f, 0.0f)  //设置退出透明度动画
                .setTouchOutsideDismiss(true) //设置点击外部消失
                .setMatchParent(true)    //设置是否填满屏幕
                .setMarginLeftAndRight(24, 24) //设置EasyDialog左右边距
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans)) //设置外部颜色
                .show(); //开始构建
    }

    /**
     * Image-and-text layout that slides along X from 400F to 0F on entry and from 0F back to 400F
     * on exit, 350 ms each way, with no alpha animation. setMatchParent(false) keeps it from
     * filling the screen width.
     */
    public static void EasyTopRight(Context context, View v){
        EasyDialog dialog = new EasyDialog(context);
        dialog.setLayoutResourceId(R.layout.easydialog_tip_image_text)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_black))
                .setLocationByAttachedView(v)
                .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 350, 400F, 0F)
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 350, 0F, 400F)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans))
                .show();
    }

    /**
     * Both translations run along DIRECTION_Y, where the TopLeft and TopRight variants use
     * DIRECTION_X.
     */
    public static void EasyMiddleTop(Context context, View v){
        EasyDialog dialog = new EasyDialog(context);
        dialog.setLayoutResourceId(R.layout.easydialog_tip_content_horizontal)
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_blue))
                .setLocationByAttachedView(v)
                .setAnimationTranslationShow(EasyDialog.DIRECTION_Y, 1000, -800F, 100F, -50F, 50F, 0)
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_Y, 500, 0F, -800F)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false) //设置是否填满屏幕
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_pink))
                .show();
    }

    /**
     * Counterpart of EasyMiddleTop on the other side. It uses GRAVITY_BOTTOM, and the signs are
     * flipped on the first two show values (800F, -100F) and on the dismiss target (800F). It also
     * adds a 0.3-to-1.0 fade on entry and fills the width.
     */
    public static void EasyMiddleBottom(Context context, View v){
        EasyDialog dialog = new EasyDialog(context);
        dialog.setLayoutResourceId(R.layout.easydialog_tip_content_horizontal)
                .setGravity(EasyDialog.GRAVITY_BOTTOM)
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_brown))  // 背景色
                .setLocationByAttachedView(v)
                .setAnimationTranslationShow(EasyDialog.DIRECTION_Y, 1000, 800F, -100F, -50F, 50F, 0)
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_Y, 500, 0F, 800F)
                .setAnimationAlphaShow(1000, 0.3f, 1.0f)
                .setTouchOutsideDismiss(true)
                .setMatchParent(true) //设置是否填满屏幕, 内容显示的时候有区别
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_gray)).show();
    }

    /**
     * This is the only variant that takes text. The tip string is given to setText with the id
     * easy_tip_text_text, which belongs to the easydialog_tip_text layout chosen here, so the two
     * must change together. Animation is only a 600 ms fade in and out.
     */
    public static void EasyBottomLeft(Context context, View v, String tip){
        EasyDialog dialog = new EasyDialog(context);
        dialog.setLayoutResourceId(R.layout.easydialog_tip_text)  //layout resource id
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_pink))  // 背景色
                .setLocationByAttachedView(v)    //设置EasyDialog相对显示的View
                .setGravity(EasyDialog.GRAVITY_TOP)   //相对View的位置
                .setAnimationAlphaShow(600, 0.0f, 1.0f)  //设置进入透明度动画
                .setAnimationAlphaDismiss(600, 1.0f, 0.0f)  //设置退出透明度动画
                .setTouchOutsideDismiss(true) //设置点击外部消失
                .setMatchParent(false)    //设置是否填满屏幕
                .setMarginLeftAndRight(24, 24) //设置EasyDialog左右边距
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans)) //设置外部颜色
                .setText(tip, R.id.easy_tip_text_text)
                .show(); //开始构建
    }

    /**
     * Translation is set twice, along DIRECTION_X and then DIRECTION_Y, using the same 300 ms and
     * 400-to-0 values. Dismissal repeats the same pattern.
     */
    public static void EasyBottomRight(Context context, View v){
        EasyDialog dialog = new EasyDialog(context);
        dialog.setLayoutResourceId(R.layout.easydialog_tip_image_text)
                .setBackgroundColor(context.getResources().getColor(R.color.background_color_yellow))
                .setLocationByAttachedView(v)
                .setGravity(EasyDialog.GRAVITY_TOP)
                .setAnimationTranslationShow(EasyDialog.DIRECTION_X, 300, 400F, 0F)
                .setAnimationTranslationShow(EasyDialog.DIRECTION_Y, 300, 400F, 0F)
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_X, 300, 0F, 400F)
                .setAnimationTranslationDismiss(EasyDialog.DIRECTION_Y, 300, 0F, 400F)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans))
                .show();
    }

}
