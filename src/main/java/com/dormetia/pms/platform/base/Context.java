package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.form.model.FileBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.DiskFileUpload;

/**
 * 上下文对象接口<p>
 * 
 */
public interface Context {
	/**
	 * 释放资源。<p>
	 */
	public void release();
	/**
	 * 获取缓冲区的大小。<p>
	 * @return 缓冲区的大小<p>
	 */
	public int getBufferSize();
	/**
	 * 获取项目路径。<p>
	 * @return 项目路径<p>
	 */
	public String getContextPath();
	/**
	 * 获取文件流对象。<p>
	 * @return PrintWriter 文件流对象<p>
	 */
	public PrintWriter getWriter();
	/**
	 * 获取参数Map。<p>
	 * @return Map 参数Map<p>
	 */
	public Map getParameter();
	/**
	 * 获取指定的参数。<p>
	 * @param param 参数名<p>
	 * @return String 指定的参数<p>
	 */
	public String getParameter(String param);
	/**
	 * 获取不带引号的参数。<p>
	 * @param param 参数名<p>
	 * @return String 参数<p>
	 */
	public String getParameterNoQuotes(String param);
	/**
	 * 获得指定的Cookie对象。<p>
	 * @param key Cookie对象的名<p>
	 * @return String 指定的Cookie对象<p>
	 */
	public String getCookie(String key);
	/**
	 * 设置Cookie对象。<p>
	 * @param value Cookie对象的值<p>
	 * @param key Cookie对象的名<p>
	 */
	public void setCookie(String value, String key);
	/**
	 * 获取连接的IP。<p>
	 * @return String 连接的IP地址<p>
	 */
	public String getRemoteAddr();
	/**
	 * 获得指定的路径。<p>
	 * @param path 相对路径。<p>
	 * @return String 完整的路径<p>
	 */
	public String getRealPath(String path);
	/**
	 * 获得指定的Request对象。<p>
	 * @param key Request对象的名<p>
	 * @return Object Request<p>
	 */
	public Object getRequest(String key);
	/**
	 * 获得Session ID。<p>
	 * @return String Session ID。<p>
	 */
	public String getSessionId();
	/**
	 * 获得指定的Session对象。<p>
	 * @param key key对象的名<p>
	 * @return Object Session对象<p>
	 */
	public Object getSession(String key);
	/**
	 * 设置指定的Request对象。<p>
	 * @param key 参数key<p>
	 * @param value 参数值<p>
	 */
	public void setRequest(String key, Object value);
	/**
	 * 设置指定的Session对象。<p>
	 * @param key 参数key<p>
	 * @param value 参数值<p>
	 */
	public void setSession(String key, Object value);
	/**
	 * 移除指定的Session对象。<p>
	 * @param key 参数key<p>
	 */
	public void removeSession(String key);
	/**
	 * 获取属性<p>
	 * @param key 属性名<p>
	 * @return Object 属性值<p>
	 */
	public Object getAttribute(String key);
	/**
	 * 获取文件集合<p>
	 * @param dfu 上传<p>
	 * @return List 文件集合<p>
	 * @throws Exception 抛出异常<p>
	 */
	public List getDiskFileUploadFile(DiskFileUpload dfu) throws Exception;
	/**
	 * 将文件信息写入输出流。<p>
	 * @param bean 文件信息对象<p>
	 */
	public void writeFileToResponse(FileBean bean) throws IOException;
	/**
	 * 设置编码。<p>
	 * @param str 编码<p>
	 */
	public void setCharacterEncoding(String str) throws UnsupportedEncodingException;
	/**
	 * 设置ContentType。<p>
	 * @param str ContentType的值<p>
	 */
	public void setContentType(String str);
	/**
	 * 输出到客户端<p>
	 * @param str 信息
	 */
	public void write(String str) throws IOException;
	/**
	 * 获取Header<p>
	 * @param str Header的值<p>
	 * @return String Header<p>
	 */
	public String getHeader(String str);

	/**
	 * 获取连接的主机<p>
	 * @return String 连接的主机<p>
	 */
	public String getServerName();
	
	/**
	 * 获取本地IP地址<p>
	 * @return String 本地IP地址<p>
	 */
	public String getLocalAddr();
}
