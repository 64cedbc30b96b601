/*
 * Static event hooks for flow instances and nodes, of which only afterSave does real work. After a
 * flow instance is saved, afterSave gathers the node id, node name, status id and status name of
 * the finished last node or of every running node. It joins each of the four into a comma list and
 * writes them into the index of every form instance those nodes may edit, saving each index. The
 * other hooks return fixed values, and onBeforeCreate returns false.
 */
package com.dormetia.pms.development.workflow;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowForm;
import com.dormetia.pms.platform.workflow.service.FlowFormInstance;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNode;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowEvents
{

	/**
	 * 创建前，return false终止创建，并弹出信息提示alert("错误信息");
	 * 
	 * @param flowInstance
	 * @param arg
	 * @return
	 * @throws Exception
	 */
	public static boolean onBeforeCreate(FlowInstance flowInstance, Object arg) throws Exception
	{
		// Returns false unconditionally; per the doc comment a false result stops creation.
		return false;
	}

	/**
	 * 保存后
	 * 
	 * @param flowInstance
	 * @param arg
	 * @return
	 */
	public static boolean afterSave(FlowInstance flowInstance, Object arg)
	{
		// Any exception inside, e.g. a NumberFormatException from a non-numeric form id, is
		// printed and swallowed, so the method still returns true and the remaining forms are left
		// without updates.
		try
		{
			String flowInstanceId = flowInstance.getId();
			// The running-node list is read once and reused both for collecting node data and for
			// choosing which forms to update.
			List flowNodeInstanceList = flowInstance.getRunStatusNodeInstance();
			int runStatusFlow = flowInstance.getRunStatus();
			/**
			 * 流程节点id
			 */
			String nodeId = "";
			/**
			 * 流程节点名称
			 */
			String nodeName = "";
			/**
			 * 状态id
			 */
			String statusId = "";
			/**
			 * 状态名称
			 */
			String statusName = "";
			// 流程结束
			if (runStatusFlow == FlowInstance.RUNSTATUS_COMPLET)
			{

				// A completed flow reports only its last node instance, so each of the four values
				// holds a single entry.
				FlowNodeInstance flowNodeInstance = flowInstance.getLastNodeInstance();

				int flowNodeId = flowNodeInstance.getFlowNodeId();

				nodeId = String.valueOf(flowNodeId);
				nodeName = flowNodeInstance.getFlowNodeName();
				statusId = flowNodeInstance.getStatusId();
				statusName = flowNodeInstance.getStatusName();

			}
			else if (runStatusFlow == FlowInstance.RUNSTATUS_CURRENT)// 流程运行中
			{
				/**
				 * 存放流程节点信息
				 */
				Map<String, Map<String, String>> nodeMap = new HashMap<String, Map<String, String>>();

				// Only node instances whose own run status equals RUNSTATUS_CURRENT are collected.
				for (int i = 0; i < flowNodeInstanceList.size(); i++)
				{
					FlowNodeInstance flowNodeInstance = (FlowNodeInstance) flowNodeInstanceList.get(i);
					int runStatus = flowNodeInstance.getRunStatus();

					// 0：进行中，1：已经完成（已触发），2：等待触发，状态值不全
					if (runStatus == FlowInstance.RUNSTATUS_CURRENT)
					{
						int flowNodeId = flowNodeInstance.getFlowNodeId();

						Map<String, String> map = new HashMap<String, String>();

						String nodeIdTemp = String.valueOf(flowNodeId);
						String nodeNameTemp = flowNodeInstance.getFlowNodeName();
						String statusIdTemp = flowNodeInstance.getStatusId();
						String statusNameTemp = flowNodeInstance.getStatusName();
						if ((nodeIdTemp != null) && (nodeIdTemp.length() != 0))
						{
							map.put("nodeId", nodeIdTemp);
						}
						else
						{
							continue;
						}

						if ((nodeNameTemp != null) && (nodeNameTemp.length() != 0))
						{
							map.put("nodeName", nodeNameTemp);
						}

						if ((statusIdTemp != null) && (statusIdTemp.length() != 0))
						{
							map.put("statusId", statusIdTemp);
						}

						if ((statusNameTemp != null) && (statusNameTemp.length() != 0))
						{
							map.put("statusName", statusNameTemp);
						}

						// Keying by node id collapses several instances of the same template node
						// into one entry, the last one seen.
						nodeMap.put(nodeIdTemp, map);

					}
				}

				// 拼接各运行中节点的信息，以逗号分隔
				for (Map<String, String> value : nodeMap.values())
				{

					// HashMap iteration order is unspecified, so the order of ids in the joined
					// strings is not fixed, and a node missing a name or status shifts later
					// positions in that list only.
					String nodeIdTemp = value.get("nodeId");
					String nodeNameTemp = value.get("nodeName");
					String statusIdTemp = value.get("statusId");
					String statusNameTemp = value.get("statusName");

					if ((nodeIdTemp != null) && (!"".equals(nodeIdTemp)))
					{
						// Each value is prefixed with a comma and the first one is stripped
						// afterwards, e.g. nodes 12 and 15 give ",12,15" and then "12,15".
						nodeId += "," + nodeIdTemp;
					}

					if ((nodeNameTemp != null) && (!"".equals(nodeNameTemp)))
					{
						nodeName += "," + nodeNameTemp;
					}

					if ((statusIdTemp != null) && (!"".equals(statusIdTemp)))
					{
						statusId += "," + statusIdTemp;
					}

					if ((statusNameTemp != null) && (!"".equals(statusNameTemp)))
					{
						statusName += "," + statusNameTemp;
					}

				}

				// With no running node id or name the hook returns false before touching any form;
				// empty status values are tolerated.
				if (nodeId.length() > 0)
				{
					nodeId = nodeId.substring(1, nodeId.length());
				}
				else
				{
					return false;
				}

				if (nodeName.length() > 0)
				{
					nodeName = nodeName.substring(1, nodeName.length());
				}
				else
				{
					return false;
				}
				if (statusId.length() > 0)
				{
					statusId = statusId.substring(1, statusId.length());
				}

				if (statusName.length() > 0)
				{
					statusName = statusName.substring(1, statusName.length());
				}

			}

            // 当前流程所属流程模板
			Flow flow = flowInstance.getTemplet();

			// Reached for every run status; when the flow is neither complete nor running, the
			// four values are still empty strings and those empties are written to the index.
			for (int m = 0; m < flowNodeInstanceList.size(); m++)
			{
				FlowNodeInstance flowNodeInstance = (FlowNodeInstance) flowNodeInstanceList.get(m);
				
				int flowNodeId = flowNodeInstance.getFlowNodeId();
				// 当前流程节点
				FlowNode flowNode = flow.getNodeById(flowNodeId);
				// 流程节点允许编辑的模板ID列表
				List allowForms = flowNode.getAllowForms();
		
				for (int j = 0; j < allowForms.size(); j++)
				{
					Map index = new HashMap();
		
					// Allowed form ids are held as strings and parsed to int to look up both the
					// flow form and its instance.
					int formId = Integer.parseInt((String) allowForms.get(j));
					// 流程节点允许编辑的模板
					FlowForm flowForm = flow.getForm(formId);

					// 表单模板ID
					String patternId = flowForm.getFormPatternId();

					// 表单模板
					Form formPattern = Form.getPattern(patternId);

					Map cellIndex = formPattern.getCellIndex();

					FlowFormInstance flowFormInstance = flowInstance.getForm(formId/* 表单ID */);
					if (flowFormInstance != null)
					{
						List formInstances = flowFormInstance.getFormInstances();
		
						for (int k = 0; k < formInstances.size(); k++)
						{
		
							/*
							 * 表单实例ID
							 */
							String formInstanceId = (String) formInstances.get(k);
		
							// Instances come from the cache when present; those loaded here are
							// marked so their cache entry is cleared after the index is saved,
							// while cached instances stay in place.
							FormInstance formInstance = FormInstance.loadFromCache(formInstanceId/* 表单实例ID */);
							boolean loadBySelf = false;
		
							if (formInstance == null)
							{
								loadBySelf = true;
								formInstance = FormInstance.load(formInstanceId/* 表单实例ID */, formPattern/* 表单模板 */);
							}

							index = formInstance.getIndex();
		
							// The same joined values go to every form instance, whichever node's
							// allowed forms led here.
							index.put("FLOWNODEID", nodeId);
							index.put("FLOWNODENAME", nodeName);
							index.put("SHEETSTATUSID", statusId);
							index.put("SHEETSTATUSNAME", statusName);
		
							// 更新表单实例索引信息到数据库
							formInstance.saveIndex();
		
							if (loadBySelf)
							{
								// 主动加载的表单实例使用完后清除缓存
								formInstance.clearCache();
							}
		
						}
					}
		
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 完成后
	 * 
	 * @param flowNodeInstance
	 * @param arg
	 * @return
	 * @throws Exception
	 */
	public static boolean afterComplete(FlowNodeInstance flowNodeInstance, Object arg) throws Exception
	{
		// Returns true with no action, as does afterCompleteSaveNode below.
		return true;
	}

	/**
	 * 完成后、且在默认保存之后
	 * 
	 * @param flowNodeInstance
	 * @param arg
	 * @return
	 * @throws Exception
	 */
	public static boolean afterCompleteSaveNode(FlowNodeInstance flowNodeInstance, Object arg) throws Exception
	{
		return true;
	}

	// 节点开始后执行
	public static boolean afterstart(FlowNodeInstance flowNodeInstance, Object arg)
	{

		System.out.println("88888888888888888888888888888888888888888888888888" + "888888888888888888888888888");
		// Writes a fixed marker line to standard output and returns true.
		return true;
	}

}
