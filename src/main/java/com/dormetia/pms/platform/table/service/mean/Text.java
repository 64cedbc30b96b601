/*
 * Plain text field whose display value is the stored value unchanged. init collects validation
 * regex pairs from the assist info into an insertion-ordered map and also keeps them as JSON,
 * which getRegex returns.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.tool.BeanTool;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * 文本框，含regex列表
 */
public class Text extends FieldMean implements IFieldMean {

	private static final long serialVersionUID = 1L;

	private ListOrderedMap regex;

	private String jsonRegex;

	/**
	 * 从定义元数据中初始化对象
	 * 
	 * @param meanbean
	 */
	public void init(FieldMeanBean meanbean) {

		// The map is created before the early return, so it is non-null after init even without
		// assist info.
		regex = new ListOrderedMap();

		super.init(meanbean);

		if (meanbean.getAssitinfo() == null || meanbean.getAssitinfo().length <= 0) {
			return;
		}

		String[][] assitinfo = (String[][]) meanbean.getAssitinfo();
		// The JSON is built from the same rows, so it keeps their order.
		jsonRegex = BeanTool.toJson(meanbean.getAssitinfo());

		if (assitinfo != null) {
			for (int i = 0; i < assitinfo.length; i++) {
				// Each row is [key, pattern]; a row with fewer than two entries throws.
				regex.put(assitinfo[i][0], assitinfo[i][1]);
			}
		}
	}

	public String getRegex() {
		return jsonRegex;
	}

	/**
	 * 根据实际值取得显示值
	 * 
	 * @param value
	 * @return 显示值
	 */
	public String getText(String value) {
		return value;
	}

	/**
	 * 根据实际值取得显示值
	 * 
	 * @param value
	 * @return 显示值
	 */
	public static String getText(String dataSourceName, String tableName, String idField, String nameField,
			String value) {
		return value;
	}
}
