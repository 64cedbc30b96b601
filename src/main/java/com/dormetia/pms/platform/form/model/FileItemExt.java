/*
 * Pairs a Commons FileUpload item with the path it is to be saved under. Both are set once in the
 * constructor and are only read afterwards within this class.
 */
package com.dormetia.pms.platform.form.model;

import org.apache.commons.fileupload.FileItem;

/**
 * 附件保存前交给IUploadEvents的上传项及保存路径
 */
public class FileItemExt {
	private FileItem fileItem;
	private String path;

	public FileItemExt(FileItem fileItem, String path) {
		this.fileItem = fileItem;
		this.path = path;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public String getPath() {
		return path;
	}
}
