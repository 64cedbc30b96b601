/*
 * Reads a template file in full and decodes it as UTF-8. A path that is not a regular file yields
 * "" instead of an error.
 */
package com.dormetia.pms.platform.print;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取mht（word网页）模板的内容
 */
public class ReadMHT {

	/**
	 * @return 模板内容（UTF-8），文件不存在时返回""
	 */
	public String readFile(String path) throws IOException {
		File file = new File(path);
		// isFile() is false for missing paths and for directories, so both return "".
		if (!file.isFile()) {
			return "";
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Bytes are collected in 8 KB reads and decoded only at the end. This way a multi-byte
			// UTF-8 character split across two reads still decodes correctly.
			byte[] b = new byte[8192];
			int len;
			while ((len = fis.read(b)) != -1) {
				out.write(b, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
}
