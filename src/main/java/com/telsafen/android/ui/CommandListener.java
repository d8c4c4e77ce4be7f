/*
 * Callback that receives an integer command code and an optional data object.
 */
package com.telsafen.android.ui;

public interface CommandListener {
	public void doCommand(int command, Object data);
}
