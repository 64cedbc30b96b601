/*
 * Tracks the form instance ids that belong to one flow form within one flow instance, and writes
 * them through FlowInstanceDao. dataModify records the persistence state: create marks the object
 * NEW, load marks it SAVED, and addInstance marks it MODIFY. save writes every held id with that
 * state inside one "defaultds" session unless the state is SAVED, and then marks it SAVED.
 * getInstanceId returns the id set by setCurFormInstanceId, falling back to the first id in the
 * list.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowFormInstanceBean;

import java.util.ArrayList;
import java.util.List;

public class FlowFormInstance extends BaseClass {
	private static final long serialVersionUID = 1L;
	protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();

	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	private String flowInstanceId;
	private int flowFormId;
	/**
	 * String ids in insertion order. After load, the first entry is the bean's id.
	 */
	private List formInstanceId = new ArrayList();

	private DataModify dataModify;
	/**
	 * The empty default makes getInstanceId fall back to the list until a non-empty id is set.
	 */
	private String curFormInstanceId = "";

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
	public FlowFormInstance() {
	}

	// -------------------------------------------------------------------------

	public void load(FlowFormInstanceBean model) {
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		flowInstanceId = model.getFlowInstanceId();
		flowFormId = model.getFlowFormId();
		formInstanceId = new ArrayList();
		formInstanceId.add(model.getFormInstanceId());

		// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
		dataModify = DataModify.SAVED;
	}

	/**
	 * Appends without changing dataModify, so an object that is still SAVED does not write this id
	 * on the next save.
	 */
	public void loadAddFormInstance(String formInstanceId) {
		this.formInstanceId.add(formInstanceId);
	}

	/**
	 * Null or empty ids are ignored. Because MODIFY makes save loop over the whole list, adding
	 * "b" to ["a"] leads to two saveFormInstance calls, one for "a" and one for "b".
	 */
	public void addInstance(String formInstanceId) {
		if (formInstanceId == null || formInstanceId.length() == 0) {
			return;
		}
		this.formInstanceId.add(formInstanceId);
		dataModify = DataModify.MODIFY;
	}

	// -------------------------------------------------------------------------

	public static FlowFormInstance create(String flowInstanceId, int flowFormId,
			String formInstanceId) {
		FlowFormInstance formInstance = new FlowFormInstance();

		FlowFormInstanceBean model = new FlowFormInstanceBean();
		model.setFlowInstanceId(flowInstanceId);
		model.setFlowFormId(flowFormId);
		model.setFormInstanceId(formInstanceId);

		formInstance.load(model);

		// Set after load, because load always resets the state to SAVED.
		formInstance.dataModify = DataModify.NEW;
		return formInstance;
	}

	// -------------------------------------------------------------------------
	public void save() throws Exception {
		DbSession session = DbOper.openDb("defaultds");
		try {
			// One model is reused for the loop, with only the form instance id changing per call.
			if (!dataModify.is(DataModify.SAVED)) {
				FlowFormInstanceBean model = new FlowFormInstanceBean();
				model.setFlowInstanceId(flowInstanceId);
				model.setFlowFormId(flowFormId);

				for (int i = 0; i < formInstanceId.size(); i++) {
					model.setFormInstanceId(formInstanceId.get(i).toString());
					dao.saveFormInstance(model, dataModify);
				}
			}

			DbOper.commitDb(session);
		} catch (Exception exp) {
			DbOper.rollbackDb(session);
			throw exp;
		} finally {
			DbOper.closeDb(session);
		}
		dataModify = DataModify.SAVED;
	}

	// -------------------------------------------------------------------------
	// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
	// Get、Set方法
	public int getFlowFormId() {
		return flowFormId;
	}

	public String getInstanceId() {
		if (curFormInstanceId != null && curFormInstanceId.length() != 0) {
			return curFormInstanceId;
		} else if (formInstanceId.size() > 0) {
			// The list can be empty only if it was emptied from outside. In that case null is
			// returned.
			return (String) formInstanceId.get(0);
		} else {
			return null;
		}
	}

	public boolean contains(String formInstanceId) {
		return this.formInstanceId.contains(formInstanceId);
	}

	// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

	public void setCurFormInstanceId(String curFormInstanceId) {
		this.curFormInstanceId = curFormInstanceId;
	}

	/**
	 * Returns the internal list itself, so callers who change it change this object.
	 */
	public List getFormInstances() {
		return formInstanceId;
	}
}
