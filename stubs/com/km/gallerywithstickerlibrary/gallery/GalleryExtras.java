// Replacement for the gallery library, which cannot be had: the extras its picker reads.
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_SHOW_CAMERA = "showCamera";
	public static final String EXTRA_SHOW_STICKERS = "showStickers";
	public static final String EXTRA_MULTI_SELECT = "multiSelect";
}
