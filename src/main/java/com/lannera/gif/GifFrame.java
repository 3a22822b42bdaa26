/*
 * One GIF frame: its bitmap, its delay, and a link to the next frame so frames form a singly
 * linked chain.
 */
package com.lannera.gif;

import android.graphics.Bitmap;

public class GifFrame {
	
	public Bitmap image=null;
	public int delay=0;
	public GifFrame nextFrame=null;
	
	public GifFrame(Bitmap im,int del){
		image=im;
		delay=del;
	}
}
