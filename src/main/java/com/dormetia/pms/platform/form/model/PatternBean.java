package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.form.service.Align;

import java.util.Date;

public class PatternBean extends CellBean {


	public String id = "-1";
	public String moduleId; // (int) 模块ID关联
	public String name = ""; // (varchar(30)) 样式名称
	public int patternType = -1; // (int) 样式类型：0 图、１　表
	public int sheetSize = -1; // (int) Sheet尺寸。：0 A4，1 A3，2 A2，3
								// A1，默认为0
	public int direct = -1; // (int) 水平方向。：0 纵向，1 横向，默认为0
	public String color; // (int) 背景色
	public int pageCount = -1; // (int) 页数
	public String table = "";// (varchar(30)) 目标表，初始状态为表名

	public String dataSourceName = "";
	public String dataUserName = "";

	public String linkViewId = "";
	public int patternStatus = -1; // (int) 样式状态。：0 正式，1 临时
	public String attachPattern = "-1";// (int) 配套图样ID
	public Date modifyTime = null; // (datetime) 修改时间
	public int devType = -1;
	public Align isAutoCenter = Align.CENTER;
	
	@SuppressWarnings("deprecation")
	public PatternBean(){
		super(); 
		
		super.width = -1;
		super.height = -1;
		super.widthScale = "";
		super.heightScale = "";
	}
	
	/**
	 * 样式分类ID、默认-1
	 */
	public String propertyPattern="-1";
	
	/**
	 * 样式事件表
	 */
	public String m_formEvents="";
	
	/**
	 * 模块权限-存外键值
	 */
	public String LimitInfo="";
	
	/**
	 * (int) 是否是绝对模式。
	 */
	public int isAbsolute = 0;
	
	/**
	 * 是否需要全屏显示
	 */
	public int screenMode=0 ;

	/**
	 * 数据获取方式标识符
	 * 0：关联应用，1：两表交互
	 */
	public int sjfs = 0;
	
	public String usedLimitGroupIds;
}
