/*
 * Tracks and clears the platform's object caches by type. cacheDetailMap is read here as a map
 * from a type code to a map of cache id to CacheDetailBean, while the cached objects live in the
 * per-type stores reached through Cache. clearAllCache and clearCaches remove from both sides so
 * they stay in step. getAccountData summarises that map per type, and getDetailData filters it by
 * type and/or id into rows built by getItemData with upper-case keys. catchNameMap gives the
 * display name for each of the nine type codes.
 */
package com.dormetia.pms.platform.cacheMonitor.service;

import com.dormetia.pms.platform.Limit.bean.LimitTemplateBean;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.cacheMonitor.model.CacheDetailBean;
import com.dormetia.pms.platform.form.model.TreeDaoBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.cell.ListStyleBean;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 监控缓存类
 * 
 */
public class CacheMonitor {
	// 保存缓存基本信息
	public static Map cacheAccountMap = new HashMap();
	// 保存缓存详细信息
	public static Map cacheDetailMap = new HashMap();
	// 缓存类型pattern
	public static final String CACHE_PATTERN = "PATTERN";
	// 缓存类型treedaobean
	public static final String CACHE_TREEDAOBEAN = "TREEDAOBEAN";
	// 缓存类型liststylebean
	public static final String CACHE_LISTSTYLEBEAN = "LISTSTYLEBEAN";
	// 缓存类型TABLEBYNAME
	public static final String CACHE_TABLEBYNAME = "TABLEBYNAME";
	// 缓存类型TABLEBYID
	public static final String CACHE_TABLEBYID = "TABLEBYID";
	// 缓存类型LIMITTEMPLATEBEAN
	public static final String CACHE_LIMITTEMPLATEBEAN = "LIMITTEMPLATEBEAN";
	// 缓存类型XMBH
	public static final String CACHE_XMBH = "XMBH";
	// 缓存类型whiteRuleList
	public static final String CACHE_WHITERULELIST = "whiteRuleList";
	// 缓存类型whitelist
	public static final String CACHE_WHITELIST = "whiteList";
	// 缓存类型与类型名称Map
	public static final Map<String, String> catchNameMap = new HashMap<String, String>();

	static {
		// Each type code declared above gets a display name here; a type missing from this map
		// gives a null NAME or CREATETYPENAME in the result rows.
		catchNameMap.put(CACHE_PATTERN, "表单");
		catchNameMap.put(CACHE_TREEDAOBEAN, "树界面方案");
		catchNameMap.put(CACHE_LISTSTYLEBEAN, "列表显示方案");
		catchNameMap.put(CACHE_TABLEBYNAME, "表-按名称");
		catchNameMap.put(CACHE_TABLEBYID, "表-按id");
		catchNameMap.put(CACHE_LIMITTEMPLATEBEAN, "权限");
		catchNameMap.put(CACHE_XMBH, "系统ip");
		catchNameMap.put(CACHE_WHITERULELIST, "白名单规则");
		catchNameMap.put(CACHE_WHITELIST, "白名单");
	}

	// 清空所有缓存
	public static boolean clearAllCache(Object[] cacheTypes) {
		// Types are handled in array order and each recognised one is cleared at once. If a later
		// element is not a String, the ClassCastException reaches the catch after earlier stores
		// are already emptied, and the method returns false. A null array also ends in the catch
		// and returns false.
		try {
			if (cacheTypes.length > 0) {
				for (int i = 0; i < cacheTypes.length; i++) {
					String type = (String) cacheTypes[i];
					// Each branch empties the store and then drops the whole type entry from
					// cacheDetailMap, so getAccountData no longer lists that type; unrecognised
					// codes are skipped without changing the return value.
					if (CACHE_PATTERN.equals(type)) {
						Cache.getPatternCache().clear();
						// 同时清除缓存统计
						cacheDetailMap.remove(CACHE_PATTERN);
					} else if (CACHE_TREEDAOBEAN.equals(type)) {
						Cache.getTreeDaoBeanCache().clear();
						cacheDetailMap.remove((CACHE_TREEDAOBEAN));
					} else if (CACHE_LISTSTYLEBEAN.equals(type)) {
						Cache.getListStyleBeanCache().clear();
						cacheDetailMap.remove(CACHE_LISTSTYLEBEAN);
					} else if (CACHE_TABLEBYNAME.equals(type)) {
						Cache.getTableByNameCache().clear();
						cacheDetailMap.remove(CACHE_TABLEBYNAME);
					} else if (CACHE_TABLEBYID.equals(type)) {
						Cache.getTableByIdCache().clear();
						cacheDetailMap.remove(CACHE_TABLEBYID);
					} else if (CACHE_LIMITTEMPLATEBEAN.equals(type)) {
						Cache.getLimitTemplateBeanCache().clear();
						cacheDetailMap.remove(CACHE_LIMITTEMPLATEBEAN);
					} else if (CACHE_XMBH.equals(type)) {
						Cache.getXmbhCache().clear();
						cacheDetailMap.remove(CACHE_XMBH);
					} else if (CACHE_WHITERULELIST.equals(type)) {
						Cache.getWhiteRuleListCache().clear();
						cacheDetailMap.remove(CACHE_WHITERULELIST);
					} else if (CACHE_WHITELIST.equals(type)) {
						Cache.getWhiteListCache().clear();
						cacheDetailMap.remove(CACHE_WHITELIST);
					}

				}
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 删除某个缓存id
	public static void clearCaches(Object[] cacheIds) {
		// An empty array does nothing; a null one throws, since nothing here catches it.
		if (cacheIds.length > 0) {
			// The runtime array must be a String[]; an Object[] holding strings fails this cast
			// with ClassCastException.
			String[] array = (String[]) cacheIds;
			for (int i = 0; i < array.length; i++) {
				String cacheId = array[i];
				Iterator<Entry<String, CacheDetailBean>> entries = cacheDetailMap
						.entrySet().iterator();
				// Every type is scanned for each id, so an id tracked under several types is
				// removed from each of their stores, not only the first match.
				while (entries.hasNext()) {
					Entry<String, CacheDetailBean> entry = entries.next();
					Map itemMap = (Map) entry.getValue();
					CacheDetailBean bean = (CacheDetailBean) itemMap
							.get(cacheId);
					// Ids absent from the detail map are skipped, so only entries recorded there
					// are removed from the stores.
					if (bean != null) {
						// cacheDetailMap减1
						itemMap.remove(cacheId);
						// 删除相应的缓存
						String type = bean.getType();
						// The store is chosen by the type held on the bean, not by the outer map
						// key.
						if (CACHE_PATTERN.equals(type)) {
							Cache.getPatternCache().remove(array[i]);
						} else if (CACHE_TREEDAOBEAN.equals(type)) {
							Cache.getTreeDaoBeanCache().remove(array[i]);
						} else if (CACHE_LISTSTYLEBEAN.equals(type)) {
							Cache.getListStyleBeanCache().remove(array[i]);
						} else if (CACHE_TABLEBYID.equals(type)) {
							Cache.getTableByIdCache().remove(array[i]);
						} else if (CACHE_TABLEBYNAME.equals(type)) {
							Cache.getTableByNameCache().remove(array[i]);
						} else if (CACHE_LIMITTEMPLATEBEAN.equals(type)) {
							Cache.getLimitTemplateBeanCache().remove(array[i]);
						} else if (CACHE_XMBH.equals(type)) {
							Cache.getXmbhCache().remove(array[i]);
						} else if (CACHE_WHITERULELIST.equals(type)) {
							Cache.getWhiteRuleListCache().remove(array[i]);
						} else if (CACHE_WHITELIST.equals(type)) {
							Cache.getWhiteListCache().remove(array[i]);
						}
					}
				}

			}

		}
	}

	// 获取缓存切面数据
	public static List<Map> getAccountData() {
		// Gives one row per type present in cacheDetailMap: KEY is the type code, SIZE the number
		// of ids tracked for it and NAME its display name. Row order follows HashMap iteration and
		// is unspecified. For example, a PATTERN entry with three ids gives KEY PATTERN, SIZE 3,
		// NAME 表单.
		List<Map> list = new ArrayList<Map>();
		Iterator<Entry<String, CacheDetailBean>> entries = cacheDetailMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, CacheDetailBean> entry = entries.next();
			String key = entry.getKey();
			String name = catchNameMap.get(key);
			Map value = (Map) entry.getValue();
			Map map = new HashMap();
			map.put("KEY", key);
			map.put("SIZE", value.size());
			map.put("NAME", name);

			list.add(map);
		}
		return list;
	}

	// 根据类型和id 获取缓存详细数据
	public static List<Map> getDetailData(String type, String id) {
		// Emptiness is judged by StringTool.isEmpty, giving four cases. With both type and id, at
		// most one row is returned. With type alone, every row of that type is returned. With id
		// alone, that id's row comes back under each type holding it. With neither, every tracked
		// row is returned. An unknown type gives an empty list, not null.
		List<Map> list = new ArrayList<Map>();
		// 两个同时存在的情况
		if (StringTool.isEmpty(type) == false
				&& StringTool.isEmpty(id) == false) {
			// 按key 获取map，Value为CacheDetailBean,再按id获取缓存信息
			Map<String, CacheDetailBean> map = (Map<String, CacheDetailBean>) cacheDetailMap
					.get(type);
			if (map != null) {
				CacheDetailBean value = map.get(id);
				if (value != null) {
					// 将CacheDetailBean信息Map映射
					Map itemMap = getItemData(value);
					list.add(itemMap);
				}
			}

		} else {
			// 只有类型存在的情况下
			if (StringTool.isEmpty(type) == false
					&& StringTool.isEmpty(id) == true) {
				Map<String, CacheDetailBean> map = (Map<String, CacheDetailBean>) cacheDetailMap
						.get(type);
				if (map != null) {
					for (CacheDetailBean value : map.values()) {
						// 将CacheDetailBean信息Map映射
						Map itemMap = getItemData(value);
						list.add(itemMap);
					}
				}
			} else if (StringTool.isEmpty(type) && !StringTool.isEmpty(id)) {
				// 只有id存在的情况下的情况
				Iterator<Entry<String, CacheDetailBean>> entries = cacheDetailMap
						.entrySet().iterator();
				while (entries.hasNext()) {
					Entry<String, CacheDetailBean> entry = entries.next();
					Map value = (Map) entry.getValue();
					CacheDetailBean bean = (CacheDetailBean) value.get(id);
					if (bean != null) {
						// 将CacheDetailBean信息Map映射
						Map itemMap = getItemData(bean);
						list.add(itemMap);
					}
				}
			} else {
				// 两个都不存在的情况
				Iterator<Entry<String, CacheDetailBean>> entries = cacheDetailMap
						.entrySet().iterator();
				while (entries.hasNext()) {
					Entry<String, CacheDetailBean> entry = entries.next();
					Map<String, CacheDetailBean> map = (Map<String, CacheDetailBean>) entry
							.getValue();
					for (CacheDetailBean value : map.values()) {
						// 将CacheDetailBean信息Map映射
						Map itemMap = getItemData(value);
						list.add(itemMap);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns null for a null bean; otherwise copies its id, access count, last access time, type,
	 * type display name and creation date into a row, the last under the key CREATEDATA.
	 */
	public static Map getItemData(CacheDetailBean value) {
		if (value != null) {
			Map itemMap = new HashMap();
			String type = value.getType();
			itemMap.put("CATCHID", value.getCacheId());
			itemMap.put("COUNT", value.getCount());
			itemMap.put("LASTACCESSTIME", value.getLastAccessTime());
			itemMap.put("CREATETYPE", type);
			itemMap.put("CREATETYPENAME", catchNameMap.get(type));
			itemMap.put("CREATEDATA", value.getCreateDate());

			// CATCHNAME is read from the cached object itself, so the stored value must be of the
			// class the branch casts to, or a ClassCastException escapes. The two white-list types
			// show their display name instead, and an unknown type leaves CATCHNAME unset.
			if (CACHE_PATTERN.equals(type)) {
				Form form = (Form) value.getValue();
				String catchname = form.getName();
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_TREEDAOBEAN.equals(type)) {
				TreeDaoBean item = (TreeDaoBean) value.getValue();
				String catchname = (String) item.getM_appMap().get("APPNAME");
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_LISTSTYLEBEAN.equals(type)) {
				ListStyleBean item = (ListStyleBean) value.getValue();
				String catchname = item.getStyleData().getStyleName();
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_TABLEBYNAME.equals(type)) {
				TableBean item = (TableBean) value.getValue();
				String catchname = item.getTableName();
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_TABLEBYID.equals(type)) {
				TableBean item = (TableBean) value.getValue();
				String catchname = item.getTableName();
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_LIMITTEMPLATEBEAN.equals(type)) {
				LimitTemplateBean item = (LimitTemplateBean) value.getValue();
				String catchname = item.getLimitBean().getLimitName();
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_XMBH.equals(type)) {
				// The XMBH value is itself a string and serves as its own name.
				String item = (String) value.getValue();
				String catchname = item;
				itemMap.put("CATCHNAME", catchname);
			} else if (CACHE_WHITERULELIST.equals(type)) {
				itemMap.put("CATCHNAME", catchNameMap.get(CACHE_WHITERULELIST));
			} else if (CACHE_WHITELIST.equals(type)) {
				itemMap.put("CATCHNAME", catchNameMap.get(CACHE_WHITELIST));
			}
			return itemMap;

		} else {

			return null;
		}

	}
}
