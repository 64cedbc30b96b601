// Stand-in for the hussar licence helper (com.dormetia.hussar.license.HardWareUtils): collects this machine's
// registration information (host name, operating system, MAC addresses) and writes it to WEB-INF/hardinfo.txt,
// the file an administrator sends in to obtain a registration code.
package com.dormetia.hussar.license;

import com.dormetia.pms.platform.base.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

public class HardWareUtils {
	private static Logger log = Logger.getLogger(HardWareUtils.class);

	// the registration information of this machine, one "name=value" line each
	public static String getHardInfo() {
		StringBuffer sb = new StringBuffer();
		String host = "";
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			log.warn("取主机名失败：" + e.getMessage());
		}
		sb.append("host=").append(host).append("\n");
		sb.append("os=").append(System.getProperty("os.name")).append(" ").append(System.getProperty("os.arch")).append("\n");
		List macs = new ArrayList();
		try {
			Enumeration nics = NetworkInterface.getNetworkInterfaces();
			while (nics != null && nics.hasMoreElements()) {
				NetworkInterface nic = (NetworkInterface) nics.nextElement();
				byte[] mac = nic.getHardwareAddress();
				if (nic.isLoopback() || mac == null || mac.length == 0) {
					continue;
				}
				StringBuffer m = new StringBuffer();
				for (int i = 0; i < mac.length; i++) {
					m.append(i > 0 ? "-" : "").append(String.format("%02X", new Object[] { Byte.valueOf(mac[i]) }));
				}
				if (!macs.contains(m.toString())) {
					macs.add(m.toString());
				}
			}
		} catch (Exception e) {
			log.warn("取网卡地址失败：" + e.getMessage());
		}
		Collections.sort(macs);
		for (int i = 0; i < macs.size(); i++) {
			sb.append("mac=").append(macs.get(i)).append("\n");
		}
		return sb.toString();
	}

	public static void writeHardInfo() {
		File file = new File(Global.getPath(), "WEB-INF" + File.separator + "hardinfo.txt");
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(getHardInfo());
			} finally {
				out.close();
			}
			log.info("注册信息已写入：" + file.getAbsolutePath());
		} catch (Exception e) {
			log.error("注册信息写文件失败：" + file.getAbsolutePath() + " " + e.getMessage());
		}
	}
}
