package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;

import java.util.Date;
import java.util.List;

public final class CounterSign extends BaseClass
{

	private static final long serialVersionUID = 1L;

	protected static FlowInstanceDao dao = null;

	/** 流程实例ID */
	private String m_flowInstanceId;

	/** 环节实例ID */
	private int m_nodeInstanceId;

	/** 流程ID */
	private String m_flowId;

	/** 流程名称 */
	private String m_flowName;

	/** 环节ID */
	private int m_flowNodeId;

	/** 环节名称 */
	private String m_flowNodeName;

	/** 会签ID */
	private String m_counterSignId;

	/** 会签部门 */
	private String m_counterSignDept;

	/** 会签类型 */
	private int m_counterSignType;

	/** 会签用户 */
	private String m_counterSignUser;

	/** 会签时间 */
	private Date m_counterSignTime;

	/** 创建时间 */
	private Date m_createTime;

	/** 创建用户 */
	private String m_createUserName;

	/** 会签内容 */
	private String m_counterSignContent;

	/** 会签数据的操作类型 */
	private DataModify modify;

	static
	{
		dao = FlowInstanceDao.createInstance();
	}

	/**
	 * 创建一个新的会签对象。
	 * 
	 * @param flowInstanceId
	 *            流程实例ID
	 * @param nodeInstanceId
	 *            环节实例ID
	 * @param flowId
	 *            流程ID
	 * @param flowName
	 *            流程名
	 * @param flowNodeId
	 *            环节ID
	 * @param flowNodeName
	 *            环节名
	 * @param counterSignDept
	 *            会签部门
	 * @param counterSignType
	 *            会签类型
	 * @return 新增加的会签对象
	 */
	public static CounterSign create(String flowInstanceId, int nodeInstanceId, String flowId, String flowName, int flowNodeId,
			String flowNodeName, String counterSignDept, int counterSignType)
	{
		CounterSign counterSign = new CounterSign();
		counterSign.m_flowInstanceId = flowInstanceId;
		counterSign.m_nodeInstanceId = nodeInstanceId;
		counterSign.m_flowId = flowId;
		counterSign.m_flowName = flowName;
		counterSign.m_flowNodeId = flowNodeId;
		counterSign.m_flowNodeName = flowNodeName;
		counterSign.m_counterSignId = Guid.create();
		counterSign.m_counterSignDept = counterSignDept;
		counterSign.m_counterSignType = counterSignType;
		counterSign.m_createTime = new Date();
		counterSign.modify = DataModify.NEW;

		return counterSign;
	}

	/**
	 * 根据会签ID提交会签意见。
	 * 
	 * @param counterSignId
	 *            会签ID
	 * @param counterSignUser
	 *            会签用户
	 * @param counterSignTime
	 *            会签时间
	 * @param counterSignContent
	 *            会签内容
	 * @return 被提交的会签对象。
	 */
	public static CounterSign submitCounterSign(String counterSignId, String counterSignUser, Date counterSignTime,
			String counterSignContent)
	{
		CounterSign counterSign = new CounterSign();
		counterSign.m_counterSignId = counterSignId;
		counterSign.submit(counterSignUser, counterSignTime, counterSignContent);

		return counterSign;
	}

	/**
	 * 提交会签意见。
	 * 
	 * @param counterSignUser
	 *            会签用户
	 * @param counterSignTime
	 *            会签时间
	 * @param counterSignContent
	 *            会签内容
	 */
	public void submit(String counterSignUser, Date counterSignTime, String counterSignContent)
	{
		m_counterSignUser = counterSignUser;
		m_counterSignTime = counterSignTime;
		m_counterSignContent = counterSignContent;
		if (!DataModify.NEW.is(modify))
		{
			modify = DataModify.MODIFY;
		}
	}

	/**
	 * 保存数据。
	 * 
	 * @throws Exception
	 *             多种类型的异常
	 */
	public void save() throws Exception
	{
		dao.saveCounterSign(this);
	}

	/**
	 * 删除流程环节相关的所有会签信息。
	 * 
	 * @param flowInstanceId
	 *            流程实例ID
	 * @param flowNodeInstanceId
	 *            环节实例ID
	 * @return 包含删除信息的会签对象
	 * @throws Exception
	 *             删除时发生的一般性异常。此方法并不主动抛出此异常。
	 */
	public static CounterSign delete(String flowInstanceId, int flowNodeInstanceId) throws Exception
	{
		CounterSign counterSign = new CounterSign();
		counterSign.m_flowInstanceId = flowInstanceId;
		counterSign.m_nodeInstanceId = flowNodeInstanceId;
		counterSign.modify = DataModify.DELETE;
		return counterSign;
	}

	/**
	 * 检查当前用户ID和指定的会签用户是否相同
	 * 
	 * @param counterSignId
	 *            会签ID
	 * @param userId
	 *            指定的用户ID
	 * @return 如果指定的会签用户与当前用户ID相同，返回true，否则返回false。
	 * @throws Exception
	 *             访问数据库时发生的一般性异常。此方法并不主动抛出此异常。
	 */
	public static boolean check(String counterSignId, String userId) throws Exception
	{
		return dao.checkCounterSign(counterSignId, userId);
	}

	/**
	 * 复制环节的会签意见，并返回复制后的会签对象。
	 * 
	 * @param flowInstanceId
	 *            流程实例ID
	 * @param oldNodeInstanceId
	 *            待复制的环节实例ID
	 * @param newNodeInstanceId
	 *            新环节实例ID。复制出的会签对象将被添加到此环节下。
	 * @return 新添加的会签对象集合
	 * @throws Exception
	 *             访问数据库时发生的一般性异常。此方法并不主动抛出此异常。
	 */
	public static List copy(String flowInstanceId, int oldNodeInstanceId, int newNodeInstanceId) throws Exception
	{
		return dao.copyCounterSign(flowInstanceId, oldNodeInstanceId, newNodeInstanceId);
	}

	/**
	 * 获取会签时间的字符串形式，为空时返回空串。
	 * 
	 * @return 会签时间的字符串形式。
	 */
	public String getCounterSignTimeString()
	{
		return DateTool.formatDateTime(m_counterSignTime) == null ? "" : DateTool.formatDateTime(m_counterSignTime);
	}

	/**
	 * 获取创建时间。
	 * 
	 * @return 创建时间
	 */
	public Date getCreateTime()
	{
		return m_createTime;
	}

	/**
	 * 获取创建时间的字符串形式，为空时返回空串。
	 * 
	 * @return 创建时间的字符串形式。
	 */
	public String getCreateTimeString()
	{
		return DateTool.formatDateTime(m_createTime) == null ? "" : DateTool.formatDateTime(m_createTime);
	}

	/**
	 * 获取创建用户的名字。
	 * 
	 * @return 创建用户名
	 */
	public String getCreateUserName()
	{
		return m_createUserName;
	}

	/**
	 * 获取流程ID。
	 * 
	 * @return 流程ID
	 */
	public String getFlowId()
	{
		return m_flowId;
	}

	/**
	 * 获取流程实例ID。
	 * 
	 * @return 流程实例ID
	 */
	public String getFlowInstanceId()
	{
		return m_flowInstanceId;
	}

	/**
	 * 获取流程的名字。
	 * 
	 * @return 流程名
	 */
	public String getFlowName()
	{
		return m_flowName;
	}

	/**
	 * 获取环节ID。
	 * 
	 * @return 环节ID
	 */
	public int getFlowNodeId()
	{
		return m_flowNodeId;
	}

	/**
	 * 获取环节的名字。
	 * 
	 * @return 环节名
	 */
	public String getFlowNodeName()
	{
		return m_flowNodeName;
	}

	/**
	 * 获取环节实例ID。
	 * 
	 * @return 环节实例ID
	 */
	public int getNodeInstanceId()
	{
		return m_nodeInstanceId;
	}

	/**
	 * 获取会签内容。
	 * 
	 * @return 会签内容
	 */
	public String getCounterSignContent()
	{
		if (StringTool.isEmpty(m_counterSignContent))
			return "";
		else
			return m_counterSignContent;
	}

	/**
	 * 获取会签部门。
	 * 
	 * @return 会签部门
	 */
	public String getCounterSignDept()
	{
		return m_counterSignDept;
	}

	/**
	 * 获取会签ID。
	 * 
	 * @return 会签ID
	 */
	public String getCounterSignId()
	{
		return m_counterSignId;
	}

	/**
	 * 获取会签时间。
	 * 
	 * @return 会签时间
	 */
	public Date getCounterSignTime()
	{
		return m_counterSignTime;
	}

	/**
	 * 获取会签用户名。
	 * 
	 * @return 会签用户名
	 */
	public String getCounterSignUser()
	{
		if (StringTool.isEmpty(m_counterSignUser))
			return "";
		else
			return m_counterSignUser;
	}

	/**
	 * 获得当前会签数据的操作类型，该类型由 <code>modify</code>标识。
	 * 
	 * @return 当前会签数据的操作类型
	 */
	public DataModify getModify()
	{
		return modify;
	}

	/**
	 * 获取会签类型。
	 * 
	 * @return 会签类型
	 */
	public int getCounterSignType()
	{
		return m_counterSignType;
	}
}
