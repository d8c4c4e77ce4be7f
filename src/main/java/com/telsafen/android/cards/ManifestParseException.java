package com.telsafen.android.cards;

/**
 * A value in a card set manifest that does not parse.
 */
public class ManifestParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ManifestParseException() {
	}
}
