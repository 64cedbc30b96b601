/*
 * Bundles a permission's record with its consumer and resource lists and hands out one cached
 * bundle per permission id. On a cache miss, getLimitTemplateBean loads the three parts through
 * the shared LimitDao and stores the result.
 */
package com.dormetia.pms.platform.Limit.bean;

import com.dormetia.pms.platform.Limit.dao.LimitDao;
import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.cache.Cache;

import java.util.List;

public class LimitTemplateBean extends BaseClass
{
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and created by the first constructor call.
	 */
	private static LimitDao _dao = null;

	private LimitBean limitBean = null;

	private List consumerInfo = null;

	private List resouceInfo = null;

	public LimitTemplateBean()
	{
		if(_dao == null)
		{
			_dao = new LimitDao();
		}
	}

	/**
	 * 获取LimitTemplateBean的实例，优先从缓存中提取，缓存中没有的话就通过LimitDao查询并更新缓存
	 */
	public static LimitTemplateBean getLimitTemplateBean(String _LimitId)
	{
		LimitTemplateBean limitTemplateBean = Cache.getLimitTemplateBeanCache(_LimitId);
		if(limitTemplateBean == null)
		{
			// The second lookup inside the lock on Cache.instance keeps two threads that both
			// missed from loading and storing the same id twice.
			synchronized(Cache.instance)
			{
				limitTemplateBean = Cache.getLimitTemplateBeanCache(_LimitId);
				if(limitTemplateBean == null)
				{
					// Must come before the dao calls below, since the constructor creates _dao on
					// first use.
					limitTemplateBean = new LimitTemplateBean();
					limitTemplateBean.setLimitBean(_dao.getLimitInfo(_LimitId));
					limitTemplateBean.setConsumerInfo(_dao.getLimitConsumerInfo(_LimitId));
					limitTemplateBean.setResouceInfo(_dao.getLimitResouceInfo(_LimitId));
					// Stored only once all three parts are set, so later lookups of this id skip
					// the dao.
					Cache.setLimitTemplateBeanCache(_LimitId, limitTemplateBean);
				}

			}
		}
		return limitTemplateBean;
	}

	/**
	 * @return the limitBean
	 */
	public LimitBean getLimitBean()
	{
		return limitBean;
	}

	/**
	 * @param limitBean
	 *        the limitBean to set
	 */
	public void setLimitBean(LimitBean limitBean)
	{
		this.limitBean = limitBean;
	}

	/**
	 * @return the consumerInfo
	 */
	public List getConsumerInfo()
	{
		return consumerInfo;
	}

	/**
	 * @param consumerInfo
	 *        the consumerInfo to set
	 */
	public void setConsumerInfo(List consumerInfo)
	{
		this.consumerInfo = consumerInfo;
	}

	/**
	 * @return the resouceInfo
	 */
	public List getResouceInfo()
	{
		return resouceInfo;
	}

	/**
	 * @param resouceInfo
	 *        the resouceInfo to set
	 */
	public void setResouceInfo(List resouceInfo)
	{
		this.resouceInfo = resouceInfo;
	}
}
