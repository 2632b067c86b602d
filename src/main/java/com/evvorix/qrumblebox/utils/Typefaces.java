/*
 * Loads font files from assets by name and caches each Typeface under its full asset path, so the
 * .otf and .ttf files of one name are kept as separate entries.
 */
package com.evvorix.qrumblebox.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts in assets/fonts once and keeps them.
 */
public class Typefaces {

	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface get(Context context, String name) {
		return load(context, "fonts/" + name + ".otf");
	}

	public static Typeface getTTF(Context context, String name) {
		return load(context, "fonts/" + name + ".ttf");
	}

	/**
	 * Synchronized so that two callers cannot both create and store the same font at once.
	 */
	private static synchronized Typeface load(Context context, String path) {
		Typeface typeface = cache.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			cache.put(path, typeface);
		}
		return typeface;
	}
}
