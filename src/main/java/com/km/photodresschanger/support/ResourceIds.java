package com.km.photodresschanger.support;

import com.km.photodresschanger.R;

/**
 * Static tables of drawable resource ids, grouped by dress type and category (dress, hat,
 * goggles). The arrays are public and mutable, so a write to any entry changes it for every
 * caller.
 */
public class ResourceIds {

	/**
	 * Lengths differ per list (thiefDressIds has 2, suitIds 7, sareeDressIds 9), so bound each
	 * index by that array's own length.
	 */
	public static final int [] 
			policeDressIds = new int [] { R.drawable.border_1, R.drawable.border_2, R.drawable.border_3 },
			titleIds = new int [] { R.drawable.title_1, R.drawable.title_2, R.drawable.title_3 },
			policeHatIds = new int [] { R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3 },
			pilotDressIds = new int [] { R.drawable.tile_1, R.drawable.tile_2, R.drawable.tile_3 },
			pilotHatIds = new int [] { R.drawable.corner_1, R.drawable.corner_2, R.drawable.corner_3 },
			thiefDressIds = new int [] { R.drawable.shadow_1, R.drawable.shadow_2 },
			thiefGogglesIds = new int [] { R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3 },
			thiefHatIds = new int [] { R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3 },
			suitIds = new int [] { R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4, 
				R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7 },
			sareeDressIds = new int [] { R.drawable.filter_1, R.drawable.filter_2, R.drawable.filter_3, R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6,
			R.drawable.filter_7, R.drawable.filter_8, R.drawable.filter_9 },		
			promDressIds = new int [] { R.drawable.texture_1, R.drawable.texture_2, R.drawable.texture_3, R.drawable.texture_3_1 },
			policeGogglesIds = new int [] { R.drawable.color_1, R.drawable.color_1_1, R.drawable.color_1_2, R.drawable.color_1_3, R.drawable.color_1_4 },
			maleFashionDressIds = new int [] {	R.drawable.arrow_1, R.drawable.arrow_2, R.drawable.arrow_3 },
			femaleFashionDressIds = new int [] { R.drawable.pattern_1, R.drawable.pattern_2, R.drawable.pattern_3, R.drawable.pattern_4 },
			halloweenDressIds = new int [] { R.drawable.halloween_dress_1, R.drawable.halloween_dress_2, R.drawable.halloween_dress_3 };
}
