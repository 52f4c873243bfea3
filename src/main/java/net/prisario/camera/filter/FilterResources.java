/*
 * Maps integer filter ids to a thumbnail drawable and a display-name string, each through a
 * switch. Ids 1 to 25 each have a case. Any other id, including 0 and negatives, falls through to
 * the original thumbnail and the none name. Both methods use the same numbering, so a new filter
 * needs a matching case in each, or its thumbnail and name will disagree.
 */
package net.prisario.camera.filter;

import com.photo.selfie.camera.R;

/**
 * 
 * 获取图像资源id和string图像名称id
 * 
 * 
 */
public class FilterResources {
	public static int getThumbRes(int filterId) {
		// Default kept when no case matches, for example getThumbRes(26) returns
		// filter_thumb_original.
		int resID = R.drawable.filter_thumb_original;
		// Cases match by value, so their listing order (7 before 6, 15 before 14) does not affect
		// the result.
		switch (filterId) {
		case 1:
			resID = R.drawable.filter_thumb_beauty_skin;
			break;
		case 2:
			resID = R.drawable.filter_thumb_beauty_white;
			break;
		case 3:
			resID = R.drawable.filter_thumb_romance;
			break;
		case 4:
			resID = R.drawable.filter_thumb_fairytale;
			break;
		case 5:
			resID = R.drawable.filter_thumb_walden;
			break;
		// Id 7 maps to the amoro thumbnail here and to the filter_amaro name in getNameRes; each
		// resource name is used exactly as declared.
		case 7:
			resID = R.drawable.filter_thumb_amoro;
			break;
		case 6:
			resID = R.drawable.filter_thumb_brannan;
			break;
		case 8:
			resID = R.drawable.filter_thumb_nashville;
			break;
		case 10:
			resID = R.drawable.filter_thumb_sketch;
			break;
		case 15:
			resID = R.drawable.filter_thumb_warm;
			break;
		case 14:
			resID = R.drawable.filter_thumb_blackcat;
			break;
		case 13:
			resID = R.drawable.filter_thumb_sunset;
			break;
		case 12:
			resID = R.drawable.filter_thumb_sunrise;
			break;
		case 9:
			resID = R.drawable.filter_thumb_piaxr;
			break;
		case 11:
			resID = R.drawable.filter_thumb_toon;
			break;
		case 16:
			resID = R.drawable.filter_thumb_earlybird;
			break;
		case 17:
			resID = R.drawable.filter_thumb_kevin;
			break;
		case 18:
			resID = R.drawable.filter_thumb_hudson;
			break;
		case 19:
			resID = R.drawable.filter_thumb_cool;
			break;
		case 20:
			resID = R.drawable.filter_thumb_antique;
			break;
		case 21:
			resID = R.drawable.filter_thumb_nostalgia;
			break;
		case 22:
			resID = R.drawable.filter_thumb_latte;
			break;
		case 23:
			resID = R.drawable.filter_thumb_evergreen;
			break;
		case 24:
			resID = R.drawable.filter_thumb_1977;
			break;
		case 25:
			resID = R.drawable.filter_thumb_inkwell;
			break;
		}
		return resID;
	}

	/** 得到滤镜名称 */
	public static int getNameRes(int filterId) {
		// Default for unmatched ids, for example getNameRes(0) returns filter_none to pair with
		// the original thumbnail.
		int resID = R.string.filter_none;
		// Uses the same id-to-filter pairing as getThumbRes, so getThumbRes(9) and getNameRes(9)
		// describe the same filter.
		switch (filterId) {
		case 1:
			resID = R.string.filter_beauty;
			break;
		case 2:
			resID = R.string.filter_skinwhiten;
			break;
		case 3:
			resID = R.string.filter_romance;
			break;
		case 4:
			resID = R.string.filter_fairytale;
			break;
		case 5:
			resID = R.string.filter_walden;
			break;
		case 7:
			resID = R.string.filter_amaro;
			break;
		case 6:
			resID = R.string.filter_brannan;
			break;
		case 8:
			resID = R.string.filter_nashville;
			break;
		case 10:
			resID = R.string.filter_sketch;
			break;
		case 15:
			resID = R.string.filter_warm;
			break;
		case 14:
			resID = R.string.filter_blackcat;
			break;
		case 13:
			resID = R.string.filter_sunset;
			break;
		case 12:
			resID = R.string.filter_sunrise;
			break;
		case 9:
			resID = R.string.filter_pixar;
			break;
		case 11:
			resID = R.string.filter_toon;
			break;
		case 16:
			resID = R.string.filter_Earlybird;
			break;
		case 17:
			resID = R.string.filter_kevin;
			break;
		case 18:
			resID = R.string.filter_hudson;
			break;
		case 19:
			resID = R.string.filter_cool;
			break;
		case 20:
			resID = R.string.filter_antique;
			break;
		case 21:
			resID = R.string.filter_nostalgia;
			break;
		case 22:
			resID = R.string.filter_latte;
			break;
		case 23:
			resID = R.string.filter_evergreen;
			break;
		case 24:
			resID = R.string.filter_n1977;
			break;
		case 25:
			resID = R.string.filter_inkwell;
			break;
		}
		return resID;
	}

}
