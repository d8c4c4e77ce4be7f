/*
 * Two card sizes with stored ids; get maps 0 to SMALL and any other id to NORMAL.
 */
package com.telsafen.android.solitaires;

public enum CardSize {

	SMALL(0), NORMAL(1);
	
	public final int mId;
			
	private CardSize(int id)
	{  mId = id;  }

	public static CardSize get(int id)
	{  return (id == 0) ? SMALL : NORMAL;  }
}
