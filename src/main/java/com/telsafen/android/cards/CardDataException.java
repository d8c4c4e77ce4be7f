/*
 * Checked exception for card data errors, with its message given directly or read from a string
 * resource.
 */
package com.telsafen.android.cards;

import android.content.Context;

public class CardDataException extends Exception {
	private static final long serialVersionUID = -7209842523593907895L;

	public CardDataException(String s) {
		super(s);
	}
	
	public CardDataException(Context context, int res_id) {
		super(context.getString(res_id));
	}
}
