package za.co.cyvivik.kauai.classes;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets/fonts/<name>.ttf, each loaded once and then taken from the cache.
 */
public class Typefaces {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context c, String name) {
		synchronized (cache) {
			Typeface typeface = cache.get(name);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + name + ".ttf");
				cache.put(name, typeface);
			}
			return typeface;
		}
	}
}
