package com.dormetia.pms.platform.tool;

import com.dormetia.hussar.license.HardWareUtils;
import com.dormetia.pms.platform.base.Global;

import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * 公共工具：注册码校验
 */
public class PublicTool {

	private static Logger log = Logger.getLogger(PublicTool.class);

	private static final String PRODUCT = "com.dormetia.pms.platform.form";

	/**
	 * 校验配置项 name 中的注册码是否与本机注册信息相符
	 * 
	 * @return 相符返回 1，否则（含未配置注册码）返回 0
	 */
	public static int verifyCode(String name) {
		String code = Global.getConfig(name);
		if (code == null || code.trim().length() == 0) {
			log.error("未配置注册码");
			return 0;
		}
		// 注册码 = SHA-256(产品标识 + "\n" + 本机注册信息(HardWareUtils 写入 WEB-INF/hardinfo.txt 的内容)) 的十六进制串，由厂商签发，本系统不生成
		String expected = sha256Hex(PRODUCT + "\n" + HardWareUtils.getHardInfo());
		if (expected != null && expected.equalsIgnoreCase(code.trim()))
			return 1;
		log.error("注册码与本机注册信息不符");
		return 0;
	}

	private static String sha256Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			return sb.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
}
