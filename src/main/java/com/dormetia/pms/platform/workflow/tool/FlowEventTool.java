/*
 * Resolves the form instance behind a workflow form, starting from either a node instance or a
 * flow instance. The node overload loads its flow instance and delegates to the flow overload.
 * That overload takes the first form instance id stored on the flow form instance and tries the
 * cache first. On a miss it loads the instance using the form pattern named by the flow template.
 * The result is wrapped in FormIns with a flag that is true only when the instance was loaded here
 * rather than found in the cache.
 */
package com.dormetia.pms.platform.workflow.tool;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowForm;
import com.dormetia.pms.platform.workflow.service.FlowFormInstance;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.util.List;

public class FlowEventTool {

	/**
	 * 由流程节点实例获得表单实例
	 * 
	 * @param flowNodeInstance
	 * @param flowFormId
	 * @return
	 * @throws Exception
	 */
	public static FormIns getFormInstance(FlowNodeInstance flowNodeInstance, int flowFormId) throws Exception {
		// 根据流程节点实例对象获得流程实例的ID
		String flowInstanceId = flowNodeInstance.getFlowInstanceId();
		// The node instance carries only the flow instance id, so the full flow instance is loaded
		// before delegating.
		FlowInstance flowInstance = FlowInstance.load(flowInstanceId);
		return getFormInstance(flowInstance, flowFormId);
	}

	/**
	 * 由流程实例获得表单实例
	 * 
	 * @param flowInstance
	 * @param flowFormId
	 * @return
	 * @throws Exception
	 */
	public static FormIns getFormInstance(FlowInstance flowInstance, int flowFormId) throws Exception {
		// 根据流程表单的ID，从流程实例中获得流程表单实例的对象
		FlowFormInstance flowFormInstance = flowInstance.getForm(flowFormId);

		// 从流程表单实例对象中获得表单实例列表
		List formInstances = flowFormInstance.getFormInstances();
		// A null or empty list gives null. When several ids are present, only the first is used.
		if (formInstances != null && formInstances.size() > 0) {
			// 获得第一个表单实例的ID
			String formInstanceId = (String) formInstances.get(0);
			// 使用这个ID到缓存中查找表单实例是否存在
			FormInstance formInstance = FormInstance.loadFromCache(formInstanceId);
			// Stays false when the cache already holds the instance, and is passed with it to
			// FormIns.
			boolean loadBySelf = false; // 由代码自行关闭表单
			if (formInstance == null) { // 表单实例不存在
				loadBySelf = true;
				// 从流程实例获得流程模板对象
				Flow flow = flowInstance.getTemplet();
				// 从流程模板中获得指定流程表单对象
				FlowForm flowForm = flow.getForm(flowFormId);
				// The pattern id comes from the template's flow form with the same flowFormId, so
				// the instance is loaded against that pattern.
				String patternId = flowForm.getFormPatternId();
				// 根据模板编号获得表单模板对象
				Form formPattern = Form.getPattern(patternId);
				// 使用表单模板加载表单实例
				formInstance = FormInstance.load(formInstanceId, formPattern);
			}
			return new FormIns(formInstance, loadBySelf);
		}
		return null;
	}
}
