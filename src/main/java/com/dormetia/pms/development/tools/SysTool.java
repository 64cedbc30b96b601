/*
 * Static helpers returning filesystem paths from Global: the web root, the WEB-INF/classes real
 * path, and the configured upload temp directory.
 */
package com.dormetia.pms.development.tools;

import com.dormetia.pms.platform.base.Global;

public final class SysTool
{
	public static String getRealRootPath()
	{
		return Global.getPath();
	}
	
	private static String m_realClassesPath;
	
	public static String getRealClassesPath()
	{
		// The path is cached once a context exists; until then each call retries and returns an
		// empty string.
		if(m_realClassesPath==null && Global.getContext()!=null)
			{
			m_realClassesPath=Global.getContext().getRealPath("/WEB-INF/classes");
			}
		if(m_realClassesPath!=null)
		{
			return m_realClassesPath;
		}
		else
		{
			return "";
		}
	}
	
	/*-------------------------------------
	 * 附件目录
	 * ----------------------------------*/
	public static String getAttachPath()
	{
		return Global.getConfig("upload.tempDir");
	}
}
