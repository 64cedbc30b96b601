/*
 * A FormCell that adds a path field. FormDataSql treats its cell value as an upload file id when
 * building the JXD7_PM_FILE update.
 */
package com.dormetia.pms.platform.form.service.cell.ins;

import com.dormetia.pms.platform.form.service.FormCell;

public class UploadImgIns extends FormCell {
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
