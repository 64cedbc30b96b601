/*
 * Declares one callback that receives a FileItemExt before it is saved.
 */
package com.dormetia.pms.development.form;

import com.dormetia.pms.platform.form.model.FileItemExt;

public interface IUploadEvents {
	public void onBeforeSave(FileItemExt item);
}
