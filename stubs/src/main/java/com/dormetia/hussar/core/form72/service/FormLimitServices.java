// Stand-in for the hussar form permission service (com.dormetia.hussar.core.form72.service.FormLimitServices),
// called by reflection from FormInstance for patterns with permission groups (USEDLIMITGROUPIDS): the cell limits
// of the current user, worked out as for a workflow node with those groups.
package com.dormetia.hussar.core.form72.service;

import com.dormetia.hussar.core.workflow72.service.support.WorkFlowServices;
import com.dormetia.pms.platform.organize.User;

import java.util.TreeMap;

public class FormLimitServices {
	public static TreeMap getCellLimitByLimitGroupFor71(String patternId, String usedLimitGroupIds) throws Exception {
		User user = User.getCurrentUser();
		return WorkFlowServices.getFlowFormVariableLimitFor71(patternId, user == null ? null : user.getId(),
				usedLimitGroupIds);
	}
}
