/*
 * Checks a registration code. The code is read from the named configuration entry, Base64-decoded
 * and verified as a SHA256withRSA signature over this machine's hardware info string in UTF-8,
 * using the embedded X.509 public key. A missing code, a failed check or any exception returns 0
 * after logging; only a valid signature returns 1.
 */
package com.dormetia.pms.platform.tool;

import com.dormetia.hussar.license.HardWareUtils;
import com.dormetia.pms.platform.base.Global;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.log4j.Logger;

/**
 * 公共工具：注册码校验
 */
public class PublicTool {

	private static Logger log = Logger.getLogger(PublicTool.class);

	// 厂商公钥：注册码是厂商用其私钥对本机注册信息的签名，私钥不在本系统中
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzNH1FAT3qrcOjoRsriTxVZTdsPaXtbQYgTgqsDbEwOPI5pdcabGJKqE/w5SIsmi4bZGEwcaUhys1blzPlzTDMuu7Mf7kaUbW+o8HLq+zJqqdmsRreYj7uCRWmvFveccnTvaiZ8XTAP8pV3GaHiq1nU/MQbgDavfmZzlD69tjQPnU4tAxA9dfGone5fOh13WbvbXKHQ1I/iLaVZHk4CdYG3vA8fbPeBXboRbcni5FPsWybOsL/+ZFzArjkXgNDgB9IwddPwT7p949zBmQ0LLhEocx9XDDCVOuHKAfTAFiyLDxI0voL3ULEHs5iLq3qyBUEdsRu4thT1APxeQXRQmXEQIDAQAB";

	/**
	 * 校验配置项 name 中的注册码是否为本机注册信息（HardWareUtils 写入 WEB-INF/hardinfo.txt 的内容）的厂商签名
	 * 
	 * @return 相符返回 1，否则（含未配置注册码）返回 0
	 */
	public static int verifyCode(String name) {
		// The configured value is trimmed before both the empty check and decoding, so surrounding
		// whitespace does not count.
		String code = Global.getConfig(name);
		if (code == null || code.trim().length() == 0) {
			log.error("未配置注册码");
			return 0;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(PUBLIC_KEY)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(HardWareUtils.getHardInfo().getBytes("UTF-8"));
			// The MIME decoder lets a code pasted with line breaks still decode. A decoding error
			// lands in the catch and ends as 0.
			if (signature.verify(java.util.Base64.getMimeDecoder().decode(code.trim())))
				return 1;
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		log.error("注册码与本机注册信息不符");
		return 0;
	}
}
