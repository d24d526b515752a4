package com.dalrator.sdk.ui.module.login;

/**
 * A file to upload: the name of its part and where it lies.
 */
public class UploadFile {

	public String fileName;
	public String filePath;

	public UploadFile(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}
}
