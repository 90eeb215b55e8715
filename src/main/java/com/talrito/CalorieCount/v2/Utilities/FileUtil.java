package com.talrito.CalorieCount.v2.Utilities;

import java.io.File;
import java.io.IOException;

import android.content.Context;

public class FileUtil {

	/**
	 * A new empty file in the external cache (so a camera app can write it), named after the mime
	 * subtype, e.g. ".jpeg"; null when it cannot be created.
	 */
	public static File createTempCacheFile(Context context, String mimeType) {
		String suffix = "." + mimeType.substring(mimeType.indexOf('/') + 1);
		try {
			return File.createTempFile("cc_", suffix, context.getExternalCacheDir());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
