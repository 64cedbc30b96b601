/*
 * Implements form lifecycle callbacks in which only onBeforeSave does any work. When a form with
 * one of two fixed pattern ids is saved, it asks SecurityService to remove the matching whitelist
 * entry or whitelist rule by the sheet id. The save itself is then allowed to go ahead.
 */
package com.garrafen.security;

import com.dormetia.pms.development.form.FormEvents;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.security.service.SecurityService;

public class WhiteFormEvents implements FormEvents {

	public void onBeforeCreate(Form form) throws Exception {
	}

	public void onAfterCreate(FormInstance formInstance) throws Exception {
	}

	@Override
	public void onBeforeOpen(FormInstance formInstance) throws Exception {
	}

	@Override
	public void onAfterOpen(Form form) throws Exception {
	}

	@Override
	public void onBeforeOpen(Form form) throws Exception {
	}

	@Override
	public void onAfterOpen(FormInstance formInstance) throws Exception {
	}

	public boolean onBeforeSave(FormInstance formInstance) throws Exception {
		// The form instance id serves as the key for the removal calls below.
		String sheetId = formInstance.getId();
		String patternId = formInstance.getPatternId();
		//白名单单据
		if("BBB7D4C9-F786-4F5E-BDBC-A9ACE925AF75".equals(patternId)){
			// This runs before the save is written, so the entry is removed even though the save
			// has not yet happened.
			SecurityService.removeWhiteById(sheetId);
		}
		//白名单规则
		if("99BE7CFD-D3F7-4B3B-A0AE-DA4C40293E93".equals(patternId)){
			// This check is independent of the one above, and a pattern id matching neither leaves
			// SecurityService untouched.
			SecurityService.removeWhiteRuleById(sheetId);
		}
		// Returns true whatever the pattern id, so this hook never blocks a save.
		return true;
	}

	public void onAfterSave(FormInstance formInstance) throws Exception {
	}

	public boolean onBeforeDelete(String formInstanceId) throws Exception {
		// Deletion is allowed for every form instance id.
		return true;
	}

	public void onAfterDelete(String formInstanceId) throws Exception {
	}

	public void onBeforeRender(FormInstance formInstance) throws Exception {
	}

}
