package com.qihoo.gaia._interface;

/**
 * Supplies an image URL, takes two source strings, and handles an image action.
 */
public interface ImageBridge {
	String getImageUrl();

	void setImageData(String fullSrc, String compSrc);

	void onImageAction();
}
