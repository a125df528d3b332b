/*
 * HashMap of bitmaps keyed by string, where a key mapped to null counts as not cached.
 */
package travel.xian.com.travel.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache extends HashMap <String, Bitmap>{


	public boolean isCached(String imgKey) {
		if (isEmpty())
			return false;
		
		if (containsKey(imgKey) && get(imgKey) != null) {
			return true;
		}
		
		return false;

	}



}
