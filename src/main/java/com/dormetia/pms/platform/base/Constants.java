package com.dormetia.pms.platform.base;

/**
 * 常量类<p>
 * 系统常量类（暂定为多个常量）<p>
 */

public final class Constants
{
	//固定的根节点ID
	public static String rootOrganiseID = "0E856A37-4E31-4514-B514-14B0DF2BFE1E";
	//树的查询结果为空时的根节点ID
	public static String resources_blankRootNodeId = "TreeRootNodeIdNull";
}
