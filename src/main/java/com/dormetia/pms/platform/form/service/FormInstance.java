/*
 * Holds one filled-in instance of a form template: an array of cell objects aligned with the
 * template's cells, a column-to-value index map for the index table, a history map, macro
 * parameter values and a bean of system columns such as opener and creator. An instance is either
 * built new (init, initCell, initParameter, setDefault) or read from the database (read,
 * readHistory). It is then kept in the user session under "form"+id, so that a later save call can
 * merge the client's submitted cells into the cached server copy. initCell is the single routing
 * point that writes a named column into the bean, the index map and the matching cell. Opening,
 * rendering and saving check the stored opener and last-open time so that a second user gets a
 * read-only copy, and save also pushes cell values into an attached workflow instance.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.development.form.FormEvents;
import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.DbSession;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.FormInstanceDao;
import com.dormetia.pms.platform.form.model.FormInstanceBean;
import com.dormetia.pms.platform.form.model.PatternBean;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.table.dao.EditGridDao;
import com.dormetia.pms.platform.table.model.EditGridBO;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNode;
import com.dormetia.pms.platform.workflow.service.FlowNodeInstance;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class FormInstance extends BaseObject
{
	private static final long serialVersionUID = 1L;

	/* 表单数据引用缓冲（在加载表单实例时进行缓冲） */
	private static Hashtable formCache = new Hashtable<String, String>();

	/* 表单数据的前缀标志（为了存储在session，防止重名的情况） */
	private static String CELLPREFIX = "form";

	private static Logger log = Logger.getLogger(FormInstance.class);

	private static FormInstanceDao dao = null;

	/**
	 * Lock timeout in milliseconds used by canOpen and save: another user's opener lock older than
	 * this is ignored. It is set once in the static block.
	 */
	private static int MAX_OPENTIME = 0;

	static {
		// The dao must be assigned before updateAllOpener runs at the end of this block, because
		// that method calls it; all of this happens once, at class load. MAX_FORM_OPENTIME is read
		// in minutes and converted to milliseconds, so "30" gives 30*60*1000 = 1,800,000. A
		// missing or non-numeric value makes parseInt throw, and the fallback is 60*60*10*1000 =
		// 36,000,000 ms, which is ten hours.
		dao = (FormInstanceDao) BeanFactory
				.getSingleInstance("FormInstanceDao");
		try {
			MAX_OPENTIME = Integer.parseInt(Global
					.getConfig("MAX_FORM_OPENTIME")) * 60 * 1000;
		} catch (Exception exp) {

			MAX_OPENTIME = 60 * 60 * 10 * 1000;

		}

		updateAllOpener();
	}

	/**
	 * Set by setFlowInstance. When present, render takes the flow's opener lock before the form's
	 * and emits the flow's JSON.
	 */
	private FlowInstance flowInstance;
	private String flowInstanceId;
	/**
	 * Both come from setFlowInstance: nodeInstanceId selects what toWholeJson renders, and
	 * flowFormId is passed to FlowInstance.save.
	 */
	private int nodeInstanceId;
	private int flowFormId;
    
	/**
	 * Setting this before saveHistory makes it reuse that history row id instead of generating a
	 * new one.
	 */
	public void setHistorysheetid(String historysheetid) {
		this.historysheetid = historysheetid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHistorysheetid() {
		return historysheetid;
	}

	public TreeMap getHistoryindex() {
		return historyindex;
	}

	/**
	 * Named script fragments for the page. Because this is a TreeMap, getScript emits them in key
	 * order, so "flow_obj", "form_obj", "form_obj_init" and "form_para" come out before the lock
	 * alerts whose names start with "z_".
	 */
	private TreeMap script = null;
	/**
	 * Script file URLs that getScriptExtend turns into script tags, also emitted in key order.
	 */
	private TreeMap scriptExtend = null;
	private boolean isWordJsInclude = false;
	private User opener; // 当前打开者
	/**
	 * readonly makes render cap every cell's limit at 1. setReadonly also clears recordOpener,
	 * which makes updateOpener return true without touching the stored opener.
	 */
	private boolean readonly = false;
	private boolean recordOpener = true;
	private String jsClassName; // 编辑或查看状态

	private String patternId;

	private Form pattern;

	/**
	 * It is NEW after initCell, and SAVED after read, readHistory, save and saveHistory.
	 * updateOpener and setCellReadOnlyByFields branch on it.
	 */
	private DataModify modify;

	/**
	 * Column name to value map for the index table row. initCell writes into it, read relies on
	 * the dao to fill it, and setIndex replaces the map object itself.
	 */
	private TreeMap index = new TreeMap();
	
	/**
	 * Values for the history table. setText records each bound field here, and saveHistory adds
	 * the system columns before dao.saveHistory.
	 */
	private TreeMap historyindex = new TreeMap();
	private String historysheetid;

	/**
	 * System columns of the instance: opener, creator, flow and status fields. canOpen treats a
	 * null bean as not openable, and save returns silently when it is null.
	 */
	private FormInstanceBean formInstanceBean = null;

	/**
	 * Slot i holds the instance state of pattern cell i. init fills only slots whose pattern cell
	 * exists, so null slots mark positions without a cell.
	 */
	private FormCell[] cell = new FormCell[SheetConstants.CELL.MAX_CELL];

	private EditGridBO[] editGridBOs = null; // 表单Grid对象列表

	/**
	 * Slot i holds the value of the parameter at position i of the pattern's parameter array
	 * (initParameter) or of the dao's list (read). Parameters of unknown type leave their slot
	 * null.
	 */
	private FormParameterData[] paraData = new FormParameterData[SheetConstants.PARAMETER.MAX_PARA];

	/**
	 * @return the editGridBOs
	 */
	public EditGridBO[] getEditGridBOs() {
		return editGridBOs;
	}

	/**
	 * @param editGridBOs the editGridBOs to set
	 */
	public void setEditGridBOs(EditGridBO[] editGridBOs) {
		this.editGridBOs = editGridBOs;
	}

	/**
	 * Decides whether the current user may take the opener lock. An empty stored opener, or one
	 * equal to the current user, wins at once. Another user's lock counts only while it is younger
	 * than MAX_OPENTIME and that user is online. With a ten-hour timeout, a lock taken two hours
	 * ago by an online user makes this instance read-only, queues an alert script and returns
	 * false. The same lock held by an offline user, or taken eleven hours ago, is overridden and
	 * true is returned.
	 */
	public boolean canOpen() {
		if (formInstanceBean == null) {
			return false;
		}
		String openerId = formInstanceBean.getOpenerid();

		if (openerId == null || openerId.length() == 0
				|| User.isCurrent(openerId)) {

			return true;
		}

		Date lastOpenTime = formInstanceBean.getLastopentime().getTime();
		Date now = new Date();
		if (now.getTime() - lastOpenTime.getTime() < MAX_OPENTIME
				&& User.userIsOnline(openerId)) {
			setReadonly();
			String info = "当前表单已被“" + formInstanceBean.getOpener()
					+ "”打开，表单将以只读方式打开";
			addScript("z_form_limit", "alert(\"" + StringTool.toJson(info) + "\");");

			log.debug(info);
			return false;
		}

		return true;
	}

	/**
	 * Builds and caches a brand-new instance, and the order of steps matters. init creates the
	 * cell objects, then initCell seeds the index and bean with system columns. Only after that
	 * does initParameter run, because its default-column and user-defined parameters read their
	 * values from the index. Defaults go in last, so they land on cells that already exist. The
	 * before event sees only the template; the after event sees the filled instance before it is
	 * logged and put into the session.
	 */
	public static FormInstance create(String patternId) throws Exception {
		FormInstance formData = (FormInstance) BeanFactory.getClass("FormData");
		Form pattern = Form.getPattern(patternId);
		String id = pattern.getNewFormId();

		// 实例化前事件（可存在可不存在）
		FormEvents before = pattern.getBeforeCreateClass();
		if (before != null) {
			before.onBeforeCreate(pattern);
		}

		formData.init(pattern, id);
		formData.initCell();
		formData.initParameter(pattern);
		formData.setDefault();

		// 实例化后事件（可存在可不存在）
		FormEvents after = pattern.getAfterCreateClass();
		if (after != null) {
			after.onAfterCreate(formData);
		}

		PlatformLogger.log(patternId, id, "表单实例", 1);
		formData.saveToCache();
		return formData;

	}

	/**
	 * Applies template defaults to each existing cell at creation time. Cells whose default time
	 * is 1 are skipped here; setEditDefault fills them later.
	 */
	protected void setDefault() {
		// 设置默认值

		ICell[] patternCell = pattern.getCells();

		for (int i = 0; i < patternCell.length; i++) {
			if (cell[i] == null || patternCell[i] == null) {
				continue;
			}

			if (patternCell[i].getDefaultValueTime() == 1) {
				continue;
			}

			patternCell[i].setDefault(this);
		}

	}

	/**
	 * 可编辑表单默认值初始化,传入之前不初始化，传入之后第一次打开时初始化
	 */
	public  void setEditDefault(){
		// 设置默认值
		ICell[] patternCell = pattern.getCells();
		// Default time 1 fills a cell only when it is enabled and both its value and its text are
		// still empty, so entered input is not overwritten. Default time 2 reapplies the default
		// on every call, whatever the cell holds.
		for (int i = 0; i < patternCell.length; i++) {
			if (cell[i] == null || patternCell[i] == null) {
				continue;
			}
			if (patternCell[i].getDefaultValueTime() == 1 && cell[i].isEnabled() && StringTool.isEmpty(cell[i].getValue()) 
					&& StringTool.isEmpty(cell[i].getText())) {
				patternCell[i].setDefault(this);
			}else if(patternCell[i].getDefaultValueTime() == 2){//也是在第一次打开默认值
				patternCell[i].setDefault(this);
			}
		}
	}

	/**
	 * Soft delete: no row is removed. The index row whose SHEETID is formId gets DATASTATUSID set
	 * to DELETE through modifyFormIndex, and undoDelete reverses this by writing NORMAL.
	 */
	public static void delete(String patternId, String formId) throws Exception {
		Form pattern = Form.getPattern(patternId);
		TreeMap index = new TreeMap();
		index.put("SHEETID", formId);
		index.put("DATASTATUSID", String
				.valueOf(DataStatus.DELETE));

		pattern.modifyFormIndex(index);
		PlatformLogger.log(patternId, formId, "表单实例", 3);
	}


	// 从缓存加载表单实例
	public static FormInstance loadFromCache(String formInstanceId) {
		FormInstance form = null;

		// Returns null when there is no request context, for an empty id, or for "-1", which the
		// loaders use to mean an unsaved new form. Otherwise it returns what the session holds
		// under "form"+id, which is null when the instance was never cached or has been cleared.
		if ((Global.getContext() == null) || (StringTool.isEmpty(formInstanceId))
				|| (formInstanceId.equals("-1"))) {
			return form;
		}

		String key = CELLPREFIX + formInstanceId;
		form = (FormInstance) Global.getContext().getSession(key);

		return form;
	}

	/**
	 * Prefers the session copy, so unsaved state and lock state carry over between requests. Only
	 * a cache miss goes to the database, and loadFromDb then caches the result.
	 */
	public static FormInstance load(String formId, Form pattern) {
		FormInstance form = null;
		form = loadFromCache(formId);
		if (form == null) {
			form = loadFromDb(formId, pattern);
		}

		return form;
	}

	public static FormInstance load(String formId, String patternId)
			throws Exception {
		FormInstance form = null;
		// A null or empty pattern id yields null rather than an exception.
		if (patternId == null || patternId.length() == 0) {
			return form;
		}

		Form pattern = Form.getPattern(patternId);
		form = load(formId, pattern);
		return form;
	}

	/*----------打开表单，可指定以只读方式打开（只读时不放入缓存）---------*/
	public static FormInstance fromDb(String formId, String patternId,boolean isReadOnly)
			throws Exception {
		Form pattern = null;
		try {
			pattern = Form.getPattern(patternId);
		} catch (Exception exp) {
			throw exp;
		}

		return loadFromDb(formId, pattern,isReadOnly);
		
	}
	/**
	 * Works like the two-argument loadFromDb, except that a read-only instance is not put into the
	 * session. It therefore cannot be the target of save(client), which looks instances up in the
	 * session.
	 */
	private static FormInstance loadFromDb(String formId, Form pattern,boolean isReadOnly) 
	{
		if (pattern == null) {
			return null;
		}

		FormInstance form = (FormInstance) BeanFactory.getClass("FormData");
		form.init(pattern, formId);

		// An empty or "-1" id means the form has no row yet, so it is initialised like a new one
		// instead of being read.
		if (formId == null || formId.length() == 0 || formId.equals("-1"))
		{
			form.initCell();
			form.initParameter(pattern);
			form.setDefault();
		} else {
			form.read();
		}
		if(isReadOnly){
			form.setReadonly();
		}else{
			form.saveToCache();
		}
		
	
	return form;
		
	}

	/**
	 * The empty id makes loadFromDb build a new, unsaved instance of the pattern rather than read
	 * one.
	 */
	public static FormInstance fromDb(String patternId) throws Exception
	{
		return fromDb("", patternId);
	}

	// 按表单实例编号打开表单
	private static FormInstance loadFromDb(String formId, Form pattern)
	{
		if (pattern == null) {
			return null;
		}

		FormInstance form = (FormInstance) BeanFactory.getClass("FormData");
		form.init(pattern, formId);

		if (formId == null || formId.length() == 0 || formId.equals("-1"))
		{
			form.initCell();
			form.initParameter(pattern);
			form.setDefault();
		} else {
			form.read();
		}

		form.saveToCache();

		return form;
	}

	// 按表单实例编号打开历史表单
	private static FormInstance loadFromHistoryDb(String formId, Form pattern)
	{
		if (pattern == null)
			return null;

		FormInstance form = (FormInstance) BeanFactory.getClass("FormData");
		form.init(pattern, formId);

		// Uses readHistory, which fills the index from the history data and loads no parameter
		// values.
		if (formId == null || formId.length() == 0 || formId.equals("-1"))
		{
			form.initCell();
			form.initParameter(pattern);
			form.setDefault();
		} else {
			form.readHistory();
		}

		form.saveToCache();

		return form;
	}

	// 按外部键值打开表单
	public static FormInstance fromDb(String formId, String patternId)
			throws Exception {
		Form pattern = null;
		try {
			pattern = Form.getPattern(patternId);
		} catch (Exception exp) {
			throw exp;
		}

		return loadFromDb(formId, pattern);
	}

	// 按外部键值打开历史表单
	public static FormInstance fromHistoryDb(String formId, String patternId)
			throws Exception {
		Form pattern = null;
		try {
			pattern = Form.getPattern(patternId);
		} catch (Exception exp) {
			throw exp;
		}

		return loadFromHistoryDb(formId, pattern);

	}

	/**
	 * Reads the index row of formId directly through the dao, without building or caching an
	 * instance.
	 */
	public static TreeMap getIndex(Form pattern, String formId) {
		return dao.getFormIndex(pattern, formId, null);
	}

	/**
	 * Merges a client-submitted instance into the session copy with the same id and saves it. The
	 * client object carries only submitted cells and grids; the cached copy supplies the pattern,
	 * bean, flow link and lock state. When no cached copy exists, such as after a read-only open,
	 * nothing is saved and false is returned. The blob is written by saveBlob after the session
	 * has been committed and closed, so a blob failure cannot undo the committed row.
	 */
	public static boolean save(FormInstance client) throws Exception {
		boolean isSuc = false;

		FormInstance formData = loadFromCache(client.getId());
		Global.getContext();
		if (formData != null) {
			DbSession session = DbOper.openDb("defaultds");
			try {
				formData.getClientData(client.getCell());
				formData.editGridBOs = client.editGridBOs;    //将保存的editGridBO传入session中的formData中
				formData.save();
				isSuc = true;

				if (isSuc)
					DbOper.commitDb(session);
				else
					DbOper.rollbackDb(session);

				PlatformLogger.log(formData.getPatternId(),
						formData.getId(), "表单实例", 2);

			} catch (Exception exp) {
				DbOper.rollbackDb(session);
				throw exp;
			} finally {
				DbOper.closeDb(session);
			}

			try {
				formData.saveBlob();
			} catch (Exception exp) {
				exp.printStackTrace();
				throw exp;
			}
		}
		return isSuc;
	}

	/**
	 * Saves an editable form whose submitted cells replace the cached cells outright. A rejecting
	 * before-save event makes it return false, and the finally block still closes the session.
	 */
	public static boolean saveEditData(FormInstance client) throws Exception {
		boolean isSuc = false;

		FormInstance formData = loadFromCache(client.getId());
		Context context = Global.getContext();
		if (formData != null) {
			Form form = formData.getPattern();
			DbSession session = DbOper.openDb("defaultds");
			try {
				if (context != null) {
					// 保存前事件
					FormEvents before = form.getBeforeSaveClass();
					if (before != null && !before.onBeforeSave(formData)) {
						// 保存前校验，如果不通过则不予保存
						return false;
					}
				}

				// The index is reset to just the primary key before getClientData. The index
				// handed to save() therefore holds only the key plus the fields that setText
				// writes from the submitted cells.
				formData.index = new TreeMap();
				formData.index.put(form.getIndexTablePkCol(), client.getId());
				formData.cell = client.getCell();
				formData.getClientData(client.getCell()); // 从前台获取数据
				formData.save();

				isSuc = true;

				if (context != null) {
					// 保存后事件
					FormEvents after = form.getAfterSaveClass();
					if (after != null) {
						after.onAfterSave(formData);
					}
				}

				DbOper.commitDb(session);

				PlatformLogger.log(formData.getPatternId(),
						formData.getId(), "表单实例", 2);

			} catch (Exception exp) {
				DbOper.rollbackDb(session);
				throw exp;
			} finally {
				DbOper.closeDb(session);
			}
			return isSuc;
		}
		return isSuc;
	}

	public static void undoDelete(String patternId, String formId)
			throws Exception {
		Form pattern = Form.getPattern(patternId);
		TreeMap index = new TreeMap();
		index.put("SHEETID", formId);
		index.put("DATASTATUSID", String
				.valueOf(DataStatus.NORMAL));
		pattern.modifyFormIndex(index);
	}

	public DataModify getModify() {
		return modify;
	}

	public User getOpener() {
		return opener;
	}

	public Form getPattern() {
		return pattern;
	}

	protected boolean hasRender = false;

	// 装载单据实例
	public FormInstance() {
		cell = new FormCell[SheetConstants.CELL.MAX_CELL];
		paraData = new FormParameterData[SheetConstants.PARAMETER.MAX_PARA];
	}

	// ------------方法
	public FormInstance(Form pattern, String id) {
		this();
		init(pattern, id);
	}

	public FormInstance(String patternId, String id) throws Exception {
		this();
		init(patternId, id);
	}

	public void addIndex(String key, String value) {
		index.put(key, value);
	}

	/**
	 * A fragment with the same name replaces the earlier one, so repeated renders do not duplicate
	 * a script.
	 */
	public void addScript(String scriptName, String scriptBody) {
		if (script == null) {
			script = new TreeMap();
		}

		script.put(scriptName, scriptBody);
	}

	/**
	 * There is no bounds or null check: cellId must name an existing cell slot.
	 */
	public void addText(int cellId, String text, String value) {
		cell[cellId].addText(text);
		cell[cellId].setValue(value);
	}

	/**
	 * Removes both registrations made by saveToCache: the static map uses the bare id, while the
	 * session uses "form"+id.
	 */
	public void clearCache() {
		String key = CELLPREFIX + getId();
		formCache.remove(this.getId());
		if (Global.getContext() != null) {
			Global.getContext().removeSession(key);
		}
	}

	/**
	 * Lists the static cache as a count followed by one bracket per entry; two entries give
	 * "2,[s=A1,p=P1],[s=B2,p=P2]". The text is logged at error level and also returned.
	 */
	public static String outCache()
	{
		StringBuffer buffer = new StringBuffer(384);
		buffer.append(FormInstance.formCache.size());

		for (Enumeration enu = FormInstance.formCache.keys(); enu
				.hasMoreElements();) {
			String key;
			key = (String) enu.nextElement();
			buffer.append(",[s=").append(key).append(",p=").append(
					FormInstance.formCache.get(key)).append("]");
		}
		String ids = buffer.toString();
		log.error(ids);
		return ids;
	}


	public void clearScript() {
		if (script != null)
			script.clear();
	}

	/**
	 * Array position i is taken as the cell id, so the client array must be aligned with the
	 * pattern's cells. Line breaks sent as "<br/>" are turned back into CRLF before setText routes
	 * each value to its bound fields.
	 */
	public void getClientData(FormCell[] cellValues) throws Exception {
		for (int i = 0; i < cellValues.length; i++) {
			FormCell cell = cellValues[i];
			if (cell == null) {
				continue;
			}

			String cellText = cell.getText();
			cellText = StringTool.replace(cellText, "<br/>", "\r\n");

			String cellValue = cell.getValue();

			setText(i, cellText, cellValue);
		}
	}

	// -----------属性

	public FormCell[] getCell() {
		return cell;
	}

	public FormCell getCell(int cellId) {
		return cell[cellId];
	}

	public FormParameterData[] getParaData() {
		return paraData;
	}

	/**
	 * Never returns null, so the render script can concatenate it directly.
	 */
	public String getFlowInstanceId() {
		if (flowInstanceId == null)
			return "";
		else
			return flowInstanceId;
	}

	public int getFlowNodeInstanceId() {
		return nodeInstanceId;
	}

	public String getId() {
		return id;
	}

	public String getPatternId() {
		return patternId;
	}

	public TreeMap getIndex() {
		return index;
	}

	/**
	 * An empty instance name is replaced by the pattern name and stored in the inherited name
	 * field before the superclass getter returns it.
	 */
	public String getName() {
		if (name == null || "".equals(name))
			name = pattern.getName();
		return super.getName();
	}

	public PrintWriter getRenderHtml() {
		return Global.getContext().getWriter();
	}

	/**
	 * Joins the non-null fragments one per line, in the TreeMap's key order. With no scripts an
	 * empty buffer is returned, not null.
	 */
	protected StringBuffer getScript() {
		StringBuffer buffer = new StringBuffer(128);
		if (script == null) {
			return buffer;
		}

		for (Iterator it = script.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = (String) entry.getValue();
			if (value == null)
				continue;

			buffer.append(value);
			buffer.append("\n");
		}
		return buffer;
	}

	/* 获得表单序号 */
	public  String getSheetOrder(String formPatternId) throws Exception{
		// Asks the dao for the next order value of the pattern's index table. setText uses it when
		// a SHEETORDER field arrives blank.
		Form formPattern = Form.getPattern(formPatternId);
		String tableName = formPattern.getIndexTable();
		return dao.getSheetOrder(formPattern.getDataSourceName(),
									formPattern.getDataUserName(), tableName);
	}

	/**
	 * Binds the instance to a template and picks the browser-side class: "StaticForm" for a form
	 * with no saved id, "InstanceForm" otherwise. Cell objects are created only for empty slots
	 * whose pattern cell exists, so calling init again keeps existing cell state. Each new cell
	 * starts with the template's limit.
	 */
	public void init(Form formPattern, String formId) {
		pattern = formPattern;
		patternId = formPattern.getPatternId();
		id = formId;
		if (formId == null || formId.length() == 0 || formId.equals("-1")) {
			this.jsClassName = "StaticForm";
		} else {
			this.jsClassName = "InstanceForm";
		}

		ICell[] patternCell = pattern.getCells();
		if (patternCell == null || patternCell.length <= 0) {
			return;
		}

		for (int i = 0; i < patternCell.length; i++) {
			if (cell[i] == null && patternCell[i] != null) {
				cell[i] = patternCell[i].createCellInstance();
				cell[i].setLimit(patternCell[i].getLimit());
			}

		}

	}

	public void init(String formPatternId, String formId) throws Exception {
		this.patternId = formPatternId;
		Form formPattern = Form.getPattern(formPatternId);

		init(formPattern, formId);
	}

	// 初始化打开宏控件参数值
	public void initParameter(Form formPattern) {
		PatternParameter[] paras = formPattern.getParameters();
		String dataSourceName = formPattern.getDataSourceName();
		String dataUserName = formPattern.getDataUserName();
		String tableName = formPattern.getIndexTable();

		// Each pattern parameter becomes a FormParameterData at the same array position. Cell-type
		// parameters only get the source table details. Default-column and user-defined ones look
		// up their value in the index, using the parameter value as the column name, so the index
		// must already be filled. Text parameters expand keywords, and other-sheet ones are
		// resolved from another form's data.
		int nCount = paras.length;
		for (int i = 0; i < nCount; i++) {
			PatternParameter paraItem = paras[i];
			if (paraItem == null) {
				continue;
			}

			FormParameterData dataItem = new FormParameterData(paraItem
					.getParaID());
			int nType = paraItem.getParaType();
			dataItem.setParaType(nType);
			dataItem.setParaValue(paraItem.getParaValue());

			if (nType == SheetConstants.PARAMETER.TYPE_CELL) {
				dataItem.setObjSrcSheetDataSourceName(dataSourceName);
				dataItem.setObjSrcSheetDataUserName(dataUserName);
				dataItem.setObjSrcTableName(tableName);
			} else if (nType == SheetConstants.PARAMETER.TYPE_DEFCOL) {
				dataItem.setObjValue((String) index.get(dataItem.getParaValue()));
				dataItem.setObjSrcSheetDataSourceName(dataSourceName);
				dataItem.setObjSrcSheetDataUserName(dataUserName);
				dataItem.setObjSrcTableName(tableName);
			} else if (nType == SheetConstants.PARAMETER.TYPE_OTHERSHEET) {
				setParaDataValue_otherSheet(dataItem);
			} else if (nType == SheetConstants.PARAMETER.TYPE_TEXT) {
				dataItem.setObjValue(StringTool.replaceKeyWord(dataItem
						.getParaValue()));
			} else if (nType == SheetConstants.PARAMETER.TYPE_USERDEFINE) {
				dataItem.setObjValue((String) index.get(dataItem.getParaValue()));
			} else {
				// 未知类型的参数不记录
				continue;
			}

			paraData[i] =  dataItem;
		}
	}

	/**
	 * Seeds a new instance's system columns and sets modify to NEW. The primary key column falls
	 * back to SHEETID when the pattern names none. The bean is created first because every
	 * initCell call below may write into it. User columns are set only when a current user exists.
	 * SHOWORDER is allocated from MaxID only when the pattern maps a SHOWORDER field.
	 */
	public void initCell() {
		String pkColumn = getPattern().getIndexTablePkCol();
		if (pkColumn == null || pkColumn.equals(""))
			pkColumn = "SHEETID";

        if(formInstanceBean == null){
        	formInstanceBean = new FormInstanceBean();
        }
		initCell(pkColumn, id);
		initCell("PATTERNID", pattern.getPatternId());

		User user = User.getCurrentUser();
		if (user != null) {
			initCell("OPENER", user.getName());
			initCell("OPENERID", user.getId());
			initCell("CREATEUSER", user.getName());
			initCell("CREATEUSERID", user.getId());
			initCell("CREATEDEPT", user.getDeptName());
			initCell("CREATEDEPTID", user.getDeptId());
			initCell("CREATEORG", user.getCompName());
			initCell("CREATEORGID", user.getCompId());
		}

		initCell("CREATEDATE", DateTool.getNow());
		initCell("LASTOPENTIME", DateTool.getNow());

		initCell("DATASTATUSID", String
				.valueOf(DataStatus.NORMAL));

	    if (pattern.getCellIndex() != null && pattern.getCellIndex().get("SHOWORDER") != null) {
	      int orderNum = MaxID.getMaxID(pattern.getIndexTable(), "SHOWORDER");
	      initCell("SHOWORDER", orderNum);
	    }
	    

		modify = DataModify.NEW;
	}

	public void initCell(String cellName, int value) {
		initCell(cellName, String.valueOf(value));
	}

	/**
	 * Central setter for a named column. It updates the matching bean property for system columns,
	 * stores the value in the index map, and copies it into the bound cell as text or value, as
	 * the cell index entry says. setText, setFlowInstanceId, setFlowStatus, setFlowId and the
	 * creation path all go through it.
	 */
	public void initCell(String cellName, String value)
	{
		String fieldName = cellName;
		boolean isAddPrefix = false;
		TreeMap indexs = pattern.getCellIndex();
		// Nothing is stored for an empty name or for a pattern without a cell index, not even in
		// the index map.
		if (StringTool.isEmpty(cellName) || indexs == null)
			return;

		// 视图索引表的字段名加上"A0_"前缀
		int tableType = pattern.isViewIndexTable();
		// For view index tables of type 1 or 2, the lookup name gets "A0_" unless it already
		// starts with "A", one digit and "_": "TITLE" becomes "A0_TITLE", while "A2_TITLE" stays
		// as it is. System columns keep the prefixed name for the lookup below. Any other column
		// has the prefix removed again by substring(3), so "A0_TITLE" is looked up as "TITLE".
		if ((tableType == 1 || tableType == 2) && !fieldName.matches("^A[0-9]{1}_.*")) {
			fieldName = "A0_" + fieldName;
			isAddPrefix = true;
		}

		if (cellName.equals(pattern.getIndexTablePkCol())) {

			this.formInstanceBean.setSheetId(value);

		} else if (cellName.equals("SHEETNAME")) {
			
			this.formInstanceBean.setSheetName(value);
			
		} else if (cellName.equals("PATTERNID")) {
			
			this.formInstanceBean.setPatternId(value);
			
		} else if (cellName.equals("OPENER")) {
			
			this.formInstanceBean.setOpener(value);
			
		} else if (cellName.equals("OPENERID")) {
			
			this.formInstanceBean.setOpenerid(value);
			
		} else if (cellName.equals("CREATEUSER")) {
			
			this.formInstanceBean.setCreateuser(value);
			
		} else if (cellName.equals("CREATEUSERID")) {
			
			this.formInstanceBean.setCreateuserid(value);
			
		} else if (cellName.equals("CREATEDEPT")) {
			
			this.formInstanceBean.setCreatedept(value);
			
		} else if (cellName.equals("CREATEDEPTID")) {
			
			this.formInstanceBean.setCreatedeptid(value);
			
		} else if (cellName.equals("CREATEORG")) {
			
			this.formInstanceBean.setCreateorg(value);
			
		} else if (cellName.equals("CREATEORGID")) {
			
			this.formInstanceBean.setCreateorgid(value);
			
		} else if (cellName.equals("CREATEDATE")) {
			
			this.formInstanceBean.setCreatedate(DateTool.parseCal(value));
			
		} else if (cellName.equals("LASTOPENTIME")) {
			
			this.formInstanceBean.setLastopentime(DateTool.parseCal(value));
			
		} else if (cellName.equals("DATASTATUSID")) {
			

			// A non-numeric status makes parseInt throw NumberFormatException out of initCell; the
			// parsed status also goes into the inherited dataStatus field.
			dataStatus = DataStatus.getInstance(Integer.parseInt(value));
		
			this.formInstanceBean.setDataStatusId(dataStatus);
			
		} else if (cellName.equals("SHOWORDER")) {
			this.formInstanceBean.setShowOrder(Integer.parseInt(value));
		} else if (cellName.equals("CREATEORGID")) {
			this.formInstanceBean.setCreateorgid(value);
		} else if (cellName.equals("CREATEORGID")) {
			this.formInstanceBean.setCreateorgid(value);
		} else if (cellName.equals("FLOWOBJECTID")
				|| cellName.equals("FLOWINSTANCEID")) {
			// Both column names feed the same flowInstanceId field, so getFlowInstanceId reflects
			// whichever one the pattern defines.
			flowInstanceId = value;
			this.formInstanceBean.setFlowobjectid(value);
		} else if (cellName.equals("SHEETSTATUSNAME")) {
			this.formInstanceBean.setSheetstatusname(value);
		} else if (cellName.equals("SHEETSTATUSID")) {
			this.formInstanceBean.setSheetstatusid(value);
		} else if (cellName.equals("FLOWNODENAME")) {
			this.formInstanceBean.setFlownodename(value);
		} else if (cellName.equals("FLOWNODEID")) {
			this.formInstanceBean.setFlownodeid(value);
		} else if (cellName.equals("SHEETNAME")) {
			this.name = value;
			this.formInstanceBean.setSheetName(value);
		}  else if (cellName.equals("HSHEETID")) {
			this.historysheetid = value;
		}  else if (cellName.equals("FLOWID")) {
			this.formInstanceBean.setFlowid(value);
		} else if (isAddPrefix) {
			// 非系统字段去掉前缀
			fieldName = fieldName.substring(3);
		}

		// Columns missing from the cell index stop here, after any bean update above, and are not
		// put into the index map.
		CellIndex cellIndex = (CellIndex) indexs.get(fieldName);
		if (cellIndex == null) {
			return;
		}

		// A column whose cell id is negative, or whose slot has no pattern cell, is kept only in
		// the index map.
		int cellId = cellIndex.cell;
		if (cellId < 0 || pattern.getCells()[cellId] == null) {
			index.put(fieldName, value);
			return;
		}

		index.put(fieldName, value);
		// Index types other than TEXT and VALUE update only the index map.
		if (cellIndex.indexType.equals(CellIndex.TEXT)) {
			cell[cellId].setText((String) index.get(fieldName));

		}else if (cellIndex.indexType.equals(CellIndex.VALUE)) {
			cell[cellId].setValue((String) index.get(fieldName));
		}
	}

	//事件中调用，获取某个元件的显示值
	public String getCellText(int cellId)
	{
	  // Delegates to the template cell at the same id, passing this instance's cell state; an id
	  // without a template cell throws.
	  return pattern.getCells()[cellId].getText(cell[cellId]);
	}
	//事件中调用，获取某个元件的值
	public String getCellValue(int cellId) {
	  return pattern.getCells()[cellId].getValue(cell[cellId]);
	}

	// 读取单据实例
	public void read() {
		// Loads a saved instance. The bean and the index map come from the dao, then the flow id,
		// sheet name and data status are copied from the index into the fields and the bean.
		// FLOWOBJECTID is used in preference to FLOWINSTANCEID when both are present.
		this.formInstanceBean = dao.getFormInstanceBean(id);
		dao.getFormIndex(this);

		if (index.containsKey("FLOWOBJECTID")) {
			this.flowInstanceId = (String) index.get("FLOWOBJECTID");
			this.formInstanceBean.setFlowobjectid(this.flowInstanceId);
		} else if (index.containsKey("FLOWINSTANCEID")) {
			this.flowInstanceId = (String) index.get("FLOWINSTANCEID");
			this.formInstanceBean.setFlowobjectid(this.flowInstanceId);
		}
		if (index.containsKey("SHEETNAME")) {
			this.name = (String) index.get("SHEETNAME");
			this.formInstanceBean.setSheetName(this.name);
		}
		if (index.containsKey("DATASTATUSID") && index.get("DATASTATUSID")!=null) {
			this.dataStatus = DataStatus.getInstance(Integer
					.parseInt(String.valueOf(index.get("DATASTATUSID"))));
			this.formInstanceBean.setDataStatusId(dataStatus);
		}

		dao.getFormText(this);
		ICell[] patternCell = pattern.getCells();

		// Each template cell's bound value and text fields are copied from the index into its
		// cell. An unbound field leaves that part of the cell untouched by this loop.
		for (int i = 0; i < patternCell.length; i++) {
			if (i >= patternCell.length || patternCell[i] == null)
				continue;

			String valueField = patternCell[i].getValueField();
			if (valueField != null && valueField.length() != 0) {
				cell[i].setValue((String) index.get(valueField));
			}

			String textField = patternCell[i].getTextField();
			if (textField != null && textField.length() != 0) {
				cell[i].setText((String) index.get(textField));
			}
		}

		// Parameter values come from the dao list and are stored by list position. Items of type 2
		// get their value re-read through getParaValueFromOtherSheet; all other items are kept as
		// loaded.
		List paraDatas = dao.getFormParameter(this);
		if (paraDatas != null) {
			int nCount = paraDatas.size();
			for (int i = 0; i < nCount; i++) {
				FormParameterData paraDataItem = (FormParameterData) paraDatas
						.get(i);
				if (paraDataItem.getParaType() == 2) {
					paraDataItem
							.setObjValue(dao.getParaValueFromOtherSheet(paraDataItem));
				}
				paraData[i]=  paraDataItem;
			}
		}

		this.modify = DataModify.SAVED;
	}

	// 读取历史单据实例
	public void readHistory() {
		// Mirrors read, but takes the index and text from the dao's history calls and loads no
		// parameter values.
		this.formInstanceBean = dao.getFormInstanceBean(id);
		dao.getHistoryIndex(this, null);

		if (index.containsKey("FLOWOBJECTID")) {
			this.flowInstanceId = (String) index.get("FLOWOBJECTID");
			this.formInstanceBean.setFlowobjectid(this.flowInstanceId);
		} else if (index.containsKey("FLOWINSTANCEID")) {
			this.flowInstanceId = (String) index.get("FLOWINSTANCEID");
			this.formInstanceBean.setFlowobjectid(this.flowInstanceId);
		}
		if (index.containsKey("SHEETNAME")) {
			this.name = (String) index.get("SHEETNAME");
			this.formInstanceBean.setSheetName(this.name);
		}
		if (index.containsKey("DATASTATUSID") && index.get("DATASTATUSID")!=null) {
			this.dataStatus = DataStatus.getInstance(Integer
					.parseInt(String.valueOf(index.get("DATASTATUSID"))));
			this.formInstanceBean.setDataStatusId(dataStatus);
		}

		dao.getHistoryText(this, null);
		ICell[] patternCell = pattern.getCells();

		for (int i = 0; i < patternCell.length; i++) {
			if (i >= patternCell.length || patternCell[i] == null)
				continue;

			String valueField = patternCell[i].getValueField();
			if (valueField != null && valueField.length() != 0) {
				cell[i].setValue((String) index.get(valueField));
			}

			String textField = patternCell[i].getTextField();
			if (textField != null && textField.length() != 0) {
				cell[i].setText((String) index.get(textField));
			}
		}


		this.modify = DataModify.SAVED;
	}

	/**
	 * Takes the opener locks for an editable instance and sets the final cell limits and page
	 * scripts; the only value it returns is true. With a flow, the flow lock is tried first, and
	 * failing it makes the form read-only with an alert. If only the form lock fails, cells are
	 * capped at 1 and the flow lock just taken is released. When recordOpener is false, only the
	 * form lock is checked, and an empty id skips the form lock. A read-only instance simply has
	 * every cell capped at 1.
	 */
	public boolean render() {
		if (!readonly) {
			if (flowInstance != null) {
				if (recordOpener && !flowInstance.updateOpener(true)) {
					String info = "当前流程已被【"
							+ flowInstance.getOpener().getName()
							+ "】打开，流程将以只读方式打开";

					addScript("z_flow_limit", "alert(\"" + StringTool.toJson(info) + "\");");
					this.readonly = true;
					setLimitUpper(1);
				} else if (getId().length() != 0 && !updateOpener(true)) {

					setLimitUpper(1);
					flowInstance.updateOpener(false);
				}
			} else {
				if (getId().length() != 0 && !updateOpener(true)) {
					setLimitUpper(1);
				}
			}
		} else {
			setLimitUpper(1);
		}

		/* 单表单头部脚本 start */
		StringBuffer scriptBuf = new StringBuffer();

		// Builds a constructor call for the browser-side form object, such as window.defaultForm =
		// new
		// ...InstanceForm({align:'...',title:"...",formId:'P1',...,readonly:false,height:...,width:...}).
		// Titles and names are JSON-escaped, and the instance id, instance name and isCreate are
		// added only for InstanceForm.
		scriptBuf
				.append("window.defaultForm = new com.dormetia.pms.platform.form.");
		scriptBuf.append(jsClassName);

		scriptBuf.append("({align:'").append(pattern.getAlign().toString())
				.append("'");
		scriptBuf.append(",title:\"").append(
				StringTool.toJson(getName()))
				.append("\"");

		scriptBuf.append(",formId:'").append(patternId).append("'");

		scriptBuf.append(",formName:\"").append(
				StringTool.toJson(pattern.getName()))
				.append("\"");

		if (jsClassName.equals("InstanceForm")) {
			scriptBuf.append(",formInstanceId:'").append(getId()).append("'");

			scriptBuf.append(",formInstanceName:\"")
					.append(
							StringTool.toJson(getName()))
					.append("\"");

			scriptBuf.append(",isCreate:").append(
					modify.is(DataModify.NEW));
		}

		scriptBuf.append(",flowInstanceId:'").append(getFlowInstanceId())
				.append("'");

		scriptBuf.append(",readonly:").append(isReadonly());
		scriptBuf.append(",height:").append(
				getPattern().height);
		scriptBuf.append(",width:").append(
				getPattern().width);
		scriptBuf.append("});");
		/* 单表单头部脚本 end */

		addScript("form_obj", scriptBuf.toString());
		addScript(
						"form_obj_init",
						"defaultForm.init();window.COMPattachEvent(window,\"onload\",com.dormetia.pms.platform.form.Form.autoSizeWindow);");
		scriptBuf.setLength(0);


		// The parameter script is added only when its text is longer than 10 characters.
		String strScript = FormParameterData.renderScript(this);
		if (strScript.length() > 10) {
			addScript("form_para", strScript);
		}

		if (flowInstance != null) {
			addScript("flow_obj", flowInstance.toWholeJson(nodeInstanceId));
		}

		// Errors thrown by the before-render event are logged as warnings and do not stop
		// rendering.
		FormEvents eventClass = pattern.getBeforeRenderClass();
		if (eventClass != null) {
			try {
				eventClass.onBeforeRender(this);
			} catch (Exception e) {
				log.warn(e);
			}
		}

		return true;
	}

	// 保存单据实例
	public void save() throws Exception {
		
		// Persists this instance within whatever transaction the caller opened. A null bean makes
		// it return without saving and without an error. The opener check applies canOpen's rule,
		// but throws instead of returning false, and it also turns the instance read-only.
		if(this.formInstanceBean == null){
			return;
		}
				
		String openerId = this.formInstanceBean.getOpenerid();
		if (openerId != null && openerId.length() != 0
				&& !User.isCurrent(openerId)) {

			Date lastOpenTime = this.formInstanceBean.getLastopentime().getTime();
			Date now = new Date();
			if (now.getTime() - lastOpenTime.getTime() < MAX_OPENTIME
					&& User.userIsOnline(openerId)) {

				setReadonly();

				throw new Exception("表单已被【" + this.formInstanceBean.getOpener()
						+ "】打开，无法执行保存操作！");
			}
		}
		// A before-save event that returns false aborts with an exception before anything is
		// written.
		Context context = Global.getContext();
		if (context != null) {
			Form form = getPattern();
			// 保存前事件
			FormEvents before = form.getBeforeSaveClass();
			if (before != null && !before.onBeforeSave(this)) {
				// 保存前校验，如果不通过则不予保存
				throw new Exception("表单保存前校验失败！");
			}
		}

		// LASTOPENTIME and the editor columns are stamped into the index only where the pattern
		// maps them, while the bean receives the save time and the saver whenever a current user
		// exists.
		CellIndex cellIndex = (CellIndex) pattern.getCellIndex().get(
				"LASTOPENTIME");
		if (cellIndex != null) {
			this.index.put("LASTOPENTIME", DateTool.getNow());
		}
		
		this.formInstanceBean.setLastsavetime(Calendar.getInstance());

		User currentUser = User.getCurrentUser();
		if (currentUser != null) {
			cellIndex = (CellIndex) pattern.getCellIndex().get("EDITUSER");
			if (cellIndex != null)
				this.index.put("EDITUSER", currentUser.getName());
			
			this.formInstanceBean.setSaver(currentUser.getName());

			cellIndex = (CellIndex) pattern.getCellIndex().get("EDITUSERID");
			if (cellIndex != null)
				this.index.put("EDITUSERID", currentUser.getId());
			
			this.formInstanceBean.setSaverid(currentUser.getId());
			
		}


		FormInstance.dao.saveForm(this, null);
        
		//保存表单实例中包含的列表信息
		EditGridBO[] editGridBOs = this.editGridBOs;
		boolean isSuc = true;
		// Each grid not yet marked saved is written with its own EditGridDao and marked on
		// success, so a later call with the same grid objects skips the ones already written. The
		// exception is thrown only after every grid has been tried.
		for(int i=0;editGridBOs != null && i< editGridBOs.length; i++){
			EditGridBO editGridBO = editGridBOs[i];
			if(editGridBO == null){
				continue;
			}
			if(!editGridBO.isSave()){
				EditGridDao dao = new EditGridDao(
						editGridBO.getDataSourceName(), editGridBO
								.getDataUserName(),
						editGridBO.getTableName(), editGridBO.getPkCol(),
						editGridBO.getIsView(), editGridBO.getRowInfo());
				boolean success = dao.saveRowInfo();
				if(success){
					editGridBO.setSave(true);
				}
				isSuc = isSuc && success;
			}
		}
		if(!isSuc){
			throw new  Exception("列表信息保存失败！");
		}

		// When the form belongs to a flow, every cell is copied into flow variables keyed by
		// arrayToStr of the cell id and the pattern id; setLimitByFlow decodes this same pair with
		// strToArray. formVar holds the value and falls back to the text when the value is empty,
		// while the other two maps keep value and text separately.
		if (flowInstanceId != null && flowInstanceId.length() != 0) {

			FlowInstance flowInst = FlowInstance.load(flowInstanceId);

			Map formVar = new HashMap();
			Map formVarValue = new HashMap();
			Map formVarText = new HashMap();
			for (int i = 0; i < cell.length; i++) {
				if (cell[i] == null) {
					continue;
				}

				String cellValue = cell[i].getValue();
				if (cellValue == null || cellValue.length() == 0) {
					cellValue = cell[i].getText();
				}

				String varId = StringTool.arrayToStr(new String[] {
						String.valueOf(i), patternId });

				formVar.put(varId, cellValue);
				formVarValue.put(varId, cell[i].getValue());
				formVarText.put(varId, cell[i].getText());
			}

			// Only user-defined parameters are passed to the flow, keyed by their parameter id as
			// a string.
			Map formParam = new HashMap();
			FormParameterData[] paraDatas = getParaData();
			for (int i = 0; i < paraDatas.length; i++) {
				FormParameterData dataItem = paraDatas[i];
				if (dataItem == null) {
					continue;
				}
				int type = dataItem.getParaType();
				if (type == SheetConstants.PARAMETER.TYPE_USERDEFINE) {
					String varId = new StringBuilder(String.valueOf(dataItem
							.getParaID())).toString();
					String paramValue = dataItem.getObjValue();
					formParam.put(varId, paramValue);
				}
			}

			flowInst.save(formVar, formVarValue, formVarText, flowFormId,
					formParam);
		}

		// The instance is marked SAVED before the after-save event runs, so the event sees it as
		// saved.
		modify = DataModify.SAVED;

		if (context != null) {
			Form form = getPattern();
			// 保存后事件
			FormEvents after = form.getAfterSaveClass();
			if (after != null) {
				after.onAfterSave(this);
			}
		}
	}

	public void saveBlob() throws Exception {
		dao.saveFormBlob(this);
	}

	/** 只保存indexTable中的数据 **/
	public void saveIndex() throws Exception
	{
		// Unlike save, this runs no opener check, no events and no grid or flow updates.
		dao.saveIndex(this, null);
	}

	// 将单据放置于缓存中
	public void saveToCache() {
		// Registers the instance in the session under "form"+id and in the static map. New forms,
		// the id "-1" and read-only instances are not cached. If the session already caches this
		// id for a different pattern, that copy wins and this instance turns read-only. The
		// exception is when the cached copy is itself read-only: then this one replaces it and
		// stays editable. For the same id and pattern, the earlier entry is simply overwritten.
		if (Global.getContext() == null) {
			log.info("无法保存表单实例到缓存，找不到上下文");
			return;
		}

		if ((!StringTool.isEmpty(id)) && (!id.equals("-1") && !isReadonly())) {
			FormInstance cache = loadFromCache(id);
			// 当前会话中该实例已由其他表单模板打开时，本表单置于只读
			if (cache != null
					&& (patternId == null || !patternId.equals(cache
							.getPatternId()))) {

				if (patternId != null &&
						!patternId.equals(cache.getPatternId()) &&
						cache.isReadonly()) {
					log.info("表单实例被其他表单模板只读打开，可以编辑");
					String key = CELLPREFIX + this.getId();
					formCache.put(this.getId(), this.getPatternId());
					Global.getContext().setSession(key, this);
					return;
				}
				String info = "当前表单实例以被其他表单打开，当前表单将以只读方式打开：表单编码为"
						+ cache.getPatternId();

				log.info(info);
				setReadonly();
				return;
			}
			String key = CELLPREFIX + this.getId();
			formCache.put(this.getId(), this.getPatternId());
			Global.getContext().setSession(key, this);
		}
	}

	/**
	 * The ids are used without checks, so an id without a cell object throws; setCellEnabled and
	 * setCellVisible follow the same rule.
	 */
	public void setCellBlank(int[] cellId) {
		for (int i = 0; i < cellId.length; i++) {
			cell[cellId[i]].setBlank(true);
		}
	}

	public void setCellEnabled(int[] cellId) {
		for (int i = 0; i < cellId.length; i++) {
			cell[cellId[i]].setEnabled(true);
		}
	}
	
	/**
	 * 根据限定字段权限，将不在可编辑字段中的元件的权限设置为只读。
	 */
	public void setCellReadOnlyByFields(){
		if(readonly)
		{
			return;
		}
		
		if (pattern.limitIdArray ==null
				|| pattern.limitIdArray.length ==0) {
			return ;
		}

		ICell[] patternCell = pattern.getCells();
		List tempList = Limit.getLimitData(pattern.limitIdArray, null);
		List fieldLimitInfo = null;
		List sheetIdsInLimit=new ArrayList();//存放当前单据可使用的所有sheetId
		List fieldNotReadOnlyList = new ArrayList();//存放限定字段权限的字段ID
		
		// A null limit result makes a saved or modified instance read-only, while a new instance
		// stays editable.
		if(tempList==null)
		{//无权限的情况下，根据单据状态决定是否只读
			if(this.getModify()!=null &&(this.getModify().is(DataModify.SAVED)||this.getModify().is(DataModify.MODIFY)))
		   {//已保存或编辑状态下置为只读
			   setReadonly();
		   }
			return;
		}
		// Results are sorted by kind: TreeMap entries supply sheet ids the user may use, the
		// string "1" is skipped, and anything else is treated as a field-limit string.
		for (int i = 0; i < tempList.size(); i++) {
			if ( tempList.get(i) instanceof TreeMap ) {//单据限定
				String sheetId=(String)((TreeMap)tempList.get(i)).get("SHEETID");
				
				sheetIdsInLimit.add(sheetId);
			}else if(tempList.get(i) instanceof String && "1".equals(tempList.get(i))){
				;
			}else{//字段限定
				if(fieldLimitInfo==null){
					fieldLimitInfo = new ArrayList();
				}
				fieldLimitInfo.add(tempList.get(i));
			}
		}
		//已保存或编辑状态下，当前单据在单据权限之外时置为只读
		if(this.getModify()!=null &&(this.getModify().is(DataModify.SAVED)||this.getModify().is(DataModify.MODIFY))
				&& sheetIdsInLimit.size()>0 && !sheetIdsInLimit.contains(id))
		{
			// A saved or modified instance whose id is missing from a non-empty sheet list is
			// locked; an empty sheet list restricts no sheet.
			setReadonly();
			return;
		}
		if(fieldLimitInfo==null)
		{//无字段权限
			return ;
		}
		//根据字段权限设置。
		for(int i=0;i<fieldLimitInfo.size();i++)
		{
			// Each field-limit string decodes to an array whose first element is a String array.
			// Its entries from position 1 on are the editable field names; position 0 is skipped.
			Object[] tempArr=StringTool.strToArray((String)fieldLimitInfo.get(i));
			if(tempArr!=null && tempArr.length>0)
			{
				String[] fieldArr=(String[]) tempArr[0];
			    if(fieldArr!=null && fieldArr.length>0)
			    {
			    	for(int j=1;j<fieldArr.length;j++)
				    {
				    	fieldNotReadOnlyList.add(fieldArr[j]);
				    }
				   
			    }
			}
		}
		
		
		// A cell is locked at limit 1 when none of its bound fields is in the editable list. With
		// both fields bound, one listed field keeps the cell editable. Cells bound to no field are
		// left alone.
		if (patternCell != null) {
			for (int i = 0; i < cell.length; i++) {
				if (patternCell[i] != null) {
					String valueField = patternCell[i].getValueField();
					String textField=patternCell[i].getTextField();
					if(valueField != null && textField==null && !fieldNotReadOnlyList.contains(valueField))
					{
						cell[i].setLimit(1);
					}else if(valueField == null && textField!=null && !fieldNotReadOnlyList.contains(textField))
					{
						cell[i].setLimit(1);
					}else if(valueField != null && textField!=null && (!fieldNotReadOnlyList.contains(valueField)&&!fieldNotReadOnlyList.contains(textField)))
					{
						cell[i].setLimit(1);
					}
				}
			}
		}
	}
	
	/**
	 * 按钮控件根据自身的限定信息设置权限
	 */
	public void setButtonCellReadOnly(){
		// Only cells whose type name is "Button" or "cell147" and that carry limit info are
		// checked; when Limit.getLimitPolicy denies them, their limit is set to 0.
		ICell[] patternCell = pattern.getCells();
		
		if (patternCell != null)
		{
			for (int i = 0; i < cell.length; i++) 
			{
				if (patternCell[i] != null && (SheetConstants.CELL.getType(patternCell[i].getCellType()).equals("Button")||
						SheetConstants.CELL.getType(patternCell[i].getCellType()).equals("cell147"))) 
				{
					String[] limit = patternCell[i].getLimitInfoArray();

					if (limit !=null && limit.length !=0) 
					{
						boolean  readOnly  = !Limit.getLimitPolicy(limit,null);
						if(readOnly)
						{
							cell[i].setLimit(0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets every existing cell to its template limit, undoing earlier caps.
	 */
	public void setCellLimit() 
	{
		ICell[] patternCell = pattern.getCells();
		if (patternCell != null) 
		{
			for (int i = 0; i < cell.length; i++)
			{				
				if (patternCell[i] != null) 
				{				
					cell[i].setLimit(patternCell[i].getLimit());					
				}
			}
		}		
	}
	
	/**
	 * 根据元件限定信息获取可编辑元件信息。
	 * @return
	 * @throws Exception
	 */
	public TreeMap getCellLimitByLimitGroup() throws Exception{
		// Returns null when the pattern names no limit groups. Otherwise the map comes from a
		// service class invoked by name through reflection, given the pattern id and the group
		// ids.
		if(!StringTool.isEmpty(pattern.usedLimitGroupIds))
		{
		  return (TreeMap)BeanTool.invokeMethod("com.dormetia.hussar.core.form72.service.FormLimitServices", "getCellLimitByLimitGroupFor71",new String[]{patternId,pattern.usedLimitGroupIds});
		}
		return null;         
	}
	 /**
	  * 根据元件权限信息限定元件！
	  * @param limit
	  */
	 public void setLimitByLimitGroup( Map limit){
		 // Group limits use the same key format as flow limits, so setLimitByFlow applies them.
		 setLimitByFlow(limit);
	 }
	/**
	 * Keys must be Integer cell ids and values Integer limits, otherwise the casts throw
	 * ClassCastException. Ids without a cell object are skipped, and ids outside the array throw.
	 */
	public void setCellLimit(TreeMap limit){
		if(limit==null || limit.isEmpty()){
			return ;
		}
		Iterator it = limit.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			int cellId = (Integer)entry.getKey();
			int cellLimit = (Integer)entry.getValue();
			if(cell[cellId] != null ) 
			{				
				cell[cellId].setLimit(cellLimit);
			}
		}
	}
	
	/**
	 * Keys are strings that strToArray decodes into {cellId, patternId}, the format save() builds
	 * for flow variables; entries for other patterns are ignored. Values are limits given as
	 * strings. For example, a key for cell 5 of this pattern with the value "1" sets cell 5 to
	 * limit 1 and records the key on the cell through addKey.
	 */
	public void setLimitByFlow(Map limit){
		if(limit==null || limit.isEmpty()){
			return ;
		}
		Iterator it = limit.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			String[] ids = (String[])StringTool.strToArray((String)entry.getKey());
			
			if(patternId.equals(ids[1]))
			{
				int cellId = Integer.parseInt(ids[0]);
				int cellLimit = Integer.parseInt((String)entry.getValue());
				if(cell[cellId] != null ) 
				{				
					cell[cellId].setLimit(cellLimit);
					cell[cellId].addKey(ids,entry.getValue());
				}
			}
		}
	}
	
	/**
	 * -1 restores the template limits. Any other value is set on every existing cell, raising or
	 * lowering it, unlike setLimitUpper, which only lowers.
	 */
	public void setCellLimit(int limit) {
		ICell[] patternCell = pattern.getCells();
		if (patternCell != null) 
		{
			if(limit == -1)
			{
				for (int i = 0; i < cell.length; i++) 
				{				
					if (patternCell[i] != null) 
					{				
						cell[i].setLimit(patternCell[i].getLimit());					
					}
				}
			}else
			{
				for (int i = 0; i < cell.length; i++) 
				{				
					if (patternCell[i] != null) 
					{				
						cell[i].setLimit(limit);					
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same rule to the listed ids only; the ids are not checked.
	 */
	public void setCellLimit(int limit, int[] cellId) 
	{
		ICell[] patternCell = pattern.getCells();
		for (int i = 0; i < cellId.length; i++) 
		{
			if(limit==-1)
			{
				cell[cellId[i]].setLimit(patternCell[cellId[i]].getLimit());
			}
			else
			{
				cell[cellId[i]].setLimit(limit);
			}
		}
	}
	
	public void setCellVisible(int[] cellId) {
		for (int i = 0; i < cellId.length; i++) {
			cell[cellId[i]].setVisible(true);
		}
	}

	/**
	 * Caps limits without raising any: each cell keeps the smaller of its current limit and the
	 * cap. With cap 1, a cell at 3 drops to 1 and a cell at 0 stays at 0. A cap of -1 uses each
	 * template cell's own limit as the cap.
	 */
	public void setLimitUpper(int limit) {
		ICell[] patternCell = pattern.getCells();
		if (patternCell != null) {

			if(limit == -1)
			{
				for (int i = 0; i < cell.length; i++) 
				{				
					if (patternCell[i] != null) 
					{				
						int oldLimit = cell[i].getLimit();
						int newLimit = patternCell[i].getLimit();
						if(newLimit < oldLimit)
						{
							cell[i].setLimit(newLimit);
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < cell.length; i++) 
				{				
					if (patternCell[i] != null) 
					{				
						int oldLimit = cell[i].getLimit();
						if(limit < oldLimit)
						{
							cell[i].setLimit(limit);
						}
					}
				}
			}
		}
	}

	/**
	 * Adopts the given map object itself as the index and copies every known system column in it
	 * into the bean, creating the bean if needed. A null map is ignored. A null SHOWORDER becomes
	 * 0, while a non-numeric one throws NumberFormatException.
	 */
	public void setIndex(TreeMap index) {
		if(index == null){
			return;
		}
		if(this.formInstanceBean == null){
			this.formInstanceBean = new FormInstanceBean();
		}

		if (pattern != null) {
			String pk = pattern.getIndexTablePkCol();
			if (index.containsKey(pk)) {
				this.formInstanceBean.setSheetId((String) index.get(pk));
			}
		}
		
		if(index.containsKey("CREATEDATE")){
			this.formInstanceBean.setCreatedate(DateTool.parseCal((String) index.get("CREATEDATE")));
		}
		if(index.containsKey("CREATEDEPT")){
			this.formInstanceBean.setCreatedept((String) index.get("CREATEDEPT"));
		}
		
		if(index.containsKey("CREATEDEPTID")){
			this.formInstanceBean.setCreatedeptid((String) index.get("CREATEDEPTID"));
		}
		
		if(index.containsKey("CREATEORG")){
			this.formInstanceBean.setCreateorg((String) index.get("CREATEORG"));
		}
		
		if(index.containsKey("CREATEORGID")){
			this.formInstanceBean.setCreateorgid((String) index.get("CREATEORGID"));
		}
		
		if(index.containsKey("CREATEUSER")){
			this.formInstanceBean.setCreateuser((String) index.get("CREATEUSER"));
		}
		
		if(index.containsKey("CREATEUSERID")){
			this.formInstanceBean.setCreateuserid((String) index.get("CREATEUSERID"));
		}
		
		if(index.containsKey("FLOWID")){
			this.formInstanceBean.setFlowid((String) index.get("FLOWID"));
		}
		
		if(index.containsKey("FLOWOBJECTID")){
			this.formInstanceBean.setFlowobjectid((String) index.get("FLOWOBJECTID"));
		}
		
		if(index.containsKey("FLOWNODEID")){
			this.formInstanceBean.setFlownodeid((String) index.get("FLOWNODEID"));
		}
		
		if(index.containsKey("FLOWNODENAME")){
			this.formInstanceBean.setFlownodename((String) index.get("FLOWNODENAME"));
		}
		
		if(index.containsKey("SHEETSTATUSID")){
			this.formInstanceBean.setSheetstatusid((String) index.get("SHEETSTATUSID"));
		}
		
		if(index.containsKey("SHEETSTATUSNAME")){
			this.formInstanceBean.setSheetstatusname((String) index.get("SHEETSTATUSNAME"));
		}
		
		if(index.containsKey("LASTOPENTIME")){
			this.formInstanceBean.setLastopentime(DateTool.parseCal((String) index.get("LASTOPENTIME")));
		}
		if(index.containsKey("LASTSAVETIME")){
			this.formInstanceBean.setLastsavetime(DateTool.parseCal((String) index.get("LASTSAVETIME")));
		}
		
		if(index.containsKey("OPENER")){
			this.formInstanceBean.setOpener((String) index.get("OPENER"));
		}
		
		if(index.containsKey("OPENERID")){
			this.formInstanceBean.setOpenerid((String) index.get("OPENERID"));
		}
		
		if(index.containsKey("EDITUSER")){
			this.formInstanceBean.setSaver((String) index.get("EDITUSER"));
		}
		
		if(index.containsKey("EDITUSERID")){
			this.formInstanceBean.setSaverid((String) index.get("EDITUSERID"));
		}
		
		if(index.containsKey("SHEETNAME")){
			this.formInstanceBean.setSheetName((String) index.get("SHEETNAME"));
		}
		
		if(index.containsKey("PATTERNID")){
			this.formInstanceBean.setPatternId((String) index.get("PATTERNID"));
		}
		if(index.containsKey("SHOWORDER")){
			String temp = (String) index.get("SHOWORDER");
			if(temp == null){
				this.formInstanceBean.setShowOrder(0);
			}else{
			    this.formInstanceBean.setShowOrder(Integer.parseInt((String) index.get("SHOWORDER")));
			}
		}
		
		
		this.index = index;
	}

	public void setOpener(User opener) {
		this.opener = opener;
	}

	// 设置UI元素的内容
	public void setText(int cellId, String text, String value) throws Exception
	{
		// Routes one submitted cell into the instance. A bound text field goes through initCell
		// and into historyindex; a SHEETORDER field that arrives blank or as whitespace first gets
		// the next order from getSheetOrder. The value field is handled the same way. When a field
		// is unbound, text and value are written straight into the cell, so a cell with neither
		// field bound receives them twice with the same result.
		ICell[] cells = pattern.getCells();
		if (cells[cellId] == null) {
			throw new Exception("元件不存在：" + cellId);
		}


		String field = cells[cellId].getTextField();
		if (field != null && field.length() != 0) {
			String newValue;
			if (field.equals("SHEETORDER") &&
					(text == null || text.trim().length() == 0)) {
				String formPatternId = patternId;
				newValue = getSheetOrder(formPatternId);
			} else {
				newValue = text;
			}            
			initCell(field, newValue);
			this.historyindex.put(field, newValue);
		}else{
			cell[cellId].setText(text);
			cell[cellId].setValue(value);
		}

		field = pattern.getCells()[cellId].getValueField();
		if (field != null && field.length() != 0) {
			initCell(field, value);
			this.historyindex.put(field, value);
		}else{
			cell[cellId].setText(text);
			cell[cellId].setValue(value);
		}
	}

	protected int withDrawLimit = 0;

	/**
	 * 更新表单当前打开者
	 *
	 * @return true 可以打开单据，false 不可以打开
	 */
	public boolean updateOpener(boolean isOpen) {
		// Takes the stored opener lock when isOpen is true and releases it when false. With
		// recording off, it succeeds without touching storage. A NEW instance has no stored row
		// yet, so only the in-memory opener is set. Opening succeeds only when canOpen allows it.
		// Releasing writes only when this instance's opener id equals the stored opener id;
		// otherwise false is returned.
		if(!this.isRecordOpener()){
			return true;
		}
		
		if (getModify().is(DataModify.NEW)) {
			this.opener = User.getCurrentUser();
			return true;
		}
		withDrawLimit = 0;

		if (isOpen) {
			if (canOpen()) {
				dao.updateOpener(this, isOpen);
				this.opener = User.getCurrentUser();
				return true;
			}
		} else {
			String openerId = this.formInstanceBean.getOpenerid();
			if (this.opener != null && this.opener.getId().equals(openerId)) {
				dao.updateOpener(this, isOpen);
				this.opener = User.getCurrentUser();
				return true;
			}
		}

		return false;
	}

	// 服务端内部关闭单据
	public static void close(String patternId, String formId) throws Exception {
		// Closes an instance from server code. The instance is loaded from the session or the
		// database, and unless it is read-only its lock is released and both cache entries are
		// removed. The attached flow instance is closed and uncached even when the form is
		// read-only.
		FormInstance formData = load(formId, patternId);
		if (formData != null && !formData.isReadonly()) {
			log.debug("关闭表单:" + formId);
			formData.updateOpener(false);
			formData.clearCache();
		}

		if (formData != null && formData.flowInstanceId != null && formData.flowInstanceId.length() > 0)
		{

			FlowInstance flowIns = FlowInstance.load(formData.flowInstanceId);
			if (flowIns != null) {
				flowIns.close();
				flowIns.clearCache();
			}
		}
	}

	/**
	 * Writes the id under both flow column names through initCell, so the bean is updated together
	 * with whichever column the pattern maps.
	 */
	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
		initCell("FLOWOBJECTID", flowInstanceId);
		initCell("FLOWINSTANCEID", flowInstanceId);
	}

	public void setFlowNodeInstanceId(int flowNodeInstanceId) {
		this.nodeInstanceId = flowNodeInstanceId;
	}

	public void setFlowStatus(String flowStatusId, String flowStatusName) {
		initCell("SHEETSTATUSNAME", flowStatusName);
		initCell("SHEETSTATUSID", flowStatusId);
	}

	public void setFlowId(String flowId) {
		initCell("FLOWID", flowId);
	}

	/**
	 * Requires an existing bean, because the flow id is written to it directly before the initCell
	 * calls.
	 */
	public void setFlowInstance(FlowInstance flowInstance, int nodeInstanceId,
			int flowFormId) {
		this.flowInstance = flowInstance;
		this.formInstanceBean.setFlowid(flowInstance.getFlowId());
		this.setFlowInstanceId(flowInstance.getId());
		this.setFlowNodeInstanceId(nodeInstanceId);
		this.flowFormId = flowFormId;
		this.setFlowId(flowInstance.getFlowId());
	}

	public boolean isReadonly() {
		return readonly;
	}

	/**
	 * Also turns off opener recording, so a read-only view neither takes nor releases a lock.
	 */
	public void setReadonly() {
		this.readonly = true;
		this.setRecordOpener(false);
	}

	/**
	 * Replaces each "[para<id>]" token with the parameter's current value; "[para12]" becomes the
	 * value of parameter 12, or "" when it has none. A null form returns the text unchanged.
	 */
	public static String replaceParaValue(String text, FormInstance form) {
		if (form == null) {
			return text;
		}

		FormParameterData[] paraData = form.getParaData();

		int nCount = paraData.length;
		String newText = text;
		for (int i = 0; i < nCount; i++) {
			FormParameterData dataItem = paraData[i];
			if (dataItem == null)
				continue;

			String strOld = "";// [para123]
			String value = paraData[i].getObjValue();
			if (value == null)
				value = "";

			int paraID = paraData[i].getParaID();
			strOld = new StringBuilder("[para").append(String.valueOf(paraID))
					.append("]").toString();

			newText = StringTool.replace(newText, strOld, value);
		}

		return newText;
	}

	/**
	 * The parameter value names another template and one of its parameters, written as
	 * "pattern.paraId" or "pattern,paraId". A value that does not split into exactly two parts is
	 * left unresolved. The source row id comes from the request parameter h_ps, and without it
	 * nothing is set. The source table is that template's table name plus "_P", and a non-numeric
	 * paraId throws NumberFormatException.
	 */
	private void setParaDataValue_otherSheet(FormParameterData dataItem) {
		String strParaValue = dataItem.getParaValue().replace('.', ',');
		String[] arrTemp = strParaValue.split(",");
		if (arrTemp.length != 2)
			return;

		PatternBean patternData = pattern.getPatternData(arrTemp[0]);
		if (patternData == null)
			return;

		String srcTable = patternData.table + "_P";
		String srcSheetID = Global.getContext().getParameter("h_ps");
		if (srcSheetID == null)
			return;

		dataItem.setObjSrcTableName(srcTable);
		dataItem.setObjSrcSheetDataSourceName(patternData.dataSourceName);
		dataItem.setObjSrcSheetDataUserName(patternData.dataUserName);
		dataItem.setObjSrcParaID(Integer.parseInt(arrTemp[1]));
		dataItem.setObjSrcSheetID(srcSheetID);

		dataItem.setObjValue(dao.getParaValueFromOtherSheet(dataItem));
	}

	// 根据指定的流程和已有的表单实例，生成新的流程
	public static void autoCreate(String flowId, String formInstanceId,
			String formPatternId) throws Exception
	{
		// Starts a flow for an already saved form. The flow's last node instance is executed and
		// the form is loaded. Its opener columns are blanked so the saved row carries no lock, and
		// it is linked to the flow under the start node's default form before being saved. Both
		// instances are removed from the caches afterwards.
		FlowInstance flowInstance = null;
		FlowNodeInstance nodeInstance = null;

		flowInstance = Flow.createInstance(flowId);

		nodeInstance = flowInstance.getLastNodeInstance();
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		flowInstance.exec(nodeInstanceId);

		FormInstance formData = FormInstance.fromDb(formInstanceId,
				formPatternId);
		formData.initCell("OPENER", "");
		formData.initCell("OPENERID", "");

		int flowFormId = flowInstance.getTemplet().getStartNode().getDefaultForm();
		formData.setFlowInstance(flowInstance, nodeInstanceId, flowFormId);

		flowInstance.addFormInstance(flowFormId, formInstanceId, nodeInstanceId);

		// 保存数据
		formData.save();

		flowInstance.clearCache();
		formData.clearCache();
	}

	// 自动创建流程，并为其节点创建新的表单实例
	public static void autoCreate(String flowId) throws Exception {

		// Follows the same sequence, but the form is created new from the template of the current
		// node's default form, and it stays in the session cache afterwards.
		FlowInstance flowInstance = null;
		FlowNodeInstance nodeInstance = null;

		flowInstance = Flow.createInstance(flowId);
		Flow flow = flowInstance.getTemplet();

		nodeInstance = flowInstance.getLastNodeInstance();
		int nodeInstanceId = nodeInstance.getNodeInstanceId();
		int flowNodeId = nodeInstance.getFlowNodeId();
		FlowNode flowNode = flow.getNodeById(flowNodeId);
		flowInstance.exec(nodeInstanceId);

		int flowFormId = flowNode.getDefaultForm();

		String formPatternId = flow.getForm(flowFormId).getFormPatternId();
		FormInstance formData = FormInstance.create(formPatternId);
		formData.initCell("OPENER", "");
		formData.initCell("OPENERID", "");

		formData.setFlowInstance(flowInstance, nodeInstanceId, flowFormId);
		flowInstance.addFormInstance(flowFormId, formData.getId(), nodeInstanceId);

		// 保存数据
		formData.save();
	}

	public boolean isRecordOpener() {
		return recordOpener;
	}

	/**
	 * 设置是否记录打开人信息
	 * @param recordOpener
	 */
	public void setRecordOpener(boolean recordOpener) {
		this.recordOpener = recordOpener;
	}

	public FormInstanceBean getFormInstanceBean() {
		return formInstanceBean;
	}

	/**  系统启动时执行，清除所有单据的打开信息  **/
	public static void updateAllOpener(){
		// Runs from the static initializer when the config key clearopeneronstart is "1". The dao
		// clears opener data across every form table it reports, plus one fixed descriptor holding
		// a table name, a data source name and a prefix string. Exceptions from the dao calls are
		// caught and not rethrown.
		if("1".equals(Global.getConfig("clearopeneronstart"))){
			try {
				ArrayList tableInfo = dao.getTableOfForm();

				String[]  sysTable = new String[3];
				sysTable[0] = "JXD7_PM_INDEX";
				sysTable[1] = "defaultds";
				sysTable[2] = "[S].";
				tableInfo.add(sysTable);

				dao.updateOpener(tableInfo);
			} catch (Exception exp) {
				exp.fillInStackTrace();
			}
		}

	}

	/**
	 * Works like save(client), but writes a history record from the merged cells instead of the
	 * main row. Without a cached copy nothing is saved and false is returned.
	 */
	public static boolean saveHistory(FormInstance client) throws Exception {
		boolean isSuc = false;

		FormInstance formData = loadFromCache(client.getId());

		if (formData != null) {
			DbSession session = DbOper.openDb("defaultds");
			try {
				formData.getClientData(client.getCell());
				formData.saveHistory();
				isSuc = true;

				DbOper.commitDb(session);

				PlatformLogger.log(formData.getPatternId(),
						formData.getId(), "表单实例", 2);
			} catch (Exception exp) {
				DbOper.rollbackDb(session);
				throw exp;
			} finally {
				DbOper.closeDb(session);
			}

			try {
				formData.saveBlob();
			} catch (Exception exp) {
				exp.printStackTrace();
				throw exp;
			}
		}
		return isSuc;
	}

	/**保存历史表单并释放*
	 *
	 * @param client
	 * @return
	 * @throws Exception
	 */
	public static boolean saveHistoryAndRelease(FormInstance client) throws Exception {
		// Saves a history record, releases the history entry named by historysheetid, then saves
		// the main row within the same session. When no index row exists yet for this id, modify
		// is set to NEW, so save() handles the instance as new.
		boolean isSuc = false;

		FormInstance formData = loadFromCache(client.getId());

		if (formData != null) {
			DbSession session = DbOper.openDb("defaultds");
			try {
				formData.getClientData(client.getCell());
				formData.saveHistory();
				dao.releaseHistory(formData.getPattern(), formData.getHistorysheetid());
				if(!dao.isexistIndexForm(formData.getPattern(), formData.getId()))
				{
					formData.modify = DataModify.NEW;
				}

				formData.save();
				isSuc = true;

				DbOper.commitDb(session);

				PlatformLogger.log(formData.getPatternId(),
						formData.getId(), "表单实例", 2);
			} catch (Exception exp) {
				DbOper.rollbackDb(session);
				throw exp;
			} finally {
				DbOper.closeDb(session);
			}

			try {
				formData.saveBlob();
			} catch (Exception exp) {
				exp.printStackTrace();
				throw exp;
			}
		}
		return isSuc;
	}
	/**
	 * Fills the history system columns only where the pattern's history index maps them: edit time
	 * and editor, NORMAL status, ISRELEASE "0", HSHEETID pointing at this instance, and the
	 * pattern id. The history row id is generated once with Guid.create and kept in
	 * historysheetid. Later calls on the same instance reuse it unless it is changed through
	 * setHistorysheetid or initCell("HSHEETID").
	 */
	public void saveHistory() throws Exception {
		CellIndex cellIndex = (CellIndex) pattern.getHistoryIndex().get("EDITTIME");
		if (cellIndex != null) {
			this.historyindex.put("EDITTIME", DateTool.getNow());
		}

		User currentUser = User.getCurrentUser();
		if (currentUser != null) {
			cellIndex = (CellIndex) pattern.getHistoryIndex().get("EDITUSER");
			if (cellIndex != null)
				this.historyindex.put("EDITUSER", currentUser.getName());

			cellIndex = (CellIndex) pattern.getHistoryIndex().get("EDITUSERID");
			if (cellIndex != null)
				this.historyindex.put("EDITUSERID", currentUser.getId());
		}

		cellIndex = (CellIndex) pattern.getHistoryIndex().get("DATASTATUSID");
		if (cellIndex != null)
			this.historyindex.put("DATASTATUSID", String.valueOf(DataStatus.NORMAL));

		cellIndex = (CellIndex) pattern.getHistoryIndex().get("ISRELEASE");
		if (cellIndex != null)
			this.historyindex.put("ISRELEASE", "0");
		cellIndex = (CellIndex) pattern.getHistoryIndex().get("HSHEETID");
		if (cellIndex != null)
			this.historyindex.put("HSHEETID", this.id);

		cellIndex = (CellIndex) pattern.getHistoryIndex().get("PATTERNID");
		if (cellIndex != null)
			this.historyindex.put("PATTERNID", this.patternId);

		if(StringTool.isEmpty(historysheetid)){
			historysheetid = Guid.create();
		}

		cellIndex = (CellIndex) pattern.getHistoryIndex().get("SHEETID");
		if (cellIndex != null)
			this.historyindex.put("SHEETID", historysheetid);


		dao.saveHistory(this, null);
		modify = DataModify.SAVED;
	}


	public static List getCompareInfo(String sheetid1,String sheetid2,String tablename)
	{
		return dao.getCompareInfo(sheetid1, sheetid2, tablename);
	}
	/**
	 * The array is wrapped by Arrays.asList, a fixed-size view backed by the array, before the dao
	 * call; a null array throws.
	 */
	public static List getHistoryInfo(String sheetid1,String sheetid2,HashMap[] dlist,String tablename)
	{
		List<HashMap> wdList = Arrays.asList(dlist);
		return dao.getHistoryInfo(sheetid1, sheetid2, wdList, tablename);
	}
	public static List getHistoryInfoByCellId(String sheetid1,String sheetid2,String cellid,String tablename)
	{
		return dao.getHistoryInfoByCellId(sheetid1, sheetid2, cellid, tablename);
	}
	public static List getHistoryInfoByFieldId(String sheetid1,String sheetid2,String fieldid,String tablename)
	{
		return dao.getHistoryInfoByFieldId(sheetid1, sheetid2, fieldid, tablename);
	}
	public static String getHistorySheetid(String patternId,String hsheetid) throws Exception
	{
		Form pattern = null;
		try {
			pattern = Form.getPattern(patternId);
		} catch (Exception exp) {
			throw exp;
		}
		return dao.getHistorySheetid(pattern, hsheetid);
	}

	public static String getHistoryEditer(String patternId,String hsheetid) throws Exception
	{
		Form pattern = null;
		try {
			pattern = Form.getPattern(patternId);
		} catch (Exception exp) {
			throw exp;
		}
		return dao.getHistoryEditer(pattern, hsheetid);
	}
	public static String getTableNameById(String patternid)
	{
		return dao.getTableNameById(patternid);
	}
	
	public void addScriptExtend(String scriptName, String scriptBody) {
		if (scriptExtend == null) {
			scriptExtend = new TreeMap();
		}

		scriptExtend.put(scriptName, scriptBody);
	}
	/**
	 * Emits one script tag per non-null entry, in key order and with charset GBK. The stored value
	 * is placed directly after src=, so any quoting must be part of the value.
	 */
	protected StringBuffer getScriptExtend() {
		StringBuffer buffer = new StringBuffer(128);
		if (scriptExtend == null) {
			return buffer;
		}

		for (Iterator it = scriptExtend.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String value = (String) entry.getValue();
			if (value == null)
				continue;

			buffer.append("<script charset=\"GBK\" type=\"text/javascript\" src="+value+"></script>\n");
		}
		return buffer;
	}
	
	public boolean isWordJsInclude() {
		return isWordJsInclude;
	}
	public void setWordJsInclude(boolean isWordJsInclude) {
		this.isWordJsInclude = isWordJsInclude;
	}
}
