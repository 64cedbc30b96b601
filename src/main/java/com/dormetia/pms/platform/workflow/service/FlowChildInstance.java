/*
 * Tracks the link between a flow instance's node and a child flow instance through a DataModify
 * state. create builds a NEW link from a bean and load marks a stored one SAVED. save writes a NEW
 * link through the static DAO shared by all instances, then saves the child flow instance.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.workflow.dao.FlowInstanceDao;
import com.dormetia.pms.platform.workflow.model.FlowChildInstanceBean;

public class FlowChildInstance extends BaseClass {

    private static final long serialVersionUID = 1L;

    protected static FlowInstanceDao dao = FlowInstanceDao.createInstance();

    private String flowInstanceId;

    private int flowNodeId;

    private String childInstanceId;

    private DataModify dataModify;

    public static FlowChildInstance create(FlowChildInstanceBean model) {
        FlowChildInstance fncInstance = new FlowChildInstance();
        fncInstance.load(model);
        // Set after load, which would otherwise leave the state SAVED, so that save will persist
        // this link.
        fncInstance.dataModify = DataModify.NEW;
        return fncInstance;
    }

    public void load(FlowChildInstanceBean model) {
        if (model == null)
            return;
        dataModify = DataModify.SAVED;
        flowInstanceId = model.getFlowInstanceId();
        flowNodeId = model.getFlowNodeId();
        childInstanceId = model.getChildInstanceId();
    }

    private void modify() {
        // A link that has never been saved stays NEW, so save still writes it.
        if (dataModify.is(DataModify.NEW)) {
            return;
        }
        dataModify = DataModify.MODIFY;
    }

    public void save() throws Exception {
        // SAVED or MODIFY links return here without touching the DAO or the child instance.
        if (!dataModify.is(DataModify.NEW)) {
            return;
        }
        FlowChildInstanceBean model = new FlowChildInstanceBean();
        model.setFlowInstanceId(flowInstanceId);
        model.setFlowNodeId(flowNodeId);
        model.setChildInstanceId(childInstanceId);
        dao.saveNodeChildInstance(model, dataModify);
        // 保存子流程实例
        FlowInstance childFlowInstance = FlowInstance.load(childInstanceId);
        childFlowInstance.save();

        // Marking the link SAVED makes a repeated save call do nothing.
        dataModify = DataModify.SAVED;
    }
}
