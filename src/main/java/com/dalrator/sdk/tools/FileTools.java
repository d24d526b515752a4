/*
 * Reads a text file, by path or from the app's assets, into one UTF-8 string; both public readers
 * hand the opened stream to read, which always closes it.
 */
package com.dalrator.sdk.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileTools {

	public static String readFromFile(Context context, String path) {
		try {
			return read(new FileInputStream(new File(path)));
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * A text file of the app's assets; empty when there is none.
	 */
	public static String readFileFromAssets(Context context, String name) {
		try {
			return read(context.getAssets().open(name));
		} catch (Exception e) {
			return "";
		}
	}

	private static String read(InputStream in) throws Exception {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			// Decoding happens only once the whole stream is buffered, so a UTF-8 character split
			// across two 4096-byte chunks still decodes whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
