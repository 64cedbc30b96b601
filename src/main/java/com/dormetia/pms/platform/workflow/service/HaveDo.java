package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.workflow.dao.WaitDoDao;

import java.util.Date;

/**
 * 已办
 * 
 * 用来显示在"我的信息->已办"等，他是经历了某个流程的人
 * 
 */
public class HaveDo extends BaseClass {
	// 序列化版本ID,因为继承自BaseClass,该类已经继承了Serializable
	private static final long serialVersionUID = 1L;

	protected static WaitDoDao dao = null;

	static {
		dao = WaitDoDao.createInstance();
	}

	// ID
	private String id;

	// 待办编号
	private String operId;

	// 待办名称
	private String operName;

	// 待办打开URL
	private String operUrl;

	// 经历了待办的人
	private String operator;

	// 待办内容
	private String operContent;

	// 待办计划开始时间
	private Date operStart;

	// 待办计划结束时间
	private Date operEnd;

	// 待办的打开方式
	private String openType;

	// 数据更新状态
	private DataModify modify;

	private HaveDo() {
	}

	/**
	 * 静态工厂方法，使用该方法创建一个已办
	 * 
	 * @param operId
	 *            待办编号,必须
	 * @param operName
	 *            待办名称,必须
	 * @param operUrl
	 *            待办打开URL
	 * @param operator
	 *            经历了待办的人,必须
	 * @param operContent
	 *            待办内容
	 * @param operStart
	 *            待办计划开始时间
	 * @param operEnd
	 *            待办计划结束时间
	 * @param openType
	 *            待办的打开方式
	 * @return
	 * @throws Exception
	 */
	public static HaveDo create(String operId, String operName, String operUrl, String operator, String operContent,
			Date operStart, Date operEnd, String openType) throws Exception {
		HaveDo pending = new HaveDo();
		pending.id = Guid.create();
		pending.operId = operId;
		pending.operName = operName;
		pending.operUrl = operUrl;
		pending.operator = operator;
		pending.operContent = operContent;
		pending.operStart = operStart;
		pending.operEnd = operEnd;
		pending.openType = openType;
		pending.modify = DataModify.NEW;
		return pending;
	}

	public void save() throws Exception {
		// 保存"已办"
		dao.saveHaveDo(this);
	}

	/**
	 * 已办信息删除，按操作编号标记为删除
	 * 
	 * @param operId
	 *            已办信息编号
	 * @return
	 * @throws Exception
	 */
	public static HaveDo delete(String operId) throws Exception {
		HaveDo pending = new HaveDo();
		pending.operId = operId;
		pending.modify = DataModify.DELETE;
		return pending;
	}

	/**
	 * 已办信息删除，将当前已办标记为删除
	 * 
	 * @throws Exception
	 */
	public void delete() throws Exception {
		this.modify = DataModify.DELETE;
	}

	public String getId() {
		return id;
	}

	public String getOperContent() {
		return operContent;
	}

	public Date getOperEnd() {
		return operEnd;
	}

	public String getOperId() {
		return operId;
	}

	public String getOperName() {
		return operName;
	}

	public Date getOperStart() {
		return operStart;
	}

	public String getOperUrl() {
		return operUrl;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * @return 返回 modify。
	 */
	public DataModify getModify() {
		return modify;
	}

	/**
	 * @return 返回 openType。
	 */
	public String getOpenType() {
		return openType;
	}

}
