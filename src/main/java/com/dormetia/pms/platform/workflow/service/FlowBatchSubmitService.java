/*
 * Hands the given list of flow instance strings straight to the DAO's batchSubmit and returns its
 * boolean result, letting any SQLException propagate.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.workflow.dao.FlowBatchSubmitDao;

import java.sql.SQLException;
import java.util.List;

public class FlowBatchSubmitService {
	public static boolean batchSubmit(List<String> flowInsArr) throws SQLException {
		return FlowBatchSubmitDao.batchSubmit(flowInsArr);
	}
}
