/*
 * Pairs each file path with the form field name it is uploaded under.
 */
package com.dalrator.sdk.ui.module.login;

import java.util.ArrayList;
import java.util.List;

/**
 * A file to upload: the name of its part and where it lies.
 */
public class UploadFile {

	public String fileName;
	public String filePath;

	public UploadFile() {
	}

	public UploadFile(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	/**
	 * The files at the paths, in one part "images", or "images[]" when there are several.
	 */
	public static List<UploadFile> getUploadFiles(List paths) {
		List<UploadFile> files = new ArrayList<UploadFile>();
		// One path gives "images"; two or more, and also none, give "images[]". For example, three
		// paths make three entries, all named images[].
		String name = paths.size() == 1 ? "images" : "images[]";
		for (Object path : paths)
			files.add(new UploadFile(name, (String) path));
		return files;
	}
}
