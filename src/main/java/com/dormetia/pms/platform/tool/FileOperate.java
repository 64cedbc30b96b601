/*
 * File helpers built on java.io. They write UTF-8 text, copy bytes from a path or a URL through
 * one shared copy routine, and collect files by extension with a recursive walk. Writing and
 * copying create missing parent directories first and close their streams in finally blocks.
 */
package com.dormetia.pms.platform.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作工具类
 */
public class FileOperate {

	/**
	 * 将文本写入文件（UTF-8），目录不存在时创建
	 */
	public static void WriteFile(String filePath, String content) throws IOException {
		File file = new File(filePath);
		// The mkdirs result is ignored. If the directory cannot be created, the FileOutputStream
		// below fails with FileNotFoundException instead.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			// Null content writes an empty file, which still truncates any existing file at that
			// path.
			writer.write(content == null ? "" : content);
		} finally {
			writer.close();
		}
	}

	/**
	 * 复制文件
	 */
	public static void copyBinary(String srcPath, String destPath) throws IOException {
		copy(new FileInputStream(srcPath), new File(destPath));
	}

	/**
	 * 将资源（如类路径中的文件）复制到目录下的指定文件名
	 */
	public static void copyBinary(URL src, String destDir, String fileName) throws IOException {
		if (src == null)
			throw new IOException("资源不存在：" + fileName);
		// The source stream is opened before copy is entered, so copy owns it and closes it.
		copy(src.openStream(), new File(destDir, fileName));
	}

	private static void copy(InputStream in, File dest) throws IOException {
		// The outer finally closes the input even when creating the output file throws. The inner
		// finally closes the output before the input.
		try {
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int len;
				// Writes only the len bytes just read, because the last read usually fills only
				// part of the buffer.
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 取得目录下（含子目录）指定扩展名的所有文件
	 * 
	 * @return File 的列表
	 */
	public static List getFile(String dirPath, String ext) {
		List list = new ArrayList();
		addFiles(new File(dirPath), ext, list);
		return list;
	}

	private static void addFiles(File dir, String ext, List list) {
		// listFiles returns null for a path that is not a directory or cannot be read. That branch
		// then adds nothing instead of failing.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			// Directories are always descended into. Files match on a case-insensitive name
			// ending, so ".xml" matches "A.XML"; an ext given without the dot also matches names
			// that merely end in those letters.
			if (files[i].isDirectory())
				addFiles(files[i], ext, list);
			else if (files[i].getName().toLowerCase().endsWith(ext.toLowerCase()))
				list.add(files[i]);
		}
	}
}
