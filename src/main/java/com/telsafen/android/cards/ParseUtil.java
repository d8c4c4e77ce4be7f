/*
 * Turns a color string into a packed ARGB int. Strings of six or eight hex digits are read
 * directly. Anything else is split on commas into three or four components, which must be all
 * decimals in 0..1 or all integers in 0..255. Any other shape throws ManifestParseException.
 */
package com.telsafen.android.cards;

import java.util.Locale;
import java.util.Scanner;

final public class ParseUtil {
	/**
	 * A decimal component must contain a dot; 0.5 becomes (int)127.5 = 127 and 1.0 becomes 255.
	 */
	private static int parseFloatColorComponent(String value_text) throws ManifestParseException {
		if (value_text.indexOf('.') < 0)
			throw new ManifestParseException();
		
		final float value;
		try {
			value = Float.parseFloat(value_text);
			if ((value < 0) || (value > 1.0f))
				throw new ManifestParseException();
		} catch (NumberFormatException e) {
			throw new ManifestParseException();
		}							
		
		return (int)(value * 255f);
	}

	private static int parseIntColorComponent(String value_text) throws ManifestParseException {
		final int value;
		
		try {
			value = Integer.parseInt(value_text);
			if ((value < 0) || (value > 255))
				throw new ManifestParseException();
		} catch (NumberFormatException e) {
			throw new ManifestParseException();
		}							
		
		return value;
	}

	public static int parseColor(final String color_str) throws ManifestParseException
	{
	    // Upper-casing lets lower-case hex letters pass the digit check below.
	    final String s = color_str.trim().toUpperCase(Locale.getDefault());
	    int len = s.length();

	    if ((len == 6) || (len == 8)) { // RRGGBB or AARRGGBB
	        //Check if all characters are hexadecimals digits 
	        boolean is_hex = true;
	        for (int i = 0; i < len; i++) {
	            char ch = s.charAt(i);
	            if ((ch < '0') || ((ch > '9') && (ch < 'A')) || (ch > 'F')) {
	                is_hex = false;
	                break;
	            }
	        }

	        if (is_hex) {
	        	// Parsing as a long and then casting keeps eight-digit values above 0x7FFFFFFF.
	        	// Six digits get full alpha, so FF0000 becomes 0xFFFF0000.
	        	int color = (int) Long.parseLong(s, 16);
	            if (len == 6)
	            	color |= 0xFF000000;
	            return color;
	        }
	    }

	    Scanner scanner = new Scanner(s);
	    scanner.useDelimiter(",");
	    
	    if (!scanner.hasNext())
	    	throw new ManifestParseException();
	    
	    String value_text = scanner.next().trim();

	    final int[] value = new int[4];
	    
	    int n = 1;
	    
	    // The first component decides the mode for all of them, so 1.0,0.5,0 throws because its
	    // last part has no dot.
	    if (value_text.indexOf('.') >= 0) {
		    value[0] = parseFloatColorComponent(value_text);
		    while ((n < 4) && scanner.hasNext()) {
		        value[n++] = parseFloatColorComponent(scanner.next().trim());
		    }
	    } else {
		    value[0] = parseIntColorComponent(value_text);
		    while ((n < 4) && scanner.hasNext()) {
		        value[n++] = parseIntColorComponent(scanner.next().trim());
		    }
	    }
	    
	    // n counts the parsed components; a fifth part, or fewer than three, throws.
	    if (scanner.hasNext() || (n < 3))
	    	throw new ManifestParseException();

	    if (n == 3) {
	        return 0xFF000000 | (value[0] << 16) | (value[1] << 8) | value[2];
	    } else {
	        // With four components the first lands in the alpha byte, so 128,255,0,0 gives
	        // 0x80FF0000.
	        return (value[0] << 24) | (value[1] << 16) | (value[2] << 8) | value[3];
	    }
	}
}
