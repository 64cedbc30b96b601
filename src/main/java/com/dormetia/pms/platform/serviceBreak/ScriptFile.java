/*
 * Represents one stored script file, with its dependency files keyed by path and its actions keyed
 * by code, loaded and saved through a ServiceBreakDao resolved once for the whole class.
 * getScriptFileList builds each file with init, which also loads the file's actions and their
 * parameters, and marks the file and every loaded action and parameter DELETE. Later addAction
 * calls set the status of the actions they register back to NORMAL. The static save(Map) writes
 * all files inside one database session, committing on success and rolling back and rethrowing on
 * any exception.
 */
package com.dormetia.pms.platform.serviceBreak;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.DataType;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.model.ActionBean;
import com.dormetia.pms.platform.form.model.ActionParamBean;
import com.dormetia.pms.platform.form.service.Action;
import com.dormetia.pms.platform.form.service.ActionParam;
import com.dormetia.pms.platform.serviceBreak.dao.ServiceBreakDao;
import com.dormetia.pms.platform.serviceBreak.model.ScriptBean;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScriptFile {
	/**
	 * Shared by every instance and static method; it is looked up once, when the class is first
	 * initialised.
	 */
	private static ServiceBreakDao dao;
	static {
		dao = (ServiceBreakDao) BeanFactory
				.getSingleInstance("ServiceBreakDao");
	}
	// source data===========================================
	private String id;
	private String path;
	private String name;
	/**
	 * Keyed by file path, so adding a second dependency with the same path replaces the first.
	 */
	private Map dependsFile;
	/**
	 * Keyed by action code; addAction, getAction and init all rely on the code being unique within
	 * a file.
	 */
	private Map actions;
	private String packageName;
	private int sortBy;
	private String moduleId;
	private int dataStatusId = DataStatus.NORMAL.getId();
	private int dataType = DataType.NORMAL.getId();
	/**
	 * Defaults to SAVED, so save() updates unless the file has been explicitly marked NEW.
	 */
	private DataModify modify = DataModify.SAVED;
	// work data=============================================
	private String createDate;
	private String createUserId;

	public ScriptFile() {
		this.dependsFile = new HashMap<String, ScriptFile>();
		this.actions = new HashMap<String, Action>();
	}

	/**
	 * 获得指定模块向下所有脚本文件
	 * 
	 * @param path
	 * @return
	 */

	public static Map getScriptFileList(String path)
			throws Exception {
		// Keys from the DAO's map are reused unchanged as keys of the returned map.
		Map models = dao.getScriptFileList(path);
		Map<String, ScriptFile> files = new HashMap<String, ScriptFile>();
		Iterator it = models.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ScriptBean model = (ScriptBean) entry.getValue();
			ScriptFile file = new ScriptFile();
			file.init(model);
			// Overrides the status that init copied from the stored record, so every loaded file
			// starts as DELETE.
			file.setDataStatusId(DataStatus.DELETE.getId());
			files.put((String) entry.getKey(), file);
		}
		return files;
	}

	public void save() throws Exception {
		if (this.modify.is(DataModify.NEW)) {
			dao.addScriptFile(this);
		} else {
			dao.updateScriptFile(this);
		}
	}

	public void addDepend(ScriptFile file) {
		this.dependsFile.put(file.getPath(), file);
	}

	/**
	 * The placeholder carries only a path; no other field is set.
	 */
	public void addDepend(String filePath) {
		ScriptFile file = new ScriptFile();
		file.setPath(filePath);
		this.addDepend(file);
	}

	public void addAction(Action action) {
		String code = action.getCode();
		// An unknown code registers the given action as NEW, with a fresh id, this file's id as
		// sid and this file's data type. A known code keeps the stored action and its id, and only
		// copies the new name onto it.
		if (!this.actions.containsKey(code)) {
			action.setModify(DataModify.NEW);
			action.setId(Guid.create());
			action.setSid(this.id);
			action.setDataType(DataType.getInstance(this.dataType));
			this.actions.put(code, action);
		} else {
			Action oldAction = (Action) this.actions.get(code);
			oldAction.setName(action.getName());
			action.setModify(DataModify.MODIFY);
		}
		action.setDataStatus(DataStatus.NORMAL);
	}

	/**
	 * 保存文件
	 * 
	 * @param files
	 * @return
	 * @throws Exception
	 */
	public static boolean save(Map files) throws Exception {
		// All DAO writes below share this session, so they are committed or rolled back together.
		DbSession session = DbOper.openDb("defaultds");
		try {
			dao.saveScriptFile(files);
			Iterator it = files.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				ScriptFile file = (ScriptFile) entry.getValue();
				// Dependencies and actions are written only for NEW files; for other files, only
				// the saveScriptFile call above writes anything.
				if (file.getModify().is(DataModify.NEW)) {
					dao.saveDepend(file);
					Iterator itAction = file.getActions().entrySet()
							.iterator();
					while (itAction.hasNext()) {
						entry = (Map.Entry) itAction.next();
						Action action = (Action) entry.getValue();
						action.save();
					}
				}
			}
			DbOper.commitDb(session);
			return true;
		} catch (Exception exp) {
			// Rolls back everything written since the session opened, then rethrows the original
			// exception unchanged.
			DbOper.rollbackDb(session);
			throw exp;
		} finally {
			DbOper.closeDb(session);
		}
	}

	/**
	 * Copies the bean's fields before the DAO queries below, which receive this object. Modify is
	 * reset to SAVED.
	 */
	public void init(ScriptBean model) throws SQLException {
		this.setId(model.getId());
		this.setName(model.getName());
		this.setCreateDate(model.getCreateDate());
		this.setCreateUserId(model.getCreateUserId());
		this.setDataStatusId(model.getDataStatusId());
		this.setDataType(model.getDataType());
		this.setModuleId(model.getModuleId());
		this.setPackageName(model.getPackageName());
		this.setPath(model.getPath());
		this.setSortBy(model.getSortBy());
		this.setModify(DataModify.SAVED);
		// 获得文件中所有方法信息
		Map models = dao.getAction(this);
		// Indexes the loaded actions by id, so each parameter can be attached through its action
		// id.
		Map actionsById = new HashMap<String, Action>();
		Iterator it = models.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			ActionBean actoinModel = (ActionBean) entry.getValue();
			Action action = new Action();
			action.setData(actoinModel);
			action.setDataStatus(DataStatus.DELETE);
			this.actions.put(action.getCode(), action);
			actionsById.put(action.getId(), action);
		}
		// 获得文件中所有参数信息
		List paramModels = dao.getParam(this);
		it = paramModels.iterator();
		while (it.hasNext()) {
			ActionParamBean paramModel = (ActionParamBean) it.next();
			ActionParam param = new ActionParam();
			param.setData(paramModel);
			param.setDataStatus(DataStatus.DELETE);
			Action action = (Action) actionsById.get(param.getActionId());
			// A parameter whose action id matches none of the loaded actions is dropped.
			if (action != null) {
				action.addParam(param);
			}
		}
	}

	/**
	 * A missing code creates and registers a new action that has only code and sid set, so later
	 * calls with that code return the same object.
	 */
	public Action getAction(String code) {
		Action action;
		if (this.actions.containsKey(code)) {
			action = (Action) this.actions.get(code);
		} else {
			action = new Action();
			action.setCode(code);
			action.setSid(this.id);
			this.actions.put(code, action);
		}
		return action;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public int getDataStatusId() {
		return dataStatusId;
	}

	public void setDataStatusId(int dataStatusId) {
		this.dataStatusId = dataStatusId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getName() {
		// Returns an empty string instead of null.
		if (this.name == null) {
			return "";
		} else {
			return name;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		if (this.packageName == null) {
			return "";
		} else {
			return packageName;
		}
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSortBy() {
		return sortBy;
	}

	public void setSortBy(int sortBy) {
		this.sortBy = sortBy;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public DataModify getModify() {
		return modify;
	}

	public void setModify(DataModify modify) {
		this.modify = modify;
	}

	/**
	 * Returns the live map, so changes made through it alter this file's actions directly.
	 */
	public Map getActions() {
		return actions;
	}

	public Map getDependsFile() {
		return dependsFile;
	}

}
