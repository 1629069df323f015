/*
 * loadBitmap opens the asset and decodes it, closing the stream in finally whether decoding
 * succeeds, yields null or throws.
 */
package ru.dorsatra.logic;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Decodes the image at path in the assets; throws IOException when it can't be read.
	 */
	public static Bitmap loadBitmap(AssetManager assets, String path) throws IOException {
		InputStream in = assets.open(path);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream signals unreadable data with null rather than an exception, so callers
			// see one IOException path for both failures.
			if (bitmap == null)
				throw new IOException("Can't decode " + path);
			return bitmap;
		} finally {
			in.close();
		}
	}
}
