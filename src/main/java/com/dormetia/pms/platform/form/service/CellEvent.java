/*
 * Holds one form-cell event and its actions, and turns them into JavaScript handler code or runs
 * them on the server. A static table of event beans is loaded once from PatternDao and indexed by
 * event id; it maps event ids to event codes and back. Actions arrive in two ways: CellActionBean
 * rows are merged into Action slots by their action order, and raw script strings are kept in
 * order of arrival. The render methods write the Action calls first, each assigned to r, then the
 * raw strings, then a return statement that depends on r.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellEventBean;
import com.dormetia.pms.platform.form.service.cell.Cell;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.List;

public class CellEvent extends BaseClass {
	
	private static final long serialVersionUID = 1L;
	protected int eventId;
	// 缓存所有的event
	private static CellEventBean[] allEvent;
	protected String eventCode;
	protected int cellId;
	/**
	 * This is zero until the static block sets it to 10. The instance arrays below are sized when
	 * each object is built, which is after class initialization, so each gets 10 slots.
	 */
	private static int MAXACTION;
	protected Action[] actions = new Action[MAXACTION];
	protected String[] strAction = new String[MAXACTION];
	/**
	 * Count of filled strAction slots; the next new string is stored at this index.
	 */
	protected int strActionSize = 0;
	
	static {
		getEvent(); // 为变量 allEvent分配空间并赋值
		MAXACTION = 10;
	}
	
	private CellEvent() {
	};
	
	public CellEvent(CellActionBean data) {
		this();
		eventId = data.getEventId();
		eventCode = data.getEventCode();
		// Further rows for the same event are expected through addAction(CellActionBean), which
		// merges rows that share an action order into one Action.
		addAction(data);
	}
	
	public CellEvent(String eventCode, int cellId, String strAction) {
		this();
		eventId = getEventId(eventCode);
		this.eventCode = eventCode;
		addAction(cellId, strAction);
	}
	
	public CellEvent(int eventId, int cellId, String strAction) {
		this();
		this.eventId = eventId;
		// Reads the cached table directly, so eventId must be an index in 0..Cell.MAXEVENT-1 whose
		// slot was loaded.
		eventCode = allEvent[eventId].getEventCode();
		addAction(cellId, strAction);
	}
	
	public static CellEventBean[] getEvent() {
		// Loads only on the first call, and later calls return the same array. Each bean is stored
		// at its own event id, so ids must lie below Cell.MAXEVENT, and when two beans share an id
		// the last one is kept.
		if (allEvent == null) {
			allEvent = new CellEventBean[Cell.MAXEVENT];
			PatternDao dao = (PatternDao) BeanFactory
					.getSingleInstance("PatternDao");
			List beans = dao.getEvent();
			int len = beans.size();
			for (int i = 0; i < len; i++) {
				final CellEventBean bean = (CellEventBean) beans.get(i);
				allEvent[bean.getEventId()] = bean;
			}
		}
		return allEvent;
	}
	
	public static int getEventId(final String eventCode) {
		if (eventCode == null || eventCode.length() == 0)
			return -1;
		// Scans the cached table in order and skips empty slots; the first matching code wins, and
		// -1 is returned when none matches.
		for (int i = 0; i < Cell.MAXEVENT; i++) {
			if (allEvent[i] != null && eventCode.equals(allEvent[i]
					.getEventCode())) {
				return i;
			}
		}
		return -1;
	}
	
	public void addAction(final CellActionBean data) {
		cellId = data.getCellId();
		final int actionOrder = data.getActionOrder();
		// The action order picks the slot: a second row with order 2 adds its parameters to the
		// existing Action at slot 2 instead of replacing it.
		if (actions[actionOrder] != null) {
			actions[actionOrder].addParam(data);
		}
		else {
			actions[actionOrder] = new Action(data);
		}
		
	}
	
	public void addAction(int cellId, final String action) {
		if (action == null || action.length() == 0) {
			return;
		}
		// Duplicate strings are dropped, so each script line is rendered only once.
		if (hasAction(action))
			return;
		this.cellId = cellId;
		strAction[strActionSize++] = action;
	}
	
	public boolean hasAction(final int actionOrder) {
		// Returns true when the slot at actionOrder is empty and false when it holds an Action.
		if (actions[actionOrder] == null) {
			return true;
		}
		return false;
	}
	
	public boolean hasAction(final String action) {
		for (int i = 0; i < actions.length; i++) {
			if (strAction[i] != null && strAction[i].equals(action)) {
				return true;
			}
		}
		return false;
	}
	
	public Action getAction(final int actionOrder) {
		return actions[actionOrder];
	}
	
	public Action getAction(final String actionId) {
		if (StringTool.isEmpty(actionId))
			return null;
		// Matches on Action.getId across all slots and returns the match in the lowest slot; a
		// null or empty id gives null.
		for (int i = 0; i < MAXACTION; i++) {
			if (actions[i] != null) {
				if (actionId.equals(actions[i].getId()))
					return actions[i];
			}
		}
		return null;
	}
	
	public String toString() {
		// Prints and returns a fixed message; the script text comes from toString(sender).
		System.out.println("toString已加参数"
				+ ":param sender 事件所有者");
		return "toString已加参数"
				+ ":param sender 事件所有者";
	}
	
	public String toString(final String sender) {
		final StringBuffer sb = new StringBuffer(128);
		if (sender != null) {
			// For sender "window" the output starts window.COMPattachEvent(window,"code"; any
			// other sender gets sender.attachEvent("code".
			if ("window".equals(sender))
				sb.append("window.COMPattachEvent(").append(sender).append(
						",\"").append(getEventCode());
			else
				sb.append(sender).append(".attachEvent(\"").append(
						getEventCode());
			sb.append("\",function(sender){\n").append("var r=null;\n");
			// Each Action result overwrites r, so only the last filled slot's value decides the
			// return statement below.
			for (int i = 0; i < MAXACTION; i++) {
				if (actions[i] != null) {
					sb.append("r=").append(actions[i].toString()).append("\n");
				}
			}
			for (int i = 0; i < MAXACTION; i++) {
				if (strAction[i] != null) {
					sb.append(strAction[i]).append("\n");
				}
			}
			// For onQueryClose, an undefined, null or true r returns true and any other value
			// returns r itself; every other event returns false only when r is exactly false.
			if ("onQueryClose".equals(eventCode)) {
				sb
						.append(
								"if(typeof(r)==\"undefined\" || r==null || r==true)\n return true;\nelse return r;\n});\n");
			}
			else {
				sb
						.append(
								"if(typeof(r)!=\"undefined\" && r==false)\n return false;\nelse return true;\n});\n");
				
			}
		}
		// A null sender yields an empty string.
		return sb.toString();
	}
	
	public boolean invokeAction() throws Exception {
		boolean result = false;
		for (int i = 0; i < MAXACTION; i++) {
			if (actions[i] != null) {
				// result keeps the value of the last action run; with no actions it stays false.
				result = actions[i].invokeAction();
				// 任一动作返回false即停止执行后续动作
				if (Boolean.FALSE.equals(result)) {
					
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns a list of [eventCode, list of per-action lists], or null when no Action yields a
	 * mobile list.
	 */
	public ArrayList getEventForMobile() {
		ArrayList actionsList = new ArrayList();
		for (int i = 0; i < MAXACTION; i++) {
			if (actions[i] != null) {
				ArrayList actionList = actions[i].getActionForMobile();
				if (actionList != null) {
					actionsList.add(actionList);
				}
			}
		}
		if (actionsList.size() == 0) {
			return null;
		}
		ArrayList list = new ArrayList();
		list.add(this.eventCode);
		list.add(actionsList);
		return list;
	}
	
	// getters
	public String getEventCode() {
		return eventCode;
	}
	
	public int getEventId() {
		return eventId;
	}
	
	public Action[] getActions() {
		return actions;
	}
	
	public String getEasyUIDataGridString() {
		StringBuffer sb = new StringBuffer(128);
		// Writes only the Action calls, one per line, without the handler wrapper or the raw
		// strings.
		for (int i = 0; i < this.MAXACTION; i++) {
			if (actions[i] != null) {
				sb.append(actions[i].toString()).append("\n");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 将事件生成javascript脚本
	 * 
	 * @param sender
	 *            事件拥有者
	 * @return String 生成的javascript脚本
	 */
	public String renderMiniEvent(final String sender) {
		final StringBuffer sb = new StringBuffer(128);
		if (sender != null) {
			// Builds the same body as toString(sender) but binds it with sender.on and a
			// (sender,e) signature; the special onQueryClose return rule is not applied here.
			sb.append(sender).append(".on(\"").append(getEventCode());
			sb.append("\",function(sender,e){\n").append("var r=null;\n");
			for (int i = 0; i < MAXACTION; i++) {
				if (actions[i] != null) {
					sb.append("r=").append(actions[i].toString()).append("\n"); // 相当于为miniui定义事件，参数为sender和e
				}
			}
			for (int i = 0; i < MAXACTION; i++) {
				if (strAction[i] != null) {
					sb.append(strAction[i]).append("\n");
				}
			}
			sb
					.append(
							"if(typeof(r)!=\"undefined\" && r==false)\n return false;\nelse return true;\n});\n");
		}
		return sb.toString();
	}
	
}
