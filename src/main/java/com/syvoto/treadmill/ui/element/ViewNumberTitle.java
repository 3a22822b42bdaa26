/*
 * Shows a number as up to five digit images in an inflated layout, in one of the three image
 * styles held in nums. setFormat chooses how many slots are visible and how the value is laid out,
 * and redraws the stored number when the format or the style changes. setNumber splits a long into
 * digits and writes them to the slots according to nFormat; setTime writes hours and minutes, but
 * only in format 5. setImageView turns digits 0–9 into images and any other value into a dot
 * (formats 41 and 51) or a colon (all other formats).
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvoto.treadmill.R;

public class ViewNumberTitle extends LinearLayout{
	private Context m_context = null;
	private ImageView img_number1;
	private ImageView img_number2;
	private ImageView img_number3;
	private ImageView img_number4;
	private ImageView img_number5;
	public static final int SIZE_A=0;
	public static final int SIZE_B=1;
	public static final int SIZE_C=2;
	public static final int SIZE_D=3;
	private static int MAX=5;
	/**
	 * Holds the last value passed to setNumber, so setFormat can redraw it in the new layout.
	 */
	private long mnumber=0;
	private int nFormat=2;
	/**
	 * Indexed as nums[nums_index][column]; columns 0–9 are digits, 10 is the colon and 11 is the
	 * dot.
	 */
	private int[][] nums = {
			{R.drawable.numa0,R.drawable.numa1,R.drawable.numa2,R.drawable.numa3,R.drawable.numa4,
			R.drawable.numa5,R.drawable.numa6,R.drawable.numa7,R.drawable.numa8,R.drawable.numa9,
			R.drawable.numacolon,R.drawable.numadot},
			{R.drawable.num0,R.drawable.num1,R.drawable.num2,R.drawable.num3,R.drawable.num4,
			R.drawable.num5,R.drawable.num6,R.drawable.num7,R.drawable.num8,R.drawable.num9,
			R.drawable.colon,R.drawable.dot},
			{R.drawable.numc0,R.drawable.numc1,R.drawable.numc2,R.drawable.numc3,R.drawable.numc4,
			R.drawable.numc5,R.drawable.numc6,R.drawable.numc7,R.drawable.numc8,R.drawable.numc9,
			R.drawable.numccolon,R.drawable.numcdot}
			};	
	private int nums_index=0;
	/**
	 * setFormat writes 1 for each of the five slots the format uses and 0 for each unused slot.
	 */
	private int[] mask=new int[MAX];
	public ViewNumberTitle(Context context) {
		this(context, null);
	}
	public ViewNumberTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.number, this, true);
		
		img_number1 = (ImageView) findViewById(R.id.img_number1);
		img_number2 = (ImageView) findViewById(R.id.img_number2);
		img_number3 = (ImageView) findViewById(R.id.img_number3);
		img_number4 = (ImageView) findViewById(R.id.img_number4);
		img_number5 = (ImageView) findViewById(R.id.img_number5);
		for(int i=0;i<MAX;i++){
			mask[i]=1;
		}
	}
	public void Destroy(){
		
	}
	public void refresh(){
		
	}
	// format: 1-5 digit count, 41/51 with a dot, 5 also used as mm:ss
	public void setFormat(int format,int index){
		// The previous format and style are kept so the digits are rewritten only when one of them
		// changes.
		int oindex=nums_index;
		int oformat=nFormat;
		nFormat=format;
		nums_index=index;
		for(int i=0;i<MAX;i++){
			mask[i]=1;
		}
		switch(format){
		case 1:
			mask[4]=mask[3]=mask[2]=mask[1]=0;
			img_number1.setVisibility(View.VISIBLE);
			img_number2.setVisibility(View.INVISIBLE);
			img_number3.setVisibility(View.INVISIBLE);
			img_number4.setVisibility(View.INVISIBLE);
			img_number5.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mask[4]=mask[3]=mask[2]=0;
			img_number1.setVisibility(View.VISIBLE);
			img_number2.setVisibility(View.VISIBLE);
			img_number3.setVisibility(View.INVISIBLE);
			img_number4.setVisibility(View.INVISIBLE);
			img_number5.setVisibility(View.INVISIBLE);
			break;
		case 3:
			mask[4]=mask[3]=0;
			img_number1.setVisibility(View.VISIBLE);
			img_number2.setVisibility(View.VISIBLE);
			img_number3.setVisibility(View.VISIBLE);
			img_number4.setVisibility(View.INVISIBLE);
			img_number5.setVisibility(View.INVISIBLE);
			break;
		case 4:
		// Format 41 uses four slots: two digits, a dot, then one digit.
		case 41:
			mask[4]=0;
			img_number1.setVisibility(View.VISIBLE);
			img_number2.setVisibility(View.VISIBLE);
			img_number3.setVisibility(View.VISIBLE);
			img_number4.setVisibility(View.VISIBLE);
			img_number5.setVisibility(View.INVISIBLE);
			break;
		case 5:
		// Formats 5 and 51 use all five slots, with a separator in the middle slot.
		case 51:
			img_number1.setVisibility(View.VISIBLE);
			img_number2.setVisibility(View.VISIBLE);
			img_number3.setVisibility(View.VISIBLE);
			img_number4.setVisibility(View.VISIBLE);
			img_number5.setVisibility(View.VISIBLE);
			break;
		}
		if(oformat!=format||oindex!=nums_index){
			setNumber(mnumber);
		}
	}
	/**
	 * m1 to m4 are the thousands, hundreds, tens and units digits: 1234 gives 1,2,3,4. Format 3
	 * shows it as 234, 41 as 23.4 and 51 as 12.34. Negative data gives negative digits, which draw
	 * as a separator.
	 */
	public void setNumber(long data){try{
		int m1,m2,m3,m4;
		m1=(int)(data/1000%10);
		m2=(int)(data%1000)/100;
		m3=(int)(data%100)/10;
		m4=(int)(data%100)%10;
		mnumber=data;
		switch(nFormat){
		case 1:
			setImageView(img_number1, m4);
			break;
		case 2:
			setImageView(img_number1, m3);
			setImageView(img_number2, m4);
			break;
		case 3:
			setImageView(img_number1, m2);
			setImageView(img_number2, m3);
			setImageView(img_number3, m4);
			break;
		case 4:
			setImageView(img_number1, m1);
			setImageView(img_number2, m2);
			setImageView(img_number3, m3);
			setImageView(img_number4, m4);
			break;
		case 5:
			// Format 5 reads data as seconds: minutes are data%6000/60 and seconds are data%60. So
			// 754 shows 12:34, and 6000 wraps to 00:00.
			m1=(int)(data%(60*100)/60)/10;
			m2=(int)(data%(60*100)/60)%10;
			m3=(int)(data%3600%60)/10;
			m4=(int)(data%3600%60)%10;
			setImageView(img_number1, m1);
			setImageView(img_number2, m2);
			// In format 5 the -1 becomes the colon image, because only formats 41 and 51 use the
			// dot.
			setImageView(img_number3, -1);
			setImageView(img_number4, m3);
			setImageView(img_number5, m4);
			break;
		case 41:
			setImageView(img_number1, m2);
			setImageView(img_number2, m3);
			setImageView(img_number3, -1);
			setImageView(img_number4, m4);
			break;
		case 51:
			setImageView(img_number1, m1);
			setImageView(img_number2, m2);
			setImageView(img_number3, -1);
			setImageView(img_number4, m3);
			setImageView(img_number5, m4);
			break;
		}
	}catch(Exception e){}
	}
	/**
	 * Any format other than 5 ignores the call, and second is never used. mnumber is left
	 * unchanged, so a later format change redraws that number instead of this time.
	 */
	public void setTime(int hour,int minute,int second){
		try{
		switch(nFormat){
		case 5:
			setImageView(img_number1, hour%100/10);
			setImageView(img_number2, hour%10);
			setImageView(img_number3, -1);
			setImageView(img_number4, minute%100/10);
			setImageView(img_number5, minute%10);
			break;
		}
		}catch(Exception e){}
	}
	public long getNumber(){
		return mnumber;
	}
	/**
	 * A missing view is only logged, and nothing is drawn for it.
	 */
	private void setImageView(ImageView img,int num){
		if(img==null){
			Log.d("treadmill","setImageView img=null");
		}else if(num>=0&&num<=9){
			img.setImageResource(nums[nums_index][num]);
		}else if(nFormat==41||nFormat==51){//dot
			img.setImageResource(nums[nums_index][11]);
		}else{
			img.setImageResource(nums[nums_index][10]);
		}
	}
}
