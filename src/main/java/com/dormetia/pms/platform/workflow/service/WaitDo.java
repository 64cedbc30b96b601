/*
 * Represents a pending task. create gives a full task with a fresh GUID, the current send time and
 * NEW state. The delete factories give a lightweight marker that carries only operId, and
 * sometimes a receiver, in DELETE or DELETEOTHER state. save runs an optional extension hook
 * before and after writing through the shared DAO. The static block resolves the extension bean
 * and the DAO once, when the class loads. Each instance carries its pending change in modify.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.webapp.BeanFactory;
import com.dormetia.pms.platform.workflow.dao.WaitDoDao;
import com.dormetia.pms.platform.workflow.ext.IWaitDoExt;

/**
 * 待办
 * 
 * 用来显示在"我的信息->待办"等，他是对于某一流程来说对下一节点参与者的呼唤
 * 
 */
public class WaitDo extends BaseClass {

	// 序列化版本ID,因为继承自BaseClass,该类已经继承了Serializable
	private static final long serialVersionUID = 1L;

	/**
	 * The DAO is shared by all instances and by subclasses, and the static block below sets it.
	 */
	protected static WaitDoDao dao = null;

	// 待办扩展
	private static IWaitDoExt waitDoExtImpl = null;

	static {
		// The extension is looked up by the bean name "IWaitDoExt". save checks it for null and
		// skips both hooks when it is absent.
		waitDoExtImpl = (IWaitDoExt) BeanFactory.getClass("IWaitDoExt");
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

	// 待办来源
	private String sender;

	// 接收者类别
	private int receiverType;

	// 接收者
	private String receiver;

	// 可见性限制
	private String resLimit;

	// 工作明细（自定义）
	private String operContent;

	// 系统发送时间
	private String sendTime;

	// 流程任务打开方式
	private String openType;

	// 数据更新状态
	private DataModify modify;

	// 模块ID
	private String moduleId;

	// 版本ID
	private String oper1;

	// 流程实例ID
	private String oper2;

	// 节点实例ID
	private String oper3;

	/**
	 * 接收者类型常量：用户，任务接收者为指定的人
	 */
	public final static int ACTOR_USER = 0;

	/**
	 * 接收者类型常量：角色，任务接收者为特定角色的参与者
	 */
	public final static int ACTOR_ROLE = 1;

	/**
	 * 接收者类型常量：部门，任务接收者为特定部门的参与者
	 */
	public final static int ACTOR_DEPT = 2;

	/**
	 * 接收者类型常量：单位，节点处理者为特定单位的参与者
	 */
	public final static int ACTOR_COM = 3;

	/**
	 * 接收者类型常量：所有人都是接收人
	 */
	public final static int ACTOR_ALL = 4;

	/**
	 * The constructor is protected so that subclasses such as FlowWaitDo can be built. Other code
	 * goes through the static factories.
	 */
	protected WaitDo() {
	}

	/**
	 * 静态工厂方法，使用该方法创建一个待办
	 * 
	 * @param operId
	 *            待办编号,必须
	 * @param operName
	 *            待办名称,必须
	 * @param operUrl
	 *            待办打开URL,必须
	 * @param sender
	 *            待办发送者
	 * @param receiverType
	 *            待办接收者类型,必须
	 * @param receiver
	 *            接收者,必须
	 * @param resLimit
	 *            可见性限制
	 * @param operContent
	 *            工作明细
	 * @param openType
	 *            打开方式
	 */

	public static WaitDo create(String operId, String operName, String operUrl, String sender, int receiverType,
			String receiver, String resLimit, String operContent, String openType) throws Exception {
		WaitDo pending = new WaitDo();
		// Each call gets a new GUID, so two tasks created with the same operId still have
		// different ids.
		pending.id = Guid.create();
		pending.operId = operId;
		pending.operName = operName;
		pending.operUrl = operUrl;

		pending.sender = sender;
		pending.receiverType = receiverType;
		pending.receiver = receiver;
		pending.resLimit = resLimit;
		// This goes through the setter so that a null operContent is stored as "".
		pending.setOperContent(operContent);

		// The send time is stamped when the object is created, not when it is saved.
		pending.sendTime = DateTool.getNow();

		pending.modify = DataModify.NEW;
		pending.setOpenType(openType);

		return pending;
	}

	/**
	 * 将待办插入数据库
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception {
		// beforeSave runs before the write, so it can still change the object. afterSave runs only
		// when saveWaitDo returns without throwing.
		if (waitDoExtImpl != null) {
			waitDoExtImpl.beforeSave(this);
		}

		dao.saveWaitDo(this);

		if (waitDoExtImpl != null) {
			waitDoExtImpl.afterSave(this);
		}
	}

	/**
	 * 待办删除，按操作编号标记为删除
	 * 
	 * @param operId
	 *            待办编号
	 * @return
	 * @throws Exception
	 */
	public static WaitDo delete(String operId) throws Exception {
		// The marker sets only operId and modify; id, sendTime and the other fields stay null.
		WaitDo pending = new WaitDo();
		pending.operId = operId;
		pending.modify = DataModify.DELETE;
		return pending;
	}

	/**
	 * 待办删除，按操作编号和接收者标记为删除
	 * 
	 * @param operId
	 *            待办编号
	 * @param userId
	 *            接受者
	 * @return
	 * @throws Exception
	 */
	public static WaitDo delete(String operId, String userId) throws Exception {
		// This is like delete(operId) but also sets the receiver, so the marker names both the
		// task number and the receiver.
		WaitDo pending = new WaitDo();
		pending.operId = operId;
		pending.receiver = userId;
		pending.modify = DataModify.DELETE;
		return pending;
	}

	/**
	 * 标记为删除其他接收人的待办
	 * 
	 * @param operId,待办信息编号
	 * @param userId,接收人
	 * @return
	 * @throws Exception
	 */
	public static WaitDo deleteOther(String operId, String userId) throws Exception {
		// This has the same shape as delete(operId, userId) but uses DELETEOTHER state, with
		// userId stored in receiver.
		WaitDo pending = new WaitDo();
		pending.operId = operId;
		pending.receiver = userId;
		pending.modify = DataModify.DELETEOTHER;
		return pending;
	}

	/**
	 * This returns 0 without calling the DAO when there is no user in the session. Otherwise it
	 * counts tasks for that user's id.
	 */
	public static int countWaitDo() throws Exception {
		User user = User.getCurrentUser();
		if (user != null)
			return dao.countWaitDo(User.getCurrentUser().getId());
		else
			return 0;
	}

	/**
	 * 将当前待办标记为删除
	 * 
	 * @throws Exception
	 */
	public void delete() throws Exception {
		// This only changes the state on this object; nothing is written here.
		this.modify = DataModify.DELETE;
	}

	public String getId() {
		return id;
	}

	public String getOperContent() {
		return operContent;
	}

	public String getOperId() {
		return operId;
	}

	public String getOperName() {
		return operName;
	}

	public String getOperUrl() {
		return operUrl;
	}

	public String getReceiver() {
		return receiver;
	}

	public int getReceiverType() {
		return receiverType;
	}

	public String getResLimit() {
		return resLimit;
	}

	public String getSender() {
		return sender;
	}

	public String getSendTime() {
		return sendTime;
	}

	/**
	 * @return 返回 modify。
	 */
	public DataModify getModify() {
		return modify;
	}

	/**
	 * @param operContent
	 *            要设置的 operContent。
	 */
	public void setOperContent(String operContent) {
		// For objects built by create, operContent is never null. Delete markers bypass this
		// setter and leave it null.
		if (operContent == null)
			this.operContent = "";
		else
			this.operContent = operContent;
	}

	/**
	 * @return 返回 openType。
	 */
	public String getOpenType() {
		return openType;
	}

	/**
	 * @param openType
	 *            要设置的 openType。
	 */
	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * FlowWaitDo fills oper1 to oper3 with the flow version, the flow instance id and the node
	 * instance id.
	 */
	public String getOper1() {
		return oper1;
	}

	public void setOper1(String oper1) {
		this.oper1 = oper1;
	}

	public String getOper2() {
		return oper2;
	}

	public void setOper2(String oper2) {
		this.oper2 = oper2;
	}

	public String getOper3() {
		return oper3;
	}

	public void setOper3(String oper3) {
		this.oper3 = oper3;
	}

}
