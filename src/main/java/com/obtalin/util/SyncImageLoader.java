/*
 * Declares a Handler, a map of soft-referenced bitmaps keyed by string and an empty listener
 * interface, with no methods; the Handler binds to the creating thread's Looper.
 */
package com.obtalin.util;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SyncImageLoader {

	private Handler handler = new Handler();
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface OnImageLoadListener {
	}

}
