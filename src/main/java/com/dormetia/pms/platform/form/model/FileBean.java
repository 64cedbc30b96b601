/*
 * Carries an uploaded attachment's metadata together with the stream of its content and the path
 * and name it was saved under. Unlike the other model beans, it does not extend BaseClass. It also
 * holds a live InputStream, which this class never opens or closes, so whoever sets the stream
 * decides when it is closed.
 */
package com.dormetia.pms.platform.form.model;

import java.io.InputStream;

/**
 * 上传附件信息（JXD7_PM_FILE）及其内容流
 */
public class FileBean {
	private String fileId;
	private String fileName;
	private String contentType;
	private String creater;
	/**
	 * createDate is kept as a string, not a date type, so any formatting is up to the code that
	 * sets it.
	 */
	private String createDate;
	/**
	 * fileLength is a long, so sizes above the int range fit. Nothing here checks it against the
	 * stream's actual content.
	 */
	private long fileLength;
	private InputStream fileStream;
	/**
	 * savedFilePath and savedFileName record where the content was written, separately from
	 * fileName.
	 */
	private String savedFilePath;
	private String savedFileName;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public InputStream getFileStream() {
		return fileStream;
	}

	public void setFileStream(InputStream fileStream) {
		this.fileStream = fileStream;
	}

	public String getSavedFilePath() {
		return savedFilePath;
	}

	public void setSavedFilePath(String savedFilePath) {
		this.savedFilePath = savedFilePath;
	}

	public String getSavedFileName() {
		return savedFileName;
	}

	public void setSavedFileName(String savedFileName) {
		this.savedFileName = savedFileName;
	}
}
