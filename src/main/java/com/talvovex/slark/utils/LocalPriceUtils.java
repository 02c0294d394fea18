/*
 * Reads a numeric price out of a store's localized price string and writes a rounded price back
 * into the same currency text, returning caller-supplied fallbacks when either step fails.
 */
package com.talvovex.slark.utils;

import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;

public class LocalPriceUtils {
	
	public static float parseLocalPrice(String localPriceStr, float localPrice) {
        try {
            // Drops every character except digits and dots, so "$1,299.00" becomes "1299.00"; if
            // parsing still throws, localPrice is returned.
            return Float.parseFloat(localPriceStr.replaceAll("[^\\d.]+", ""));
        } catch (Exception e) {
            AppLog.errorWithThrowable("Parsing local price failed.", e);
        }
        return localPrice;
    }
	
	public static String formatLocalPrice(float localPrice, String localPriceStr, String localPriceDefault) {
        try {
        	int startIndex = -1;
        	int endIndex = -1;
        	int len = localPriceStr.length();
        	// Finds the first run of digits, dots and commas. startIndex must be above 0, so a
        	// string beginning with a digit returns localPriceDefault.
        	for (int i = 0; i < len; i++) {
        		char c = localPriceStr.charAt(i);
        		if (Character.isDigit(c) || c == '.' || c == ',') {
        			if (startIndex < 0) startIndex = i;
        		} else if (startIndex > 0){
        			endIndex = i;
        			break;
        		} 
        	}
        	
        	// case $ 5.00
        	if (startIndex > 0 && endIndex < 0) {
    			endIndex = localPriceStr.length();
    		}
        	
        	if (endIndex > 0) {
        		String prefix = localPriceStr.substring(0, startIndex);
        		// Only the number is replaced, rounded to whole units: "$ 5.00" with 4.99 keeps "$
        		// " and formats 5.
        		String value = TextFormat.format(Math.round(localPrice));
        		String postfix = localPriceStr.substring(endIndex, localPriceStr.length());
        		return prefix + value + postfix;
        	}
        	
        } catch (Exception e) {
            AppLog.errorWithThrowable("Convert to local price failed.", e);
        }
        return localPriceDefault;
    }
}
