package com.talrito.CalorieCount.v2.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

public class ImageUtil {

	/**
	 * Decodes the image at uri scaled down to fit maxWidth x maxHeight; null when it cannot be read.
	 */
	public static Bitmap getResizedBitmap(Uri uri, ContentResolver resolver, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Sample by powers of two first, then scale the rest of the way.
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= maxWidth || options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap == null ? null : getResizedTempBitmap(bitmap, maxWidth, maxHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A copy scaled to fit width x height, keeping the aspect ratio; a bitmap that already fits is
	 * returned as it is.
	 */
	public static Bitmap getResizedTempBitmap(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Turns the bitmap 90 degrees clockwise.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Writes the bitmap as a JPEG into the cache and returns its file Uri; null when it cannot be
	 * written.
	 */
	public static Uri getImageUriFromBitmap(Context context, Bitmap bitmap) {
		File file = FileUtil.createTempCacheFile(context, "image/jpeg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
