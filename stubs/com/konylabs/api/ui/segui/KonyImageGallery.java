/*
 * Stand-in for the runtime's image strip and image gallery, written for this project from its
 * callers: the factories of their libraries, each a namespace with no functions.
 */
package com.konylabs.api.ui.segui;

import com.konylabs.api.StandInLibrary;
import com.konylabs.libintf.Library;

public class KonyImageGallery {

	public static Library createImageStripLibraryInstance() {
		return new StandInLibrary("kony.imagestrip");
	}

	public static Library createImageGalleryLibraryInstance() {
		return new StandInLibrary("kony.imagegallery");
	}
}
