package com.application.data;

/**
 * Called on the UI thread once the background images have been saved, so the screen showing
 * can apply its own.
 */
public interface ImageInterface {
	/**
	 * Takes no arguments and returns nothing, so each screen finds its own image.
	 */
	void call();
}
