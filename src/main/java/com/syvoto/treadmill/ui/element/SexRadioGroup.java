/*
 * RadioGroup that shows its first two children as male and female image buttons and highlights one
 * on request. After inflation, it gives children 0 and 1 the plain male and female backgrounds, or
 * gives a lone child the segment background. setSex then sets the focus drawable for SEX_MALE or
 * SEX_FEMALE and restores both plain ones for SEX_NONE.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.syvoto.treadmill.R;

public class SexRadioGroup extends RadioGroup {

    public static final int SEX_NONE = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private final static int id_male = R.drawable.radio_male;
    private final static int id_male_focus = R.drawable.radio_male_focus;
    private final static int id_female = R.drawable.radio_female;
    private final static int id_female_focus = R.drawable.radio_female_focus;

    public SexRadioGroup(Context context) {
        super(context);
    }

    public SexRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onFinishInflate runs after the XML children are added, so this initial styling applies only
     * to groups built from layout XML.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        changeButtonsImages();
    }

    private void changeButtonsImages() {
        int count = super.getChildCount();
        if (count > 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.radio_male);
            super.getChildAt(1).setBackgroundResource(R.drawable.radio_female);
        } else if (count == 1) {
            super.getChildAt(0).setBackgroundResource(R.drawable.segment_button);
        }
    }

    public void setSex(int type) {
        int count = super.getChildCount();
        // With fewer than two children, or a type other than the three constants, the backgrounds
        // stay unchanged.
        if (count > 1)  {
            switch (type) {
                case SEX_NONE:
                    super.getChildAt(0).setBackgroundResource(R.drawable.radio_male);
                    super.getChildAt(1).setBackgroundResource(R.drawable.radio_female);
                    break;
                case SEX_MALE:
                    super.getChildAt(0).setBackgroundResource(R.drawable.radio_male_focus);
                    super.getChildAt(1).setBackgroundResource(R.drawable.radio_female);
                    break;
                case SEX_FEMALE:
                    super.getChildAt(0).setBackgroundResource(R.drawable.radio_male);
                    super.getChildAt(1).setBackgroundResource(R.drawable.radio_female_focus);
                    break;
            }
        }
    }
}
