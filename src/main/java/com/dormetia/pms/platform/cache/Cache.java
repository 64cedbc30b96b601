/*
 * Offers two kinds of cache. The first is a registry of named, size-bounded in-memory maps:
 * getCache hands out one Cache per name, and set evicts entries to stay within maxSize. The second
 * is a group of static Ehcache-backed typed caches, set up lazily from WEB-INF/ehcache-config.xml.
 * Every static typed get or set first calls initEhCache, which builds the manager and looks up all
 * nine named caches once; in debug mode or after a failed start, gets return null and sets do
 * nothing. Each get that passes initialization then calls setCountAndTime to update usage
 * statistics kept by CacheMonitor.
 */
package com.dormetia.pms.platform.cache;

import com.garrafen.ehcache.EHCacheTools;
import com.dormetia.pms.platform.Limit.bean.LimitTemplateBean;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.cacheMonitor.model.CacheDetailBean;
import com.dormetia.pms.platform.cacheMonitor.service.CacheMonitor;
import com.dormetia.pms.platform.form.model.TreeDaoBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.cell.ListStyleBean;
import com.dormetia.pms.platform.security.model.WhitRuleList;
import com.dormetia.pms.platform.security.model.WhiteList;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.tool.DateTool;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ehcache.CacheManager;
import org.xml.sax.SAXException;

/**
 * <p>
 * <b>Title: Cache.java</b>
 * </p>
 * <p>
 * Description: 缓存实现
 * </p>
 * 
 */
public class Cache extends HashMap {
  private String name; // 缓存名称
  /**
   * Entry limit enforced only by set; entries added through the inherited put skip the check.
   */
  private int maxSize; // 缓存最大值
  /**
   * Shared "default" map with a limit of 100, created in the static block.
   */
  public static Cache instance;
  /**
   * Stays null until initEhCache runs outside debug mode; once non-null, initEhCache no longer
   * reloads anything.
   */
  private static CacheManager cacheManager = null;
  private static org.ehcache.Cache<String, Form> patternCache = null;
  private static org.ehcache.Cache<String, TreeDaoBean> treeDaoBeanCache = null;
  private static org.ehcache.Cache<String, ListStyleBean> listStyleBeanCache = null;
  private static org.ehcache.Cache<String, TableBean> tableByNameCache = null;
  private static org.ehcache.Cache<String, TableBean> tableByIdCache = null;
  private static org.ehcache.Cache<String, LimitTemplateBean> limitTemplateBeanCache = null;
  private static org.ehcache.Cache<String, String> xmbhCache = null;
  private static org.ehcache.Cache<String, WhitRuleList> whiteRuleListCache = null;
  private static org.ehcache.Cache<String, WhiteList> whiteListCache = null;

  //按名称保存已创建的cache
  private static Map stat;
  static {
    // Must be created before the next line, because getCache reads this map while building the
    // default cache.
    stat = new HashMap();
    instance = Cache.getCache("default", 100);
  }

  /**
   * 
   * <p>
   * Title: getCache
   * </p>
   * <p>
   * Description: 取得一个指定缓存
   * </p>
   * 
   * @param name cache名称
   * @param maxSize 缓存大小
   * @return Cache 指定缓存
   */
  public static Cache getCache(String name, int maxSize) {
    Cache cache = null;

    // A name that is already registered returns the earlier instance and ignores the new maxSize;
    // for example, getCache("default", 500) still returns the cache limited to 100.
    if (stat.containsKey(name)) {
      cache = (Cache) stat.get(name);
    }
    else {
      cache = new Cache(name, maxSize);
      stat.put(name, cache);
    }
    return cache;
  }

  private Cache(String name, int maxSize) {
    this.name = name;
    this.maxSize = maxSize;
  }

  /**
   * In debug mode nothing is stored and null is returned, so callers then see an empty map.
   */
  public Object set(Object key, Object value) {
    boolean isDebug = Global.isDebug();
    if(isDebug) {
      return null;
    }
    // 先检测数量
    if (this.size() >= this.maxSize) {
      // The iterator is fetched again after each removal because this.remove changes the map
      // underneath the old iterator. The victim is whichever key comes first in HashMap iteration
      // order, not the oldest or least used.
      for (Iterator it = this.keySet().iterator(); it.hasNext() && this.size() >= this.maxSize; it = this.keySet().iterator()) {
        Object _key = it.next();
        this.remove(_key);
      }
    }
    return this.put(key, value);
  }

  /**
   * Synchronized so that concurrent first calls build only one manager. Returns false on every
   * call in debug mode, which makes all the typed getters return null.
   */
  private static synchronized boolean initEhCache() {
    Boolean result = false;
    boolean isDebug = Global.isDebug();
    if(isDebug) {
      return false;
    }
    if (cacheManager == null) {
      try {
        URL url = null;
        // This classpath-root URL is only printed; the next assignment replaces it with the config
        // file under Global.getPath().
        url = Cache.class.getClassLoader().getResource("");
        System.out.println(url);
        url = new java.io.File(Global.getPath() + "WEB-INF/ehcache-config.xml").toURI().toURL();
        System.out.println(url);
        cacheManager = EHCacheTools.getCacheManager(url);
        // Each cache handle is looked up by the alias it has in the XML config, with the String
        // key type and the value class declared in the matching field.
        if (patternCache == null) {
          patternCache = cacheManager.getCache("pattern", String.class, Form.class);
        }
        if (treeDaoBeanCache == null) {
          treeDaoBeanCache = cacheManager.getCache("treeDaoBean", String.class, TreeDaoBean.class);
        }
        if (listStyleBeanCache == null) {
          listStyleBeanCache = cacheManager.getCache("listStyleBean", String.class, ListStyleBean.class);
        }
        if (tableByNameCache == null) {
          tableByNameCache = cacheManager.getCache("tableByName", String.class, TableBean.class);
        }
        if (tableByIdCache == null) {
          tableByIdCache = cacheManager.getCache("tableById", String.class, TableBean.class);
        }
        if (limitTemplateBeanCache == null) {
          limitTemplateBeanCache = cacheManager.getCache("limitTemplateBean", String.class, LimitTemplateBean.class);
        }
        if (xmbhCache == null) {
          xmbhCache = cacheManager.getCache("xmbh", String.class, String.class);
        }
        if (whiteRuleListCache == null) {
          whiteRuleListCache = cacheManager.getCache("whiteRuleList", String.class, WhitRuleList.class);
        }
        if (whiteListCache == null) {
          whiteListCache = cacheManager.getCache("whiteList", String.class, WhiteList.class);
        }
        // Reached only when every lookup finished without an exception. On an exception the stack
        // trace is printed and false is returned. If cacheManager had already been assigned, later
        // calls take the else branch and return true.
        result = true;
      }
      catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      catch (SAXException e) {
        e.printStackTrace();
      }
      catch (InstantiationException e) {
        e.printStackTrace();
      }
      catch (IllegalAccessException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      result = true;
    }
    return result;
  }

  /**
   * Typical read path: make sure Ehcache is ready, read the entry, then record the access.
   */
  public static Form getPatternCache(String patternId) {
    if (initEhCache()) {
      Form cache = patternCache.get(patternId);
      // Recorded even when the lookup misses. Statistics change only if CacheMonitor already holds
      // an entry for this type and key.
      setCountAndTime("PATTERN",patternId);
      return cache;
    }
    return null;
  }

  /**
   * Does nothing when initialization fails, so callers cannot tell whether the value was stored.
   */
  public static void setPatternCache(String patternId, Form pattern) {
    if (initEhCache()) {
      patternCache.put(patternId, pattern);
    }
  }

  public static TreeDaoBean getTreeDaoBeanCache(String m_appId) {
    if (initEhCache()) {
      TreeDaoBean cache = treeDaoBeanCache.get(m_appId);
      setCountAndTime("TREEDAOBEAN",m_appId);
      return cache;
    }
    return null;
  }

  public static void setTreeDaoBeanCache(String m_appId, TreeDaoBean treeDaoBean) {
    if (initEhCache()) {
      treeDaoBeanCache.put(m_appId, treeDaoBean);
    }
  }

  public static ListStyleBean getListStyleBeanCache(String styleId) {
    if (initEhCache()) {
      ListStyleBean cache = listStyleBeanCache.get(styleId);
      setCountAndTime("LISTSTYLEBEAN",styleId);
      return cache;
    }
    return null;
  }

  public static void setListStyleBeanCache(String styleId, ListStyleBean listStyleBean) {
    if (initEhCache()) {
      listStyleBeanCache.put(styleId, listStyleBean);
    }
  }

  public static TableBean getTableByNameCache(String tableId) {
    if (initEhCache()) {
      TableBean cache = tableByNameCache.get(tableId);
      setCountAndTime("TABLEBYNAME",tableId);
      return cache;
    }
    return null;
  }

  public static void setTableByNameCache(String tableId, TableBean table) {
    if (initEhCache()) {
      tableByNameCache.put(tableId, table);
    }
  }

  public static TableBean getTableByIdCache(String tableId) {
    if (initEhCache()) {
      TableBean cache = tableByIdCache.get(tableId);
      setCountAndTime("TABLEBYID",tableId);
      return cache;
    }
    return null;
  }

  public static void setTableByIdCache(String tableId, TableBean table) {
    if (initEhCache()) {
      tableByIdCache.put(tableId, table);
    }
  }

  public static LimitTemplateBean getLimitTemplateBeanCache(String _LimitId) {
    if (initEhCache()) {
      LimitTemplateBean cache = limitTemplateBeanCache.get(_LimitId);
      setCountAndTime("LIMITTEMPLATEBEAN",_LimitId);
      return cache;
    }
    return null;
  }

  public static void setLimitTemplateBeanCache(String _LimitId, LimitTemplateBean limitTemplateBean) {
    if (initEhCache()) {
      limitTemplateBeanCache.put(_LimitId, limitTemplateBean);
    }
  }

  /**
   * A null ip returns null before initialization is attempted, so null is never used as an Ehcache
   * key.
   */
  public static String getXmbhCache(String ip) {
    if (ip != null) {
      if (initEhCache()) {
        String cache = xmbhCache.get(ip);
        setCountAndTime("XMBH",ip);
        return cache;
      }
    }
    return null;
  }

  /**
   * A null ip is ignored without storing anything, the same guard as in getXmbhCache.
   */
  public static void setXmbhCache(String ip, String xmbh) {
    if (ip != null) {
      if (initEhCache()) {
        xmbhCache.put(ip, xmbh);
      }
    }
  }

  public static WhitRuleList getWhiteRuleListCache(String key) {
    if (key != null) {
      if (initEhCache()) {
        WhitRuleList cache = whiteRuleListCache.get(key);
        // Lower-case type label, unlike the upper-case labels used by the other getters; the key
        // in CacheMonitor.cacheDetailMap must match it exactly.
        setCountAndTime("whiteRuleList",key);
        return cache;
      }
    }
    return null;
  }

  public static void setWhiteRuleListCache(String key, WhitRuleList whitRuleList) {
    if (key != null) {
      if (initEhCache()) {
        whiteRuleListCache.put(key, whitRuleList);
      }
    }
  }

  public static WhiteList getWhiteListCache(String key) {
    if (key != null) {
      if (initEhCache()) {
        WhiteList cache = whiteListCache.get(key);
        // Same lower-case labelling convention as the white rule list getter.
        setCountAndTime("whiteList",key);
        return cache;
      }
    }
    return null;
  }

  public static void setWhiteListCache(String key, WhiteList whiteList) {
    if (key != null) {
      if (initEhCache()) {
        whiteListCache.put(key, whiteList);
      }
    }
  }

  /**
   * These raw accessors do not call initEhCache, so they return null until some typed get or set
   * has started Ehcache successfully.
   */
  public static CacheManager getCacheManager() {
    return cacheManager;
  }

  public static org.ehcache.Cache<String, Form> getPatternCache() {
    return patternCache;
  }

  public static org.ehcache.Cache<String, TreeDaoBean> getTreeDaoBeanCache() {
    return treeDaoBeanCache;
  }

  public static org.ehcache.Cache<String, ListStyleBean> getListStyleBeanCache() {
    return listStyleBeanCache;
  }

  public static org.ehcache.Cache<String, TableBean> getTableByNameCache() {
    return tableByNameCache;
  }

  public static org.ehcache.Cache<String, TableBean> getTableByIdCache() {
    return tableByIdCache;
  }

  public static org.ehcache.Cache<String, LimitTemplateBean> getLimitTemplateBeanCache() {
    return limitTemplateBeanCache;
  }

  public static org.ehcache.Cache<String, String> getXmbhCache() {
    return xmbhCache;
  }

  public static org.ehcache.Cache<String, WhitRuleList> getWhiteRuleListCache() {
    return whiteRuleListCache;
  }

  public static org.ehcache.Cache<String, WhiteList> getWhiteListCache() {
    return whiteListCache;
  }
  /**
   * 修改cache的使用次数和最后使用时间
   * @param type 缓存类型
   * @param cacheId 缓存key
   * @return 被修改的缓存详情，没有时返回null
   */
  public static CacheDetailBean setCountAndTime(String type,String cacheId) {
    // Timestamp string stored as the last access time, in the form year-month-day
    // hour:minute:second.
    String lastAccessTime = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    // Outer map is keyed by the type label passed by the getters; the inner map is keyed by the
    // cache key.
    Map<String,CacheDetailBean> map = (Map) CacheMonitor.cacheDetailMap.get(type);
    // A missing type or key returns null and creates no statistics entry; only beans already
    // registered by the monitor are updated.
    if(map!=null) {
      CacheDetailBean bean = map.get(cacheId);
      if(bean!=null) {
        int count = bean.getCount();
        // Example: a bean with count 4 is set to 5, and its last access time becomes the current
        // timestamp.
        count++;
        bean.setCount(count);
        bean.setLastAccessTime(lastAccessTime);
        return bean;
      }
    }
    return null;
  }
}
