package com.lorbelia.tools.Utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache dirs (internal and external), where images are kept.
 */
public class DataCleanManager {

	/** "12.3 kb" below 1 MB, "4.5 MB" above; "" when the cache is empty. */
	public static String getTotalCacheSize(Context context) {
		long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
		if (size == 0) {
			return "";
		}
		return size < 1024 * 1024 ? String.format(Locale.US, "%.1f kb", size / 1024f)
				: String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
	}

	/** Deletes everything inside both cache dirs; the dirs stay. */
	public static void clearAllCache(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
	}

	private static long size(File f) {
		File[] files = f == null ? null : f.listFiles();
		if (files == null) {
			return f == null ? 0 : f.length();
		}
		long size = 0;
		for (File c : files) {
			size += size(c);
		}
		return size;
	}

	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
				c.delete();
			}
		}
	}
}
