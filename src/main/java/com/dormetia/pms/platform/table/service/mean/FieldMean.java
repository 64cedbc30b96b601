/*
 * Turns field-meaning records into display converters. getInstance picks a class from the bean's
 * type and falls back to this class, which returns values unchanged. It then calls init, so the
 * converter carries the bean's id, name and data source. The static helpers load beans through the
 * shared TableDao and either convert them or return the raw beans, as arrays in DAO order or as
 * maps keyed by bean id.
 */
package com.dormetia.pms.platform.table.service.mean;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.table.dao.TableDao;
import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mean: Field Meaning 字段含义
 */
public class FieldMean extends BaseObject implements IFieldMean {

	private static final long serialVersionUID = 1L;
	private static String packName = FieldMean.class.getPackage().getName();
	protected String dataSourceName;

	protected static TableDao dao = (TableDao) BeanFactory.getSingleInstance("TableDao");

	public static IFieldMean getInstance(FieldMeanBean bean) {
		IFieldMean mean;
		String type = bean.getType();
		// Type UserDef names its class in the first assist-info entry. Any other type is a simple
		// class name in this package; for example, DateTime resolves to
		// com.dormetia.pms.platform.table.service.mean.DateTime.
		if ("UserDef".equals(type)) {
			String[] assitinfo = (String[]) bean.getAssitinfo();
			mean = (IFieldMean) BeanTool.getInstance(assitinfo[0]);
		} else {
			mean = (IFieldMean) BeanTool.getInstance(packName + "." + type);
		}
		// When no instance comes back, a plain FieldMean is used so the caller still gets a
		// converter.
		if (mean == null)
			mean = new FieldMean();
		mean.init(bean);
		return mean;
	}

	public static IFieldMean getInstance(String meanId) throws Exception {
		return getInstance(dao.getFieldMean(meanId));
	}

	public static IFieldMean[] getFieldMeans(String[] meansId) throws Exception {
		List list = dao.getFieldMeans(meansId);
		IFieldMean[] means = new IFieldMean[list.size()];
		for (int i = 0, len = list.size(); i < len; i++) {
			FieldMeanBean bean = (FieldMeanBean) list.get(i);
			means[i] = getInstance(bean);
		}
		return means;
	}

	public static FieldMeanBean[] getFieldMeansBean(String[] meansId) throws Exception {
		List list = dao.getFieldMeans(meansId);
		FieldMeanBean[] means = new FieldMeanBean[list.size()];
		for (int i = 0, len = list.size(); i < len; i++) {
			means[i] = (FieldMeanBean) list.get(i);
		}
		return means;
	}

	public static Map getListFieldMean(String listStyleId) {
		List list = dao.getListFieldMean(listStyleId);
		// Keyed by bean id; if two beans share an id, the later one replaces the earlier.
		Map means = new HashMap(list.size());
		for (int i = 0, len = list.size(); i < len; i++) {
			FieldMeanBean bean = (FieldMeanBean) list.get(i);
			means.put(bean.getId(), FieldMean.getInstance(bean));
		}
		return means;
	}

	public static Map getListFieldMeanDb(String listStyleId) {
		List list = dao.getListFieldMean(listStyleId);
		Map means = new HashMap(list.size());
		for (int i = 0, nCount = list.size(); i < nCount; i++) {
			FieldMeanBean bean = (FieldMeanBean) list.get(i);
			means.put(bean.getId(), bean);
		}
		return means;
	}

	public void init(FieldMeanBean bean) {
		this.dataSourceName = bean.getDataSourceName();
		this.id = bean.getId();
		this.name = bean.getName();
	}

	public String getText(String d) {
		return d;
	}

	public void setCacheIdValue(boolean isCached) {
	}

	/**
	 * Strips hyphens from the id, so id a1-b2 gives fma1b2.
	 */
	public String getJsName() {
		return "fm" + this.id.replaceAll("-", "");
	}
}
