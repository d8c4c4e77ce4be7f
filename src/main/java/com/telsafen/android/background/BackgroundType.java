/*
 * Background kinds; Id is the number Store writes and the Background constructor matches.
 */
package com.telsafen.android.background;

public enum BackgroundType {
	GRADIENT(0),
	BUILDIN(1),
	EXTERN(2);
	
	public final int Id;
	
	private BackgroundType(int id) {
		Id = id;
	}//BackgroundType
} //BackgroundType
