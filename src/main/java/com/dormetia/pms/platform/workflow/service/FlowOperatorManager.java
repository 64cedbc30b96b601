/*
 * Holds, for one node instance, the receivers allowed to act on it and the operators who have
 * taken it up, each kept in a map keyed by operator id where the first entry for an id wins.
 * Entries come from stored bean lists through the load methods or are built at runtime with this
 * instance's flow and node ids, and save writes receivers and then operators inside one database
 * session. Permission checks walk the unfinished receivers and match the user directly, by role
 * membership or by organization membership according to type code 0, 1 or 2. getCurrentOperator
 * ties the two maps together, creating an operator for a permitted user who has none yet.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.workflow.model.FlowOperatorBean;
import com.dormetia.pms.platform.workflow.model.FlowReceiverBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 操作员管理。
 */
public class FlowOperatorManager extends BaseClass {
	private static final long serialVersionUID = 1L;

	/** 接收者Map **/
	private Map receivers;

	/**流程操作员**/
	private HashMap<String, FlowOperator> operators;

	/** 流程ID **/
	private String flowInstanceId;

	/** 节点ID **/
	private int nodeInstanceId;

	/**
	 * Source of the begin time that execTask copies onto the current operator.
	 */
	private FlowNodeInstance flowNodeInstance;

	/**
	 * 方法功能：初始化 OperatorManager 对象
	 * 
	 * @param flowNodeInstance
	 *            节点实例
	 */
	public FlowOperatorManager(FlowNodeInstance flowNodeInstance) {
		// These two ids are stamped into every receiver and operator bean built later.
		this.flowInstanceId = flowNodeInstance.getFlowInstanceId();
		this.nodeInstanceId = flowNodeInstance.getNodeInstanceId();
		operators = new HashMap();
		receivers = new HashMap();
		this.flowNodeInstance = flowNodeInstance;
	}

	/**
	 * 
	 * 方法功能：接收者处理 把接收者放入到接收者Map当中 如果该接收者已经在接收者Map留有记录
	 * 则不再接收该操作员
	 * 
	 * @param operator
	 *            接收者
	 */
	private void addReceiver(FlowReceiver operator) {
		if (operator != null) {
			// A record loaded earlier is therefore not overwritten by a later one with the same
			// id.
			Object object = receivers.get(operator.getOperatorId());
			if (object == null)
				receivers.put(operator.getOperatorId(), operator);
		}
	}

	/**
	 * 方法功能：操作员的处理 如果该操作员不存在 则加入到 operators 操作员集合中 如果该操作员已存在，则不再处理
	 * 
	 * @param operator
	 *            操作员
	 */
	public void addOperator(FlowOperator operator) {
		if (operator != null) {
			Object object = operators.get(operator.getOperatorId());
			if (object == null)
				operators.put(operator.getOperatorId(), operator);
		}
	}

	/**
	 * 
	 * 方法功能：将数据库中接收者的记录放入到接收者Map中
	 * 
	 * @param list
	 *            返回接收者表的记录
	 */
	public void loadReceiver(List list) {
		// A null list leaves the map unchanged.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FlowReceiver operator = new FlowReceiver();
				operator.load((FlowReceiverBean) list.get(i));
				addReceiver(operator);
			}
		}
	}

	/**
	 * 
	 * 方法功能：将数据库中操作员的记录放入到操作员Map中
	 * 
	 * @param list
	 *            返回操作员表的记录
	 */
	public void loadOperator(List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				FlowOperator operator = new FlowOperator();
				operator.load((FlowOperatorBean) list.get(i));
				addOperator(operator);
			}
		}
	}

	public void execTask() throws Exception {
		// May add a new operator for the current user as a side effect; nothing happens when the
		// user has no permission or has already finished.
		FlowOperator operator = getCurrentOperator();
		if (operator != null)
			operator.setBeginTime(flowNodeInstance.getBeginTime());
	}

	/**
	 * 
	 * 方法功能：接收者处理 新增一个接收者，并存放到接收者Map中
	 * 
	 * @param receiver
	 *            接收者
	 * @param type
	 *            接收者类型
	 */
	public void addReceiver(BaseObject receiver, int type) throws Exception {
		// The caller's type code is stored as given; a receiver whose id is already held is not
		// replaced.
		FlowReceiverBean model = new FlowReceiverBean();
		model.setFlowInstanceId(flowInstanceId);
		model.setNodeInstanceId(nodeInstanceId);
		model.setOperatorId(receiver.getId());
		model.setOperatorName(receiver.getName());
		model.setType(type);
		FlowReceiver operator = FlowReceiver.create(model);
		addReceiver(operator);
	}

	/**
	 * 
	 * 方法功能：为当前节点添加一个操作员，并将其加入到操作员Map中
	 * 
	 * @param operator
	 *            操作员
	 */
	public FlowOperator addOperator(BaseObject operator) {
		FlowOperatorBean model = new FlowOperatorBean();
		model.setFlowInstanceId(flowInstanceId);
		model.setNodeInstanceId(nodeInstanceId);
		model.setOperatorId(operator.getId());
		model.setOperatorName(operator.getName());
		/** 给操作员对象赋初值 **/
		FlowOperator fo = FlowOperator.create(model);
		/** 将构造好的操作员添加到操作员管理中 **/
		addOperator(fo);
		// Returns the newly created operator even when one with the same id was already held and
		// this one was not stored.
		return fo;
	}

	/**
	 * 
	 * 方法功能：代办接收者
	 * 
	 * @param receiver
	 *            接收者ID
	 */
	public void delegateReceiver(String receiver) throws Exception {
		Object object = receivers.get(receiver);
		FlowReceiver operator = (FlowReceiver) object;
		// Only a normal receiver is deleted here, and only a delegate one in callbackReceiver; the
		// map entry itself is left in place.
		if (operator != null && operator.getType() == FlowReceiver.TYPE_NORMAL)
			operator.delete();
	}

	/**
	 * 收回接收者
	 * 
	 * @param receiver
	 * @throws Exception
	 */
	public void callbackReceiver(String receiver) throws Exception {
		Object object = receivers.get(receiver);
		FlowReceiver operator = (FlowReceiver) object;
		if (operator != null && operator.getType() == FlowReceiver.TYPE_DELEGATE)
			operator.delete();
	}

	/**
	 * 
	 * 方法功能：添加接收者
	 * 
	 * @param operator
	 *            操作员
	 */
	public void addReceiver(FlowOperator operator) {
		FlowReceiverBean model = new FlowReceiverBean();
		model.setFlowInstanceId(flowInstanceId);
		model.setNodeInstanceId(nodeInstanceId);
		model.setOperatorId(operator.getOperatorId());
		model.setOperatorName(operator.getOperatorName());
		// Fixed at 0, so the receiver is later matched as a single user.
		model.setType(0);
		FlowReceiver newOperator = FlowReceiver.create(model);
		addReceiver(newOperator);
	}

	/**
	 * 
	 * 方法功能：将当前节点的操作员及接收者存入数据库
	 * 
	 * @param sumbiting
	 *            是否提交
	 */
	public void save(boolean sumbiting) throws Exception {
		// Receivers are saved before operators; any failure rolls back the session and rethrows,
		// and the session is always closed.
		DbSession session = DbOper.openDb("defaultds");
		try {
			FlowOperator operator;
			FlowReceiver receiver;
			Iterator it;
			it = receivers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				receiver = (FlowReceiver) entry.getValue();
				receiver.save(sumbiting);
			}
			it = operators.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				operator = (FlowOperator) entry.getValue();
				operator.save(sumbiting);
			}
			DbOper.commitDb(session);
		} catch (Exception exp) {
			DbOper.rollbackDb(session);
			throw exp;
		} finally {
			DbOper.closeDb(session);
		}
	}

	/**
	 * 
	 * 方法功能：遍历接收者Map，检验当前用户是否为未完成的接收者（本人、所属角色或所属部门）。
	 * 有权限时从操作员Map中取出当前用户的操作员，不存在则新建并加入操作员Map；
	 * 已存在但已结束的操作员不再返回。
	 * 
	 * @return 当前操作员；无权限或已结束时返回 null
	 */
	public FlowOperator getCurrentOperator() {
		FlowReceiver operator = null;
		FlowOperator currentOperator = null;
		User currentUser = User.getCurrentUser();
		boolean checkLimit = false;
		// Without a logged-in user no receiver is checked and null is returned.
		if (currentUser != null) {
			String currentUserId = currentUser.getId();
			Iterator it = receivers.entrySet().iterator();
			// 判断接收者
			while (!checkLimit && (it.hasNext())) {
				Map.Entry entry = (Map.Entry) it.next();
				operator = (FlowReceiver) entry.getValue();
				if (operator != null && operator.getEndTime() == null) {
					switch (operator.getType()) {
					case 0:// 普通接收者
						// Type 0 is matched through User.isCurrent on the receiver id rather than
						// by comparing currentUserId.
						if (User.isCurrent(operator.getOperatorId()))
							checkLimit = true;
						break;
					case 1:// 角色接收者
						if (Role.isMember(operator.getOperatorId(), currentUserId))
							checkLimit = true;
						break;
					case 2:// 部门接收者
						if (Organize.isMember(operator.getOperatorId(), currentUserId))
							checkLimit = true;
						break;
					}
				}
			}
			if (checkLimit) {
				// A user whose operator already has an end time gets null, so a finished user is
				// not handed the task again; a permitted user with no operator gets a new one,
				// held in the map until save.
				if(operators.containsKey(currentUserId)) {
					currentOperator = operators.get(currentUserId);
					if(currentOperator != null && currentOperator.getEndTime()!=null)
						currentOperator = null;
				} else
					currentOperator = addOperator(currentUser);
			}
		}
		return currentOperator;
	}

	/**
	 * 清空当前用户对应操作员的结束时间
	 */
	public void callBackOperator() {
		Iterator it = operators.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowOperator operator = (FlowOperator) entry.getValue();
			// Clears only the first operator matching the current user, so that user can act
			// again.
			if (User.isCurrent(operator.getOperatorId())) {
				operator.setEndTime(null);
				break;
			}
		}
	}

	/**
	 * 
	 * 方法功能：返回操作员的记录。
	 * 
	 * @return int 操作员的总数
	 */
	public int count() {
		return operators.size();
	}

	/**
	 * 
	 * 方法功能：返回接收者记录
	 * 
	 * @return int 接收者总数
	 */
	public int countReceiver() {
		return receivers.size();
	}

	/**
	 * 
	 * 方法功能：返回已处理完操作的操作员记录
	 * 
	 * @return int 操作员完成数
	 */
	public int complet() {
		int count = 0;
		/** 循环的对象 */
		Iterator it = operators.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowOperator model = (FlowOperator) entry.getValue();
			// Together with count() this gives progress: three operators with two end times yields
			// 2 of 3.
			if (model.getEndTime() != null)
				count++;
		}
		return count;
	}

	/**
	 * 
	 * 方法功能：获取已有开始时间和结束时间的操作员
	 * 
	 * @return HashMap 操作员Map
	 */
	public HashMap<String, FlowOperator> getOperators() {
		// A new map of the same operator objects, limited to those with both a begin and an end
		// time; changes to it do not alter this manager's map.
		HashMap<String, FlowOperator> operators = new HashMap();
		Iterator it = this.operators.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowOperator operator = (FlowOperator) entry.getValue();
			if (operator != null && operator.getBeginTime() != null && operator.getEndTime() != null)
				operators.put(operator.getOperatorId(), operator);
		}
		return operators;
	}

	/**
	 * 
	 * 方法功能：把接收者名称用","连接成字符串
	 * 
	 * @return String 接收者名称串
	 */
	public String getReceiversNameString() {
		StringBuffer operators = new StringBuffer();
		/** 循环的对象 */
		Iterator it = receivers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowReceiver operator = (FlowReceiver) entry.getValue();
			if (operator != null)
				/** 存放到 StringBuffer 中 返回时用","区别于其他接收者 **/
				operators.append(",").append(operator.getOperatorName());
		}
		// Each name is preceded by a comma, so the first character is cut: names A and B build
		// ",A,B" and return "A,B"; order follows HashMap iteration.
		if (operators.length() > 0)
			return operators.substring(1);
		else
			return "";
	}

	/**
	 * 
	 * 方法功能：把操作员名称用","连接成字符串
	 * 
	 * @return String 操作员名称串
	 */
	public String getOperatorsNameString() {
		StringBuffer operators = new StringBuffer();
		/** 循环的对象 */
		Iterator it = this.operators.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowOperator operator = (FlowOperator) entry.getValue();
			if (operator != null)
				/** 存放到 StringBuffer 中 返回时用","区别于其他操作员 **/
				operators.append(",").append(operator.getOperatorName());
		}
		if (operators.length() > 0)
			return operators.substring(1);
		else
			return "";
	}

	/**
	 * 
	 * 方法功能：把已处理完的操作员名称用","连接成字符串
	 * 
	 * @return String 操作员名称串
	 */
	public String getOperatorEndNameString() {
		StringBuffer operators = new StringBuffer();
		/** 循环的对象 */
		Iterator it = this.operators.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FlowOperator operator = (FlowOperator) entry.getValue();
			// Same filter as getOperators: only operators with both a begin and an end time are
			// named.
			if (operator != null && operator.getBeginTime() != null && operator.getEndTime() != null)
				/** 存放到 StringBuffer 中 返回时用","区别于其他操作员 **/
				operators.append(",").append(operator.getOperatorName());
		}
		if (operators.length() > 0)
			return operators.substring(1);
		else
			return "";
	}

	/**
	 * 
	 * 方法功能：获取当前Map中接收者
	 * 
	 * @return Map 接收者Map
	 */
	public Map getReceivers() {
		// The internal map itself, so changes made through it affect this manager.
		return receivers;
	}

	/**
	 * Same walk as in getCurrentOperator, without creating an operator: roles and organizations
	 * are checked against currentUserId, but type 0 receivers against the logged-in user via
	 * User.isCurrent.
	 */
	public boolean checkLimit(String currentUserId) {
		FlowReceiver operator = null;
		boolean checkLimit = false;
		/** 循环的对象 */
		Iterator it = receivers.entrySet().iterator();
		// 判断接收者
		while (!checkLimit && (it.hasNext())) {
			Map.Entry entry = (Map.Entry) it.next();
			operator = (FlowReceiver) entry.getValue();
			if (operator != null && operator.getEndTime() == null) {
				switch (operator.getType()) {
				case 0:// 普通接收者
					if (User.isCurrent(operator.getOperatorId()))
						checkLimit = true;
					break;
				case 1:// 角色接收者
					if (Role.isMember(operator.getOperatorId(), currentUserId))
						checkLimit = true;
					break;
				case 2:// 部门接收者
					if (Organize.isMember(operator.getOperatorId(), currentUserId))
						checkLimit = true;
					break;
				}
			}
		}
		return checkLimit;

	}

	/**
	 * 判断是否有提交或退回该流程的权限
	 * 
	 * @return true 有权限;false 无权限
	 */
	public boolean hasSubmitPermission(String currentUserId) {

		boolean hasPermission = this.checkLimit(currentUserId);

		if (!hasPermission) {
			// 如果该用户为系统定时用户则有权限
			if (Global.getContext() == null) {
				// Fallback only when Global.getContext() returns null: the id must equal the
				// configured "timeruser" value.
				String timerUserId = Global.getConfig("timeruser");
				if (currentUserId.equals(timerUserId))
					hasPermission = true;
			}
		}

		return hasPermission;
	}

	public boolean hasCallBackPermission(String currentUserId) {

		// Same rule as hasSubmitPermission: receiver check first, then the timer-user fallback
		// when no context is present.
		boolean hasPermission = this.checkLimit(currentUserId);

		if (!hasPermission) {
			// 如果该用户为系统定时用户则有权限
			if (Global.getContext() == null) {
				String timerUserId = Global.getConfig("timeruser");
				if (currentUserId.equals(timerUserId))
					hasPermission = true;
			}
		}

		return hasPermission;
	}

	public boolean hasEnd2RunPermission() {
		// Requires a logged-in user, since its id is read without a null check.
		User currUser = User.getCurrentUser();
		return this.checkLimit(currUser.getId());
	}

}
