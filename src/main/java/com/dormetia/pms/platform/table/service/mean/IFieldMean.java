package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;

/**
 * 行值定义处理接口
 */
public interface IFieldMean {
	/**
	 * 从定义元数据中初始化对象
	 * 
	 * @param meanbean元数据
	 */
	public void init(FieldMeanBean meanbean);

	/**
	 * 根据实际值取得显示值
	 * 
	 * @param value
	 * @return 显示值
	 */
	public String getText(String value);

	public void setCacheIdValue(boolean isCached);

	/**
	 * 取得id值
	 * 
	 * @return id值
	 */
	public String getId();

	/**
	 * 取得显示值
	 * 
	 * @return 显示值
	 */
	public String getName();
}
