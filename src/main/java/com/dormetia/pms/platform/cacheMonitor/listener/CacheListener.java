/*
 * Records each newly created cache entry into a shared registry on CacheMonitor, grouped by a
 * category label. onEvent receives ehcache events, keeps only creations, picks a label from the
 * value's runtime class and passes value, key and timestamp to putCacheDetailMap. That method
 * builds a CacheDetailBean and stores it in CacheMonitor.cacheDetailMap under the label, creating
 * the per-label map on first use, with a display name taken from CacheMonitor.catchNameMap.
 */
package com.dormetia.pms.platform.cacheMonitor.listener;

import com.dormetia.pms.platform.Limit.bean.LimitTemplateBean;
import com.dormetia.pms.platform.cacheMonitor.model.CacheDetailBean;
import com.dormetia.pms.platform.cacheMonitor.service.CacheMonitor;
import com.dormetia.pms.platform.form.model.TreeDaoBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.cell.ListStyleBean;
import com.dormetia.pms.platform.security.model.WhitRuleList;
import com.dormetia.pms.platform.security.model.WhiteList;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.tool.DateTool;

import java.util.HashMap;
import java.util.Map;

import org.ehcache.event.CacheEvent;
import org.ehcache.event.CacheEventListener;
import org.ehcache.event.EventType;

/**
 * <p>Title: CacheListener.java</p>
 * <p>Description: 实现CacheEventListener接口,监听缓存的创建</p>
 *
 */
public class CacheListener implements CacheEventListener{

  /**
   * 刷新缓存信息
   */
  public void onEvent(CacheEvent event) {
    // The timestamp is taken before the event type is checked, so it is formatted for every event,
    // and it reflects this listener's clock at handling time.
    String createDate = DateTool.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    // Keys must be Strings; any other key type fails this cast with a ClassCastException before
    // the event type is even looked at.
    String id = (String)event.getKey();
    // Only CREATED events are recorded; updates, removals and expiries leave the registry as it
    // is.
    if(event.getType()==EventType.CREATED){
      //如果创建缓存的是一个Form对象，则将其放入集合
      if(event.getNewValue() instanceof Form){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"PATTERN",id,createDate);
      }//如果创建缓存的是一个TreeDaoBean对象，则将其放入集合
      else if(event.getNewValue() instanceof TreeDaoBean){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"TREEDAOBEAN",id,createDate);
      }//如果创建缓存的是一个ListStyleBean对象，则将其放入集合
      else if(event.getNewValue() instanceof ListStyleBean){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"LISTSTYLEBEAN",id,createDate);
      }//如果创建缓存的是一个TableBean对象且Type为tableByName，则将其放入集合
      else if(event.getNewValue() instanceof TableBean && "tableByName".equals(TableBean.getType())){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"TABLEBYNAME",id,createDate);
      }//如果创建缓存的是一个TableBean对象且Type为tableById ，则将其放入集合
      else if(event.getNewValue() instanceof TableBean && "tableById".equals(TableBean.getType())){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"TABLEBYID",id,createDate);
      }//如果创建缓存的是一个LimitTemplateBean对象，则将其放入集合
      else if(event.getNewValue() instanceof LimitTemplateBean){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"LIMITTEMPLATEBEAN",id,createDate);
      }//如果创建缓存的是一个String对象，则将其放入集合
      else if(event.getNewValue() instanceof String){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"XMBH",id,createDate);
      }//如果创建缓存的是一个WhitRuleList对象，则将其放入集合
      else if(event.getNewValue() instanceof WhitRuleList){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"whiteRuleList",id,createDate);
      }//如果创建缓存的是一个WhiteList对象，则将其放入集合
      else if(event.getNewValue() instanceof WhiteList){
        Object value = event.getNewValue();
        putCacheDetailMap(value,"whiteList",id,createDate);
      }
    }
  }
  /**
   * 往CacheMonitor的cacheDetailMap中增加内容
   * @param value 缓存对象
   * @param type 缓存类型
   * @param id 缓存key
   * @param createDate 创建时间
   */
  public static void putCacheDetailMap(Object value, String type, String id, String createDate){
    // The display name is looked up once, before branching, so both paths store the same name on
    // the bean.
    String typeName = CacheMonitor.catchNameMap.get(type);
    //如果没有这种缓存就新建一个
    if(CacheMonitor.cacheDetailMap.get(type)==null){
      Map<String,CacheDetailBean> map = new HashMap<String,CacheDetailBean>();
      CacheDetailBean bean = new CacheDetailBean();//新建一个缓存详情
      bean.setCacheId(id);
      bean.setCreateDate(createDate);
      bean.setType(type);
      bean.setValue(value);
      bean.setTypeName(typeName);
      map.put(id, bean);
      CacheMonitor.cacheDetailMap.put(type, map);
    }else{
      // The raw cast assumes every value in cacheDetailMap is a String-to-CacheDetailBean map like
      // the one built above.
      Map<String,CacheDetailBean> map = (Map) CacheMonitor.cacheDetailMap.get(type);
      CacheDetailBean bean = new CacheDetailBean();//新建一个缓存详情
      bean.setCacheId(id);
      bean.setCreateDate(createDate);
      bean.setType(type);
      bean.setValue(value);
      bean.setTypeName(typeName);
      // A repeated key under the same label replaces the earlier bean, so creating key "A" as a
      // Form twice leaves one PATTERN entry with the later date.
      map.put(id, bean);
    }
  }
}
