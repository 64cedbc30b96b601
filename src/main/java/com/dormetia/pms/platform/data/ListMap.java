/*
 * Keeps map entries in insertion order on top of ListOrderedMap, adds key lookup by position and
 * insertion at a given index, and round-trips the map through a script string. toJsonObject writes
 * the key order list and the data map as insertOrder and data, and parse reads those two
 * properties back, re-putting each key in the saved order so iteration order is restored.
 */
package com.dormetia.pms.platform.data;

import com.dormetia.pms.platform.tool.BeanTool;

import java.util.ArrayList;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * 能够按加入顺序排序的Map。它提供了一个方法，<code>getKey(index)</code>,获取插入时
 * 排在index位置的key
 */

public class ListMap extends ListOrderedMap
{
	private static final long serialVersionUID = 2728177751851003750L;
	
	/**
	 * 获取列表序数位置的key
	 * @param index 序数位置索引
	 * @return key
	 */
	public Object getKey(int index)
	{
		// insertOrder is the superclass's key list, so index i is the i-th key in iteration order.
		return insertOrder.get(index);
	}
	
	/**
	 * 在指定位置插入一个元素
	 * @param i 指定的序数位置索引，从0开始
	 * @param key 指定的元素key
	 * @param value 指定的元素value
	 */
	public void add(int i, Object key, Object value)
	{
		// Removing an existing key first keeps it from appearing twice in the order list; its
		// value is then replaced in the backing map.
		if (insertOrder.contains(key))
			insertOrder.remove(key);
	    insertOrder.add(i, key);
		getMap().put(key, value);
	}
	
	/**
	 * 把当前列表序列化成为Json字符串
	 * @return Json字符串
	 */
	public String toJson(){
		return toJsonObject();
	}
	
	/**
	 * 解析json Object到ListMap
	 * 
	 * @param json
	 *            json
	 * @return ListMap
	 */
	public static ListMap parse(JSONObject json)
	{
		ListMap obj = (ListMap) BeanTool.getInstance(ListMap.class);
		
		ArrayList insertOrder = (ArrayList) BeanTool.parse(
				(JSON) json.get("insertOrder"), ArrayList.class);
		Map data = (Map) BeanTool.parse(json.getJSONObject("data"));
		
		
		int len = insertOrder.size();
		for(int index = 0 ; index<len ; index ++)
		{
			Object key = insertOrder.get(index);
			obj.put(key,data.get(key));
		}
		
		return obj;
	}
	
	/**
	 * 将ListMap转换为标准json
	 * @return 标准json字符串
	 */
	public String toJsonObject()
	{
		StringBuffer sb = new StringBuffer(128);
		sb.append("JSClass.extend({");
		sb.append("insertOrder:");
		sb.append(BeanTool.toJsonObject(insertOrder));
		sb.append(",data:");
		sb.append(BeanTool.toJsonObject(getMap()));
		sb.append("},\"com.dormetia.pms.platform.data.ListMap\"");
		sb.append(")");
		return sb.toString();
	}
}
