package com.telsafen.android.custom;

/**
 * A custom game file that cannot be read or used.
 */
public class CustomGameException extends Exception {
	public CustomGameException(String message) {
		super(message);
	}
}
