package com.telsafen.android.solitaires;

/**
 * A step run when an animated move ends; fastRun finishes it without animation.
 */
public interface GameAction extends Runnable {
	void fastRun();
}
