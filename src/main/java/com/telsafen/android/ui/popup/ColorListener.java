/*
 * Lets a color editor read, change and persist a color it doesn't own.
 */
package com.telsafen.android.ui.popup;

public interface ColorListener {
	
	public int getColor();
	
	public void setColor(int color);
	
	public void storeColor();
}
