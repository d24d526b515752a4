/*
 * Copies an input stream into a named file under a directory, creating the directory first, and
 * gives the path prefix of external storage.
 */
package com.dalrator.sdk.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream into a file of the device's storage.
 */
public class FileUtil {

	public String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public File write2SDFromInput(String path, String fileName, InputStream input) throws IOException {
		File dir = new File(path);
		// mkdirs also returns false when the directory already exists; a directory that is still
		// missing surfaces as an IOException from FileOutputStream below.
		dir.mkdirs();
		File file = new File(dir, fileName);
		try (OutputStream output = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) > 0)
				output.write(buffer, 0, n);
		} finally {
			input.close();
		}
		return file;
	}
}
