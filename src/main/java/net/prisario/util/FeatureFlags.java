package net.prisario.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.prisario.gl.filter.core.effect.FeatureItem;
import net.prisario.gl.filter.factory.FeatureFactory;

/**
 * Global static settings that decide which feature items getFeatures() builds.
 */
public class FeatureFlags {
	
	public static boolean enabled = false;
	
	private static Context context;
	
	private static int filterType = 0;
	private static int lensBlurType = 1;
	
	private static boolean vignetteEnabled = false;
	private static boolean lensBlurEnabled = false;

	/**
	 * The result order is fixed: the vignette item, then the one for filterType, then the lens
	 * blur one. The list is empty when nothing is enabled and filterType is 0.
	 */
	public static List<FeatureItem> getFeatures(){
		List<FeatureItem> result = new ArrayList<FeatureItem>();
		if(vignetteEnabled){
			result.add(FeatureFactory.create(27, context));
		}
		// A filterType of 0 means no filter item is added.
		if(filterType != 0){
			result.add(FeatureFactory.create(filterType, context));
		}
		if(lensBlurEnabled){
			// A lensBlurType of 1 picks the high lens blur and any other value the low one.
			if(lensBlurType == 1){
				result.add(FeatureFactory.create(26,context));
			}else{
				result.add(FeatureFactory.create(28, context));
			}
		}
		return result;
	}
	public static void setFilterType(int type){
		filterType = type;
	}
	public static void setContext(Context context){
		FeatureFlags.context = context; 
	}
	/**
	 * Sets the context too, which FeatureFactory.create receives in getFeatures().
	 */
	public static void configure(Context context,int type, boolean enableLensBlur, boolean enableVignette){
		filterType = type;
		lensBlurEnabled = enableLensBlur;
		vignetteEnabled = enableVignette;
		FeatureFlags.context = context;
	}
	public static void setLensBlurEnabled(boolean enable){
		lensBlurEnabled = enable;
	}
	public static void setLensBlurType(int type) {
		lensBlurType = type;
	}
	public static void setVignetteEnabled(boolean enable){
		vignetteEnabled = enable;
	}
	public static boolean getLensBlurEnabled(){
		return lensBlurEnabled;
	}
	public static int getFilterType() {
		return filterType;
	}
	public static boolean getVignetteEnabled() {
		return vignetteEnabled;
	}

}
