/*
 * Small string helpers that get a lowercase file extension, test whether a string is all digits,
 * and shorten display names with an ellipsis.
 */
package com.obtalin.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
	public static String getFileExtension(String filename, String defValue)
	{
		int lastIndexOfDot = -1;
		String extension = null;
		if (!TextUtils.isEmpty(filename) && (lastIndexOfDot = filename.lastIndexOf('.')) != -1)
		{
			// Takes the text after the last dot, lowercased: "Photo.JPG" gives "jpg". A name
			// ending in a dot gives an empty extension, so defValue is returned, as it is when
			// there is no dot.
			extension = filename.substring(lastIndexOfDot + 1).toLowerCase();
		}
		return TextUtils.isEmpty(extension) ? defValue : extension;
	}
	public static  boolean isNumeric(String str){
		if(TextUtils.isEmpty(str)){
			return false;
		}

		// matches() must cover the whole string, so "123" passes while "12a", "-1" and "1.5" fail;
		// empty input was already rejected above.
		String reg = "[0-9]*";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	public static String ellipsize(int length,String text)
	{
		if (TextUtils.isEmpty(text))
		{
			return "";
		}
		// Text from the first '@' onward is dropped, so "name@host" becomes "name". Longer text
		// keeps length-1 characters plus the ellipsis: with length 5, "abcdefg" becomes "abcd…".
		// length must be at least 1 whenever text is longer than it.
		if(text.contains("@"))
			text = text.substring(0, text.indexOf("@"));
		if (text.length() > length)
		{
			if (!TextUtils.isEmpty("…"))
				text = text.substring(0, length - 1) + "…";
			else
				text = text.substring(0, length);
		}
		return text.trim();
	}
}
