/*
 * Loads an asset as text and fills placeholders in it: getAssetAsString returns the file's
 * contents, and replace substitutes each key of a map in turn.
 */
package com.beltavia.leap2.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Text helpers for filling templates kept in the assets folder.
 */
public class Utils {

	/**
	 * Reads the whole asset fileName and returns it as UTF-8 text.
	 */
	public static String getAssetAsString(Context context, String fileName) throws IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int count;
			// Copies in chunks of up to 2048 bytes until read returns -1 at end of stream. Only
			// count bytes are written each time, so a short last chunk adds no stale bytes from
			// the buffer.
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoding once at the end means a multi-byte UTF-8 character split across two chunks
			// is still read whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces every literal occurrence of each key of params in template with its value. Keys
	 * are plain text, not patterns, and the values are inserted without any encoding.
	 */
	public static String replace(String template, Map<String, String> params) {
		String result = template;
		// Each entry works on the text left by the ones before it, in the map's iteration order.
		// With "A"->"B" then "B"->"C", for example, "A" ends as "C".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			result = result.replace(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
