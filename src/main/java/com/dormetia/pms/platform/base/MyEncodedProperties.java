/*
 * Extends Properties so that getProperty undoes values in layers. A "++" prefix marks MIME Base64
 * text, and four database keys may carry a letter and digit substitution or a shifted IPv4
 * address. The result is then reinterpreted in the charset named by x-charset. load finds the file
 * under the web app path, reads it, and may write it back through store, which applies the same
 * layers forward. A static flag, seeded from the "$" key, records whether the database keys are
 * already substituted, and every instance shares it.
 */
package com.dormetia.pms.platform.base;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;


public final class MyEncodedProperties extends Properties {
	private static final long serialVersionUID = -5198646494427187315L;
	private static final Logger m_logger = Logger
			.getLogger(MyEncodedProperties.class);

	/**
	 * 0 means not yet known; getEncodeFlag turns it into 1 or -1, and store sets it to 1 after
	 * substituting. Being static, a value cached while reading one file carries over to later
	 * instances.
	 */
	private static int encodeFlag = 0;

	public String getProperty(String name) {
		String value = super.getProperty(name);
		// Base64 is undone first, because store substitutes the database keys before its Base64
		// pass.
		value = decodeValue(value);
		if (1 == getEncodeFlag()) {
			if ("jdbc.url".equals(name)) {
				value = decodeUrl(value);
			} else if ("jdbc.username".equals(name)
					|| "jdbc.password".equals(name)
					|| "db.schema".equals(name)) {
				// An absent key comes back from decodeString as an empty string, so these keys
				// never return null while the flag is 1.
				value = decodeString(value);
			}
		}
		// x-charset is skipped so that convertCharset, which reads it through this method, does
		// not recurse.
		if (!"x-charset".equals(name) && value != null) {
			value = convertCharset(value);
		}
		return value;
	}

	public String getProperty(String name, String defaultValue) {
		// The default applies only when the fully decoded value is null, which includes a "++"
		// value that fails to decode.
		String value = getProperty(name);
		if (value == null)
			value = defaultValue;
		return value;
	}

	public void load(String filename) {

		InputStream inStream = getInStream(filename);
		OutputStream outStream = null;
		if (inStream != null) {
			try {
				// 判断置为true过程
				load(inStream);
				// The rewrite always targets WEB-INF/filename directly, whichever folder the file
				// was actually read from.
				if ("true".equals(getProperty("x-encoding"))
						|| "true".equals(Global.getConfig("isJdbcEncode"))) {
					outStream = new FileOutputStream(getAbsPath()
							+ "/WEB-INF/" + filename);
					store(outStream, null);
				}
			} catch (IOException e) {
				m_logger.error(e.toString(), e);
			} finally {
				// 关闭输入输出流
				try {
					inStream.close();
				} catch (IOException e) {
					m_logger.error(e.toString(), e);
				}
				if (outStream != null) {
					try {
						outStream.close();
					} catch (IOException e) {
						m_logger.error(e.toString(), e);
					}
				}
			}
		} else {
			m_logger.error("读取配置文件流为空");
		}
	}

	public synchronized void store(OutputStream out, String header)
			throws IOException {
		// 将配置文件中jdbc.url,username,password到数据库的配置信息进行加密
		if ("true".equals(Global.getConfig("isJdbcEncode"))
				&& getEncodeFlag() != 1) {
			// Raw values from super are used rather than the decoded view. An absent username,
			// password or schema is stored as an empty string.
			String value = super.getProperty("jdbc.url");
			value = encodeURL(value);
			this.setProperty("jdbc.url", value);

			value = super.getProperty("jdbc.username");
			value = encodeString(value);
			this.setProperty("jdbc.username", value);

			value = super.getProperty("jdbc.password");
			value = encodeString(value);
			this.setProperty("jdbc.password", value);

			// 数据库名
			value = super.getProperty("db.schema");
			value = encodeString(value);
			this.setProperty("db.schema", value);

			// The flag and the "$" marker keep a later store from substituting twice, and let
			// getEncodeFlag on a fresh load know the keys need decoding.
			encodeFlag = 1;
			this.setProperty("$", "1");

		}

		// 对尚未编码的值进行Base64编码,并加上"++"前缀
		if ("true".equals(getProperty("x-encoding"))) {
			Iterator it = entrySet().iterator();
			// Output is broken into 76-character lines joined by a newline. Properties.store
			// escapes that newline, and the MIME decoder in decodeValue skips it.
			java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder(76, new byte[]{'\n'});
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String name = (String) entry.getKey();
				String value = (String) entry.getValue();

				// Values already carrying the prefix are left alone, so repeated stores do not
				// encode twice.
				if (value != null && !value.startsWith("++")) {
					// getBytes uses the platform default charset, matching new String in
					// decodeValue.
					value = encoder.encodeToString(value.getBytes());
					this.setProperty(name, "++" + value);
				}
			}
		}
		super.store(out, header);
	}

	private String convertCharset(String value) {
		String charset = getProperty("x-charset", "GBK");
		String str;
		try {
			// Properties.load reads a stream as ISO-8859-1, so these bytes are the file's original
			// bytes, now decoded with the configured charset. An unknown charset name leaves the
			// value unchanged.
			str = new String(value.getBytes("ISO8859_1"), charset);
		} catch (UnsupportedEncodingException e) {
			str = value;
		}
		return str;
	}

	private String decodeValue(String value) {
		String str = value;
		if (str != null && str.startsWith("++")) {
			str = str.substring(2);
			java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
			try {
				byte[] b = decoder.decode(str);
				str = new String(b);
			} catch (IllegalArgumentException e) {
				// Malformed Base64 yields null, so callers see the key as absent.
				str = null;
			}
		}
		return str;
	}

	private static String getAbsPath() {
		return Global.getPath();
	}

	/**
	 * Tries WEB-INF, then WEB-INF/classes, then WEB-INF/classfactory, and returns the first stream
	 * it opens, or null if none opens.
	 */
	private static InputStream getInStream(String filename) {
		InputStream inStream;
		String allName;
		try {
			allName = getAbsPath() + "/WEB-INF/" + filename;
			inStream = new FileInputStream(allName);
		} catch (FileNotFoundException e) {
			try {
				allName = getAbsPath() + "/WEB-INF/classes/" + filename;
				inStream = new FileInputStream(allName);
				m_logger.warn("配置文件需要放在WEB-INF目录中。");
			} catch (FileNotFoundException e1) {
				try {
					allName = getAbsPath() + "/WEB-INF/classfactory/"
							+ filename;
					inStream = new FileInputStream(allName);
					m_logger.warn("配置文件需要放在WEB-INF目录中。");
				} catch (FileNotFoundException e2) {
					m_logger.warn("配置文件\"" + filename + "\"未找到。");
					inStream = null;
				}
			}
		} catch (Exception exp) {
			// Any other failure, such as one from Global.getPath, also yields null.
			exp.printStackTrace();
			inStream = null;
		}
		return inStream;
	}

	// 数据库配置信息的加密和解密
	// 加密
	private String encodeString(String name) {
		String newName = "";
		// Null or empty input gives an empty string.
		if (name != null && name.length() > 0) {
			char ch[] = name.toCharArray(); // 把字符串转化成字符数组
			for (int i = 0; i < ch.length; i++) {
				ch[i] = encodeCharacter(ch[i]);
			}
			newName = new String(ch);
		}
		return newName;
	}

	private String encodeURL(String url) {
		String[] ips = null;
		String old = "";
		String newstr = "";
		int third, four;
		try {
			// Only the first dotted quad found is changed, but url.replace swaps every occurrence
			// of its text.
			Pattern pattern = Pattern
					.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				old = matcher.group();
				ips = old.split("\\.");
				if (ips.length > 0) {
					third = Integer.parseInt(ips[2]) + 4;
					four = Integer.parseInt(ips[3]) - 14;
					// 对255取模
					if (third > 255) {
						// Wrapping subtracts 255: 253+4=257 becomes 2, and decodeUrl maps 2-4=-2
						// back to 253.
						third = third - 255;
					}
					// 对255取余
					if (four < 0) {
						four = four + 255;
					}
					// 重新组成IP地址
					ips[2] = third + "";
					ips[3] = four + "";
					newstr = converToString(ips);
					// 用新IP替换原始IP
					url = url.replace(old, newstr);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 解密
	private String decodeString(String name) {
		String newName = "";
		if (name != null && name.length() > 0) {
			char ch[] = name.toCharArray(); // 把字符串转化成字符数组
			for (int i = 0; i < ch.length; i++) {
				// 初始情况下是加密的，解密的时候默认为加密算法的逆过程
				ch[i] = decodeCharacter(ch[i]);
			}
			newName = new String(ch);
		}
		return newName;
	}

	private String decodeUrl(String url) {
		String[] ips = null;
		String old = "";
		String newstr = "";
		int third, four;
		try {
			Pattern pattern = Pattern
					.compile("(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\."
							+ "(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				old = matcher.group();
				ips = old.split("\\.");
				if (ips.length > 0) {
					third = Integer.parseInt(ips[2]) - 4;
					four = Integer.parseInt(ips[3]) + 14;
					// 对255取模
					if (third < 0) {
						third = third + 255;
					}
					// 对255取余
					if (four > 255) {
						four = four - 255;
					}
					// 重新组成IP地址
					ips[2] = third + "";
					ips[3] = four + "";
					newstr = converToString(ips);
					// 用新IP替换原始IP
					url = url.replace(old, newstr);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 把处理后的字符数组重新组合起来
	private static String converToString(String[] args) {
		// Joins the parts with dots and then drops the trailing dot.
		String str = "";
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				str = str + args[i] + ".";
			}
		}
		str = str.substring(0, str.length() - 1);
		return str;
	}

	// 加密字符转换算法的实现部分
	private char encodeCharacter(char each) {
		char asciiReplace = each;
		int asciiNum = each;
		// Digits are mirrored, so '0' becomes '9' and '3' becomes '6'; applying this twice
		// restores the digit.
		if (asciiNum >= 48 && asciiNum <= 57) {
			// 0的ascii码是48，9的ascii码是57，数字按105-i对调
			asciiReplace = (char) (105 - asciiNum);
		}
		// 'b' becomes 'g' and 'Z' becomes 90+5-26=69, 'E'. A shifted upper-case letter stays
		// within 65..90, so the lower-case branch below never sees it.
		if (asciiNum >= 65 && asciiNum <= 90) {
			// A的ascii码是65，Z的ascii码是90，后移5位，超过Z则回绕
			asciiNum = (asciiNum + 5) > 90 ? (asciiNum + 5 - 26)
					: (asciiNum + 5);
			asciiReplace = (char) (asciiNum);
		}
		if (asciiNum >= 97 && asciiNum <= 122) {
			// a的ascii码是97，z的ascii码是122，后移5位，超过z则回绕
			asciiNum = (asciiNum + 5) > 122 ? (asciiNum + 5 - 26)
					: (asciiNum + 5);
			asciiReplace = (char) (asciiNum);
		}
		return asciiReplace;
	}

	// 解密字符转换算法的实现部分
	private char decodeCharacter(char each) {
		char asciiReplace = each;
		int asciiNum = each;
		if (asciiNum >= 48 && asciiNum <= 57) {
			// 0的ascii码是48，9的ascii码是57，数字按105-i对调
			asciiReplace = (char) (105 - asciiNum);
		}
		// The inverse shift maps 'E' back to 69-5+26=90, 'Z'.
		if (asciiNum >= 65 && asciiNum <= 90) {
			// A的ascii码是65，Z的ascii码是90，前移5位，小于A则回绕
			asciiNum = (asciiNum - 5) < 65 ? (asciiNum - 5 + 26)
					: (asciiNum - 5);
			asciiReplace = (char) (asciiNum);
		}
		if (asciiNum >= 97 && asciiNum <= 122) {
			// a的ascii码是97，z的ascii码是122，前移5位，小于a则回绕
			asciiNum = (asciiNum - 5) < 97 ? (asciiNum - 5 + 26)
					: (asciiNum - 5);
			asciiReplace = (char) (asciiNum);
		}
		return asciiReplace;
	}

	// 根据"$"属性判断数据库配置信息是否已加密
	private int getEncodeFlag() {
		if (encodeFlag == 0) {
			// "$" is read raw and then Base64-undone, since a store with x-encoding stores it with
			// the "++" prefix.
			encodeFlag = "1".equals(decodeValue(super.getProperty("$"))) ? 1
					: -1;
		}
		return encodeFlag;
	}
}
