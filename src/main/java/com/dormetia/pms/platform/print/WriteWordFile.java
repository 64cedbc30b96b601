/*
 * Saves a string as UTF-8 bytes to a file named path plus fileName plus ".doc", and skips writing
 * when path is empty.
 */
package com.dormetia.pms.platform.print;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 将内容写入word文件
 */
public class WriteWordFile {

	public static boolean writeWordFile(String content, String path, String fileName) throws Exception {
        boolean flag = false;
        FileOutputStream fos = null;
        try {
            // Path and fileName are joined with no separator, so path must already end with one.
            if(!"".equals(path)) {
                byte[] b = content.getBytes("UTF-8");
                fos = new FileOutputStream(path+fileName+".doc");
                fos.write(b);
                fos.close();
            }
        } catch (IOException e) {
        	// Write failures are printed rather than rethrown, and the finally block still closes
        	// any opened stream.
        	e.printStackTrace();
            return flag;
        }finally{
        	if(fos!=null){
        		fos.close();
        	}
        }
        return flag;
    }
}
