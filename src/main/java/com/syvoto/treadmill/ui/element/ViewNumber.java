/*
 * Draws a short number straight onto a translucent SurfaceView, using digit bitmaps decoded once
 * in the constructor. paint lays out the value in data according to type. VIEW_FORMAT_NUMBERDOT
 * puts a dot before the last digit, VIEW_FORMAT_NUMBER draws the last two digits, and any other
 * type fills the surface white. repaint, set and setVisible each lock the holder's canvas, draw on
 * it or clear it, then post it. surfaceChanged repaints, so the current value appears once the
 * surface has a size. setVisible stores its argument in mVisible, which set reads to decide
 * whether to draw.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.syvoto.treadmill.R;
import com.lannera.utility.iout;

public class ViewNumber extends SurfaceView implements SurfaceHolder.Callback {
	public static final int VIEW_FORMAT_NUMBERDOT = 1;
	public static final int VIEW_FORMAT_NUMBER = 2;
	public static final int VIEW_FORMAT_EMPTY = 3;

	/**
	 * mVisible starts at 0, which equals View.VISIBLE, so set draws before setVisible is ever
	 * called.
	 */
	private int data=0,type=VIEW_FORMAT_NUMBERDOT,mVisible=0;
	/**
	 * Decoded once from the numc drawables and reused on every paint; bitmapdot stands in for any
	 * value that is not a digit.
	 */
	private Bitmap bitmap0 = null,bitmap1 = null,bitmap2 = null,bitmap3 = null,bitmap4 = null,
			bitmap5=null,bitmap6=null,bitmap7=null,bitmap8=null,bitmap9=null,
			bitmapdot=null;
	private SurfaceHolder surfaceHolder;
	public ViewNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = this.getHolder();
		// The translucent format lets a surface cleared with PorterDuff CLEAR show whatever lies
		// behind it.
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT); 
		// Registering this object means surfaceChanged runs and draws the first frame when the
		// surface becomes usable.
		surfaceHolder.addCallback(this);
		setFocusable(false);
		bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.numc0);
		bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.numc1);
		bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.numc2);
		bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.numc3);
		bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.numc4);
		bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.numc5);
		bitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.numc6);
		bitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.numc7);
		bitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.numc8);
		bitmap9 = BitmapFactory.decodeResource(getResources(), R.drawable.numc9);
		bitmapdot = BitmapFactory.decodeResource(getResources(), R.drawable.numcdot);
		iout.println("ViewNumber ViewNumber-------");
	}
	/**
	 * Changing the layout redraws at once with the stored data.
	 */
	public void setType(int t){
		type=t;
		repaint();
	}
	/**
	 * Digits 0–9 map to the cached bitmaps; any other value, such as the -1 that paint passes,
	 * returns the dot.
	 */
	private Bitmap getBitmapSmall(int number){
		Bitmap bitmap=null;
		try{
		switch(number){
		case 0:
			bitmap=bitmap0;
			break;
		case 1:
			bitmap=bitmap1;
			break;
		case 2:
			bitmap=bitmap2;
			break;
		case 3:
			bitmap=bitmap3;
			break;
		case 4:
			bitmap=bitmap4;
			break;
		case 5:
			bitmap=bitmap5;
			break;
		case 6:
			bitmap=bitmap6;
			break;
		case 7:
			bitmap=bitmap7;
			break;
		case 8:
			bitmap=bitmap8;
			break;
		case 9:
			bitmap=bitmap9;
			break;
		default:
			bitmap=bitmapdot;
		}
		}catch(Exception e){}
		return bitmap;
	}
	/**
	 * Unlike getBitmapSmall, this decodes a new bitmap from the num drawables on every call, with
	 * dotbig for non-digits.
	 */
	private Bitmap getBitmapBig(int number){
		Bitmap bitmap=null;
		try{
		switch(number){
		case 0:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num0);
			break;
		case 1:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num1);
			break;
		case 2:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num2);
			break;
		case 3:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num3);
			break;
		case 4:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num4);
			break;
		case 5:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num5);
			break;
		case 6:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num6);
			break;
		case 7:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num7);
			break;
		case 8:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num8);
			break;
		case 9:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.num9);
			break;
		default:
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.dotbig);

		}
		}catch(Exception e){
			
		}
		return bitmap;
	}
	/**
	 * If lockCanvas returned null, the first draw call throws, and the catch turns that frame into
	 * a no-op.
	 */
	protected void paint(Canvas canvas) {
		try{
		iout.println("ViewNumber paint-------");
		int posX = 0;
		int n,tn,n1,n2;
		Bitmap bitmap;
		if (type == VIEW_FORMAT_NUMBERDOT) {
			// The background is filled first so the whole locked canvas is covered before the
			// digits are drawn.
			canvas.drawColor(Color.rgb(239, 239, 239));
			n=data;
			// tn is not reduced modulo 10. So 123 draws as 1,2,.,3 ("12.3"), but 1234 gives tn 12,
			// which draws as a dot, followed by 3, dot, 4.
			tn=n/100;
			n1=n%100/10;
			n2=n%10;
			// 第一位数字
			bitmap = getBitmapSmall(tn);
			canvas.drawBitmap(bitmap, posX, 0, null);
			// Each glyph starts where the previous one ended, so digits of different widths sit
			// side by side along the top edge.
			posX = posX + bitmap.getWidth();
			// 第二位数字
			bitmap = getBitmapSmall(n1);
			canvas.drawBitmap(bitmap, posX, 0, null);
			posX = posX + bitmap.getWidth();
			// 点
			bitmap = getBitmapSmall(-1);
			canvas.drawBitmap(bitmap,posX, 0, null);
			posX = posX + bitmap.getWidth();
			// 小数位
			bitmap = getBitmapSmall(n2);
			canvas.drawBitmap(bitmap, posX, 0, null);
			posX = posX + bitmap.getWidth();
		} else if (type == VIEW_FORMAT_NUMBER) {
			canvas.drawColor(Color.rgb(239, 239, 239));
			n=data;
			// Only the last two digits are kept: 7 draws as "07" and 123 as "23". Negative data
			// gives negative digits, which draw as dots.
			n=n%100;
			n1=n/10;
			n2=n%10;
			bitmap = getBitmapSmall(n1);
			canvas.drawBitmap(bitmap, posX, 0, null); // 画图,2个参数表示起点坐标
			posX = posX + bitmap.getWidth();
			// 第二位数字
			bitmap = getBitmapSmall(n2);
			canvas.drawBitmap(bitmap, posX, 0, null);
			posX = posX + bitmap.getWidth();
		} else {
			// VIEW_FORMAT_EMPTY and any unknown type paint opaque white with no digits.
			canvas.drawColor(Color.argb(255, 255, 255, 255));
		}
		}catch(Exception e){
			
		}
	}
	/**
	 * Unlocking happens only when lockCanvas returned a canvas, so a call made before the surface
	 * exists posts nothing.
	 */
	public void repaint(){
		Canvas c= null;
		try{
			c = surfaceHolder.lockCanvas();
			paint(c);
		}finally{
			if(c!=null)surfaceHolder.unlockCanvasAndPost(c);
		}
	}
	/**
	 * The value is always stored, even when it is not drawn. A later setVisible with a
	 * non-INVISIBLE value, or surfaceChanged, draws it.
	 */
	public void set(int number){
		data = number;
		iout.println("ViewNumber set number="+number+"  mVisible="+mVisible);
		// Only INVISIBLE suppresses drawing; GONE or any other value still paints.
		if(mVisible!=View.INVISIBLE){
			Canvas c = null;
			try{
				c = surfaceHolder.lockCanvas();
				paint(c);
			}finally{
				if(c!=null)surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
	public void setVisible(int visible){
		if(visible==View.INVISIBLE){
			// Clears the surface pixels to transparent. The view's own visibility is not changed.
			Canvas c = surfaceHolder.lockCanvas();
			if(c!=null){
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}else{
			repaint();
		}
		// Recorded after drawing, so the repaint above runs whatever the previous state was.
		mVisible = visible;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		iout.println("ViewNumber surfaceChanged-------");
		repaint();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		iout.println("ViewNumber surfaceCreated-------");
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		iout.println("ViewNumber surfaceDestroyed-------");
	}
}
