/*
 * Fills a Word-compatible MHT template with rich-text editor content and writes the result as a
 * new file in the resource directory. printCkEditer parses a JSON list of rows and loads the
 * template through ReadMHT. For each row flagged "1", it replaces the row's placeholder text with
 * the row's HTML. When that HTML holds input or img tags, replaceMHT first rewrites those tags as
 * MHT image paragraphs and returns base64 image parts, which imgToBase64 builds from the
 * referenced files; these parts are appended to the template text. The output name is a random
 * UUID, returned only when writing succeeds.
 */
package com.dormetia.pms.platform.print;

import com.dormetia.hussar.core.utils.FileTools;
import com.dormetia.hussar.core.utils.HussarJson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;


public class PrintWordByModel {

	private static Logger printWordByModelLog = Logger.getLogger(PrintWordByModel.class);
	private static final int SLEEP_NUMBER = 200;
	/**
	 * Read buffer size in bytes for imgToBase64; larger files are still read whole, over several
	 * passes.
	 */
	private static final int READ_MAX = 1048576;
	/**
	 * Offset from the style token to the token holding an input tag's height, e.g. style at token
	 * j gives the height from token j+3.
	 */
	private static final int HEIGHT_INDEX = 3;
	
	/**
	 * Each row is read by position: index 0 is a flag, index 1 the placeholder text in the
	 * template, index 2 the editor HTML. Returns the UUID file name, or "" when the template reads
	 * as empty or any step throws.
	 */
	public static String printCkEditer(String obj,String mhtPath) {
		List<List<String>> list = (List<List<String>>) HussarJson.gson_fromJson(obj, List.class);
		String fileName = UUID.randomUUID().toString();
		boolean flag = false;
		ReadMHT readMHT = new ReadMHT();
		try {
			String mht = "";
			// The template path is relative to the resource directory; an empty result returns ""
			// before any file is written.
			mht = readMHT.readFile(FileTools.getFileAbsolutePath("resource")+"//"+mhtPath);
			if ("".equals(mht)) {
				printWordByModelLog .error("未找到模板");
				return "";
			}
			// Rows whose flag is not "1" are skipped, so their placeholders stay in the output
			// unchanged.
			for (int i = 0; i < list.size(); i++) {
				if ("1".equals(list.get(i).get(0))) {
					String content = list.get(i).get(2);
					// 判断ckeditor内容中是否有包含input或者img
					if (content.split("<input").length > 1
							|| content.split("<img").length > 1) {
						// 得到替换后ckeditor字符串和生成图片的mht资源
						Map<String, String> map = replaceMHT(content);
						content = map.get("ckeditor");
						String mhtAdd = map.get("mht");
						// Image parts go after the template text, and each row with images appends
						// its own set.
						mht = mht + mhtAdd;
					}
					// String.replace swaps every occurrence of the placeholder, not only the
					// first.
					mht = mht.replace(list.get(i).get(1), content);
				}
			}
			String path = FileTools.getFileAbsolutePath("resource");
			// flag becomes true only if this write returns without throwing, which decides between
			// the UUID and "".
			WriteWordFile.writeWordFile(mht, path+"//", fileName);
			flag = true;
		} catch (Exception e) {
			printWordByModelLog.error(e.getMessage());
			e.printStackTrace();
		}
		return flag ? fileName : "";
	}

	/**
	 * Returns "ckeditor", the content with each input/img tag replaced by an image paragraph, and
	 * "mht", one base64 part per src found, closed by the final boundary line.
	 */
	private static Map<String, String> replaceMHT(String editorContent) {
		Map<String, String> map = new HashMap<String, String>();
		// 用于保存生成图片的MHT资源
		StringBuffer context = new StringBuffer();
		// 用于保存图片路径的list
		List<String> src = new ArrayList<>();
		String path = "";
		try {
			path = FileTools.getFileAbsolutePath("resource");
			// Keeps the text before the first "resource", and image src values are resolved
			// against it, e.g. "/app/resource/" gives "/app/".
			path = path.split("resource")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string ends only with "", so this block runs for any non-empty content.
		if (!"".endsWith(editorContent)) {
			String[] splitInp = editorContent.split("<input");
			// 用于保存所有的input和img字符串
			List<String> list = new ArrayList<>();
			// 将input和img字符串切割后存入list
			for (int i = 0; i < splitInp.length; i++) {
				if (i != 0) {
					String input = "<input" + splitInp[i];
					// Each tag is cut at its first "/>", which is then re-added, e.g. `<img
					// src="a.png" />tail` gives `<img src="a.png" />`.
					list.add(input.split("/>")[0] + "/>");
				}
			}
			String[] splitImg = editorContent.split("<img");
			// 将input和img字符串切割后存入list
			for (int i = 0; i < splitImg.length; i++) {
				if (i != 0) {
					String input = "<img" + splitImg[i];
					list.add(input.split("/>")[0] + "/>");
				}
			}

			// 存储图片的宽和高
			for (int i = 0; i < list.size(); i++) {
				// Attributes are split on single spaces, so the parsing below depends on the exact
				// spacing and order the editor emits; width and height stay "" when no style token
				// matches.
				String[] liAttr = list.get(i).split(" ");
				String width = "";
				String height = "";
				for (int j = 0; j < liAttr.length; j++) {
					String s = liAttr[j];
					String style = "";
					if ("<img".equals(liAttr[0])) {
						if (s.startsWith("style=")) {
							style = s.split(":")[1];
							width = liAttr[j + 1].split(":")[1].split("px")[0];
							// For img, tokens `style="height:100px;` and `width:200px;"` give
							// height "100" from this token and width "200" from the next.
							height = style.split("px")[0];
							break;
						}
					} else if ("<input".equals(liAttr[0])) {
						if (s.startsWith("style=")) {
							style = s.split("\"")[1];
							// For input, `style="width:` yields style "width:", which matches;
							// tokens `200px;`, `height:`, `100px;"` then give width "200" and
							// height "100".
							if ("width:".endsWith(style)) {
								width = liAttr[j + 1].split("px")[0];
								height = liAttr[j + HEIGHT_INDEX].split("px")[0];
								break;
							}
						}
					}
				}
				// 存储图片路径
				for (String s : liAttr) {
					// Every src token adds one image part, and the whole tag text is replaced
					// wherever it occurs in the content.
					if (s.startsWith("src=")) {
						String srcDemp = s;
						srcDemp = srcDemp.replace("src=", "");
						srcDemp = srcDemp.replace("\"", "");
						src.add(srcDemp);
						StringBuffer replaceStr = new StringBuffer(
								"<p class=3DMsoNormal ><img width=3D\"");
						replaceStr.append(width).append("\"  height=3D\"")
								.append(height)
								.append("\"  src=3D")
								.append(path + srcDemp).append(" ></p>");
						// 把转换好的字符串替换ckeditor字符串中input和img
						editorContent = editorContent.replace(list.get(i),
								replaceStr.toString());
					}
				}
			}
		}

		// 生成图片MHT资源
		for (int i = 0; i < src.size(); i++) {
			String srcDemp = src.get(i);
			// The first part gets no leading boundary here; each later part is preceded by one.
			if (i != 0) {
				context.append("      ");
				context.append("\n------=_NextPart_000_0076_01C29953.BE473C30");
			}
			StringBuffer demp = new StringBuffer();
			demp.append("\nContent-Type: application/octet-stream;    ")
					.append("\nContent-Transfer-Encoding: base64      ")
					.append("\nContent-Location: file:///").append(path + srcDemp);
			String imgBase64 = imgToBase64(path + srcDemp);
			context.append(demp).append("      ")
					.append("\n" + imgBase64 + "\n\n").append("      ");
		}
		// The closing boundary is added even when no src was found, so "mht" is never empty.
		context.append("------=_NextPart_000_0076_01C29953.BE473C30--");
		map.put("mht", context.toString());
		map.put("ckeditor", editorContent);
		return map;
	}

	/**
	 * Reads the whole file into memory and encodes it as MIME base64 in 76-character lines
	 * separated by '\n'.
	 */
	private static String imgToBase64(String imgPath) {
		InputStream in = null;
		byte[] data = null;
		try {
			in = new FileInputStream(imgPath);  
			data = new byte[READ_MAX]; 
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			int count;
			// Only the count actually read is copied, so a short read adds no leftover bytes from
			// the buffer.
			while((count = in.read(data)) != -1){
				out.write(data, 0, count);
			}
			data = out.toByteArray();
		} catch (RuntimeException e) {
			printWordByModelLog.error(e.getMessage());
		}catch (Exception ioe) {
			printWordByModelLog.error(ioe.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					printWordByModelLog.error(e.getMessage());
				}
			}
		}
		 // base64编码  
        java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'});  
        return encoder.encodeToString(data);
	}
}
