package com.interfaces;

/**
 * Told when an image list preference's dialog has been answered.
 */
public interface DialogChangeInterface {
	void onDismissListener(boolean changed);
}
