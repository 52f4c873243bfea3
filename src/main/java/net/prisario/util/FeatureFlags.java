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
	
	private static int primaryType = 0;
	private static int secondaryType = 1;
	
	private static boolean primaryEnabled = false;
	private static boolean secondaryEnabled = false;

	/**
	 * The result order is fixed: the item for primaryEnabled, then the one for primaryType, then
	 * the secondary one. The list is empty when nothing is enabled and primaryType is 0.
	 */
	public static List<FeatureItem> getFeatures(){
		List<FeatureItem> result = new ArrayList<FeatureItem>();
		if(primaryEnabled){
			result.add(FeatureFactory.create(27, context));
		}
		// A primaryType of 0 means no primary type item is added.
		if(primaryType != 0){
			result.add(FeatureFactory.create(primaryType, context));
		}
		if(secondaryEnabled){
			// A secondaryType of 1 picks one item and any other value picks the other.
			if(secondaryType == 1){
				result.add(FeatureFactory.create(26,context));
			}else{
				result.add(FeatureFactory.create(28, context));
			}
		}
		return result;
	}
	public static void setPrimaryType(int type){
		primaryType = type;
	}
	public static void setContext(Context context){
		FeatureFlags.context = context; 
	}
	/**
	 * Sets the context too, which FeatureFactory.create receives in getFeatures().
	 */
	public static void configure(Context context,int primary, boolean enableSecondary, boolean enablePrimary){
		primaryType = primary;
		secondaryEnabled = enableSecondary;
		primaryEnabled = enablePrimary;
		FeatureFlags.context = context;
	}
	public static void setSecondaryEnabled(boolean enable){
		secondaryEnabled = enable;
	}
	public static void setSecondaryType(int type) {
		secondaryType = type;
	}
	public static void setPrimaryEnabled(boolean enable){
		primaryEnabled = enable;
	}
	public static boolean getSecondaryEnabled(){
		return secondaryEnabled;
	}
	public static int getPrimaryType() {
		return primaryType;
	}
	public static boolean getPrimaryEnabled() {
		return primaryEnabled;
	}

}
