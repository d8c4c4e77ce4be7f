/*
 * Callback that receives the file path of the image picked in the gallery.
 */
package com.telsafen.android.ui.gallery;

public interface GalleryListener {
	public void onImageSelected(String file_path);
}
