/*
 * Reversibly masks field text: encrypt Base64-encodes it, shifts the characters down by 3, 2, 1 in
 * repeating order and wraps the result in ")(" and "$&". getText recognises that wrapping, shifts
 * back up and Base64-decodes, while any unwrapped value passes through unchanged.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.tool.Base64;

/**
 * 字段内容加密器
 */
public class FieldEncrypt extends FieldMean implements IFieldMean {
	private static final long serialVersionUID = 1L;

	@Override
	public void init(FieldMeanBean bean) {
		super.init(bean);

	}

	@Override
	public String getText(String value) {
		if (value == null || value.equals(""))
			return "";
		// The two markers take four characters, so shorter values cannot carry a payload.
		if (value.length() < 5)
			return value;
		if (!(value.substring(0, 2).equals(")(") && value.substring(
				value.length() - 2, value.length()).equals("$&")))
			return value;
		String text = value.substring(2, value.length() - 2);
		char[] charArr = text.toCharArray();
		// The shifts mirror encrypt position by position, so the masked "NO<:" returns to "QQ=="
		// before decoding.
		for (int i = 0; i < charArr.length; i++) {
			int mod = i % 3;
			if (mod == 0) {
				charArr[i] = (char) (charArr[i] + 3);
			} else if (mod == 1) {
				charArr[i] = (char) (charArr[i] + 2);
			} else if (mod == 2) {
				charArr[i] = (char) (charArr[i] + 1);
			}
		}
		return new String(Base64.decode(charArr));
	}

	public static String encrypt(String str) {
		if (str == null || str.equals(""))
			return "";
		String text = ")(";
		String base64Str = new String(Base64.encode(str.getBytes()));
		char[] charArr = base64Str.toCharArray();
		for (int i = 0; i < charArr.length; i++) {
			int mod = i % 3;
			if (mod == 0) {
				charArr[i] = (char) (charArr[i] - 3);
			} else if (mod == 1) {
				charArr[i] = (char) (charArr[i] - 2);
			} else if (mod == 2) {
				charArr[i] = (char) (charArr[i] - 1);
			}
		}
		text += new String(charArr);
		text += "$&";
		return text;
	}
}
