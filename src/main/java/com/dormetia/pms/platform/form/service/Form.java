/*
 * Loads a form template from the database, assembles it into renderable parts, and writes it out
 * as HTML and script. getPattern caches one Form per template id, and read fills it in a fixed
 * order: properties and derived table names, scripts, linked CSS, areas, cells, events,
 * conditions, then parameters. Rendering runs renderStartTag, renderAfterBody, renderEndTag and
 * renderAfterEnd against a FormInstance, whose writer and script buffer every step shares. The
 * static dao, the shared CSS map, FOrmType and licenseLevel are common to all Form objects. The
 * class also deletes instances, clears caches after a template changes and resolves the FormEvents
 * hook class.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.development.form.FormEvents;
import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.cacheMonitor.model.CacheDetailBean;
import com.dormetia.pms.platform.cacheMonitor.service.CacheMonitor;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ConditionBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.model.PatternBean;
import com.dormetia.pms.platform.form.service.cell.Cell;
import com.dormetia.pms.platform.form.service.cell.Dom;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.CellBeanComparator;
import com.dormetia.pms.platform.tool.ClassTool;
import com.dormetia.pms.platform.tool.FileOperate;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.PublicTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;
import com.dormetia.pms.platform.workflow.service.FlowInstance;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * 表单模板服务对象
 */
public class Form extends BaseClass {
	private static final long serialVersionUID = 1L;
	public final static int      LISTFORM    = 6; // 列表表单
	/**
	 * Upper bound for licenseLevel: readCell stops loading cells once licenseLevel exceeds it, and
	 * setData resets licenseLevel to it after a successful verifyCode.
	 */
	public final static int      CellType    = 512;
	public final static String   CSS_PATH    = "/pms/platform/image/form.css";
	/**
	 * Each of these suffixes is appended to the main table name in setData to give a companion
	 * table; for "T_A" these are "T_A_TEXT", "T_A_H", "T_A_HTXT" and "T_A_P".
	 */
	public final static String   _TEXTFIX    = "_TEXT";
	public final static String   _HISTORYFIX = "_H";
	public final static String   _HISTORYTEXTFIX = "_HTXT";
	public final static String   _PARAMETERFIX = "_P";

	/**
	 * Shared by every form: read stops when it is "1", and addEvent records form events only when
	 * it is "0".
	 */
	public static String          FOrmType   = "0";
	public static String          RunType    = "0";

	/**
	 * Singleton taken from BeanFactory in the static block; every template read and database check
	 * in this class goes through it.
	 */
	protected static PatternDao dao;
	
	private static Logger        log        = Logger.getLogger(Form.class);
	/**
	 * CSS map shared by all forms, loaded lazily by getCss and dropped by upDateCss.
	 */
	private static TreeMap        formCss;										  // css列表
	/**
	 * Each read adds licenseStep to this value; once it drops below zero, setData runs the
	 * verifyCode check. Example with step -1: 6, 5, …, 0, then -1 on the seventh read triggers the
	 * check.
	 */
	public static int licenseLevel = 6;
	/**
	 * Stays -1 unless Global.version is "0", in which case the static block sets it to Version.
	 */
	public static int licenseStep = -1;
	public static int Version = 1;
	public final static int      CellTypeLimit = 512;

	/**
	 * Set only through setNewPattern; nothing in this class reads it.
	 */
	public boolean newPattern = false;				 //新版表单标志
	public boolean oldPattern = false;				 //旧版表单标志
	/**
	 * Form-level events indexed by event id, Cell.MAXEVENT slots; addEvent fills them for actions
	 * whose cell id is negative.
	 */
	protected CellEvent[] events;

	static {
		// Either branch leaves FOrmType at "0" when the class loads, because RunType is
		// initialised to "0" before this block runs.
		if(Global.version != null && Global.version.equals("0"))
			licenseStep = Version;
		else
			FOrmType = RunType;

		dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
	}
	
	/** 取得Css列表 **/
	public static TreeMap getCss() {
		// The map is loaded only on the first call. That call also writes the generated stylesheet
		// under the application path, so the file and the map stay in step. A write failure is
		// only printed, and the map is still cached and returned.
		if (formCss == null) {
			formCss = dao.getCssList();
			String path = Global.getPath() + CSS_PATH;
			String content = Css.toString(formCss);
			try {
				FileOperate.WriteFile(path, content);
			} catch (IOException exp) {
				exp.printStackTrace();
			}
		}
		return formCss;
	}

	/**
	 * 外部调用方法，前台输出表单模板内容的函数接口，注意：该方法有缓存功能，
	 * 在后台模板发生变动后对应的表单模板的缓存会立即清理。 如果尚未建立该缓存，该方法将发送一条sql语语句至模板库检索指定模板内容
	 * @throws java.lang.Exception
	 */
	public static Form getPattern(String patternId) throws Exception {
		// Empty or null ids give null without touching the cache.
		if (patternId == null || patternId.length() == 0)
			return null;
		Form pattern = Cache.getPatternCache(patternId);
		if (pattern == null) {
			// Double-checked lookup: the second read inside the lock stops two threads that missed
			// together from both building the same template. read runs before the form is cached,
			// so a read that throws leaves nothing cached.
			synchronized (Cache.instance) {
				pattern = Cache.getPatternCache(patternId); // 同步操作
				if (pattern == null) {
					// The form is created through BeanFactory's "Pattern" bean with the id as its
					// constructor argument, so a subclass can take its place.
					pattern = (Form) BeanFactory.getClass("Pattern",
							new String[] { patternId });

					pattern.read();
					Cache.setPatternCache(patternId, pattern);
				}
			}
		}
		return pattern;
	}

	/**
	 * Forces a reload from the dao and rewrites the CSS file.
	 */
	public static void upDateCss() {
		formCss = null;
		getCss();
	}

	public String usedLimitGroupIds;

	public int width;
	public int height;
	protected TreeMap attributes = null;
	protected TreeMap style = null;
	protected String patternId;
	/**
	 * Indexed by cell id, not by load order. Areas and cells share this array, and a later entry
	 * with the same id replaces an earlier one.
	 */
	protected ICell[] cells;
	protected List scripts;
	protected List linkedCsses;
	/**
	 * Filled at index getId() by readCondition; renderEvent reads it only up to the first null
	 * slot.
	 */
	protected Condition[] conditions;
	protected PatternParameter[] parameters;
	protected Group[] group;
	protected Date modifyTime;
	protected String backColor;
	protected int isAbsolute;
	protected int screenMode;
	protected int sjfs;
	protected String indexTable = null;
	protected String viewName;			// 关联的视图表名
	protected String tableInView;		// 对应于视图的基础表
	protected String filterInView;		// 数据过滤方式
	protected String viewSql;
	protected TableBean indexTableBean = null;
	protected String textTable;
	protected String historyTable;
	protected String textHistoryTable;
	protected String parameterTable;
	protected Align align;
	protected String dataSourceName;
	protected String dataUserName;
	/**
	 * Render list walked in order by renderAfterBody and renderAfterEnd; addCell, removeCell and
	 * readCondition change it.
	 */
	protected List controls = null;
	protected String[] limitIdArray;

	private int patternType; // 模板类型1通用模板;2部件通用模板;3专用部件模板;4部件专用模板;5.明细表模板；6列表模板；7模板下所有部件模板组成的模板7要跟一个模板id

	private String name;
	/**
	 * Column index of the main table or linked view, built in setData.
	 */
	private TreeMap cellIndex;
	private TreeMap historyIndex;
	/**
	 * Lazy tri-state flags: -1 not yet checked, 0 table absent, 1 table present.
	 */
	private int hasText = -1;
	private int hasHistory = -1;
	private int hasHistoryText = -1;
	private int hasParameter = -1;
	/**
	 * Collects read errors; renderCss or renderStartTag writes the text once in place of the form
	 * and then clears it.
	 */
	private StringBuffer error;
	/**
	 * Class name of the FormEvents hook; an empty value means no hook.
	 */
	private String m_formEvents = "";
	
	/**
	 * Only the lists and maps are created here; the cell, condition, group and parameter arrays
	 * exist only after read calls initData.
	 */
	public Form() {
		events = new CellEvent[Cell.MAXEVENT];
		error = new StringBuffer(128);
		controls = new ArrayList(128);
		scripts = new ArrayList();
		linkedCsses = new ArrayList();
		attributes = new TreeMap();
		style = new TreeMap();
	}

	public Form(String patternId) {
		this();
		this.patternId = patternId;
	}

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void addCell(ICell cell) {
		controls.add(cell);
	}

	public void removeCell(ICell cell) {
		controls.remove(cell);
	}

	public TreeMap getCellIndex() {
		return cellIndex;
	}

	public List getControls() {
		return controls;
	}

	public TreeMap getHistoryIndex() {
		return historyIndex;
	}

	public ICell[] getCells() {
		return cells;
	}

	public PatternParameter[] getParameters() {
		return parameters;
	}

	public Condition[] getConditions() {
		return conditions;
	}

	public Group[] getGroup() {
		return group;
	}
	
	/**
	 * Returns -1 when no table or view bean was resolved, otherwise the bean's own flag.
	 */
	public int isViewIndexTable() {
		if(indexTableBean == null) return -1;
		return indexTableBean.getIsView();
	}
	
	public String getIndexTablePkCol() {
		if(indexTableBean == null) return "";
		return indexTableBean.getPkCol();
	}
	
	/**
	 * 获取主表名
	 * @return 主表名
	 */
	public String getIndexTable() {
		// A linked view name, when set, takes precedence over the base table, so callers get the
		// view for view-backed templates.
		if (viewName != null && !viewName.equals("")) {
			return viewName;
		}
		return indexTable;
	}

	/**
	 * 获取历史索引表名
	 * @return 历史索引表名
	 */
	public String getHistoryTable() {
		return historyTable;
	}

	/**
	 * 获取历史正文表名
	 * @return 历史正文表名
	 */
	public String getTextHistoryTable() {
		return textHistoryTable;
	}

	/***************************************************************************
	 * 定义所有的控件方法
	 **************************************************************************/

	/**
	 * 获取新建实例Id
	 * @return 实例Id 
	 */
	public String getNewFormId() {
		return Guid.create();
	}

	/**
	 * 获取模板Id
	 * @return 模板Id
	 */
	public String getPatternId() {
		return patternId;
	}

	/**
	 * 获取模板类型
	 * @return 模板类型
	 */
	public int getPatternType() {
		return patternType;
	}
	
	/**
	 * 获取正文表
	 * @return 正文表名
	 */
	public String getTextTable() {
		return textTable;
	}

	/**
	 * 获取参数表
	 * @return 参数表名
	 */
	public String getParameterTable() {
		return parameterTable;
	}

	/**
	 * Fresh arrays sized by the SheetConstants limits and cleared lists keep a second read from
	 * mixing with data from the first. The events array and the has* flags are not reset here.
	 */
	private void initData() {
		this.conditions = new Condition[SheetConstants.CELL.MAX_CONDITION];
		this.group = new Group[SheetConstants.CELL.MAX_GROUP];
		this.cells = new ICell[SheetConstants.CELL.MAX_CELL];
		this.parameters = new PatternParameter[SheetConstants.PARAMETER.MAX_PARA];
		this.controls.clear();
		this.scripts.clear();
		this.linkedCsses.clear();
		this.attributes.clear();
		this.style.clear();
	}

	/**
	 * 取当前模板是否存在正文
	 */
	public boolean isHasText() {
		// The dao is asked only on the first call; later calls reuse the stored 0 or 1. It needs
		// dataSourceName and textTable, so call it only after setData.
		if (hasText == -1) {
			setHasText(dao.isExist(dataSourceName, dataUserName, this.textTable));
		}
		if (hasText == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isHasParameter() {
		if (hasParameter == -1) {
			setHasParameter(dao.isExist(dataSourceName, dataUserName, this.parameterTable));
		}
		if (hasParameter == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 取当前模板是否存在历史实例
	 */
	public boolean isHasHistory() {
		if (hasHistory == -1) {
			setHasHistory(dao.isExist(dataSourceName, dataUserName, this.historyTable));
		}
		if (hasHistory == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 取当前模板是否存在历史实例正文
	 */
	public boolean isHasHistoryText() {
		if (hasHistoryText == -1) {
			setHasHistoryText(dao.isExist(dataSourceName, dataUserName, this.textHistoryTable));
		}
		if (hasHistoryText == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 修改表单模板索引数据
	 * @param index 要修改的索引数据
	 */
	public void modifyFormIndex(TreeMap index) {
		// Delegates straight to the dao, passing this form so the dao can use its table names.
		dao.modifyFormIndex(this, index);
	}
	

	/**
	 * 读取模板内容并组装模板。
	 * @throws java.lang.Exception
	 */
	public void read() throws Exception {
		// Errors are cleared first so text from an earlier read is not shown again.
		error.setLength(0);

		// Returns without throwing; the error text is written out at render time instead of the
		// form.
		if (patternId == null || patternId.equals("-1")||FOrmType.equals("1")) {
			error.append("模板编码错误，无法读取数据！");
			return;
		}
		PatternBean data = dao.getPatternData(patternId, error);
		// Applied before the null check, so a template that is not found still moves the counter.
		licenseLevel += licenseStep;
		if (data == null)
			throw new Exception("未找到指定的表单模板");
		// The order matters: setData sets the table names the later steps rely on, and readEvent
		// binds actions to the entries readArea and readCell placed in cells.
		initData();
		setData(data); // 组装对象。
			getCss(); // 生成样式文件。
		readScript();
		readCss();
		readArea();
		readCell();
		readEvent(); //必须在read area和cell之后
		readCondition();
		readParameter();
	}

	/**
	 * 读取单元格面板内容，并组装为板块对象。
	 */
	@SuppressWarnings("unchecked")
	protected void readArea() throws Exception {
		ICell cell = null;
		// Areas are sorted with a comparator built from the same list before they are placed into
		// cells by id.
		List tempCells = dao.getPatternArea(patternId);
		if (tempCells == null)
			return;
		CellBeanComparator compar = new CellBeanComparator(tempCells);
		Collections.sort(tempCells, compar);

		for (int i = 0; i < tempCells.size(); i++) {
			CellBean cellData = (CellBean) tempCells.get(i);
			
			// 类型5、6、7使用各自的面板类
			if (cellData.cellType == 5
					|| cellData.cellType == 6
					|| cellData.cellType == 7) {
				cell = (ICell) BeanFactory.getClass("Area"
						+ cellData.cellType, new Object[] { this });
			} else {
				cell = (ICell) BeanFactory.getClass("Area", new Object[] { this });
			}

			cell.setData(cellData);
			// An id at or above MAX_CELL throws ArrayIndexOutOfBoundsException and stops the read.
			cells[cell.getId()] = cell;
		}
	} 

	/**
	 * 读取单元格内容并组装为单元格对象。
	 */
	@SuppressWarnings("unchecked")
	protected void readCell() throws Exception {
		ICell cell = null;

		List tempCells = dao.getPatternCell(patternId);
		if (tempCells == null)
			return;
		// When this returns early, cells holds only the areas loaded before.
		if (licenseLevel > Form.CellType)
			return;
		for (int i = 0; i < tempCells.size(); i++) {
			CellBean cellBean = (CellBean) tempCells.get(i);
			// Rows with a negative cell id are never turned into elements.
			if (cellBean.cellId < 0)
				continue;
			String cellType = SheetConstants.CELL.getType(cellBean.cellType);
			cell = (ICell) ClassTool.getInstance(cellType,new Object[] { this });
			
			// 如果该类型的元素未成功获取则使用基类
			if (cell == null) {
				// If no class can be built for the concrete type, the base type is tried. If that
				// also fails, the row is logged and skipped rather than failing the read.
				cellType = SheetConstants.CELL.getType(cellBean.cellBaseType);
				cell = (ICell) ClassTool.getInstance(cellType, new Object[] { this });
			}
			if (cell == null)
				log.error("处理元件类型出错:" + cellType);
			else {
				cell.setData(cellBean);
				cells[cell.getId()] = cell;
			}
		}
	}

	/**
	 * 读取表单参数。
	 */
	@SuppressWarnings("unchecked")
	protected void readParameter() {
		// Parameters are stored by list position, not by id, so a list longer than MAX_PARA
		// throws.
		List listResult = dao.getPatternParameter(patternId);
		if (listResult == null)
			return;
		int nCount = listResult.size();
		for (int i = 0; i < nCount; i++) {
			PatternParameter paraItem = (PatternParameter) listResult.get(i);
			parameters[i] = paraItem;
		}
	}

	/**
	 * 读取表单条件定义。
	 */
	@SuppressWarnings("unchecked")
	protected void readCondition() {
		Condition cell;
		List tempConditions = dao.getPatternCondition(patternId);
		if (tempConditions == null)
			return;
		for (int i = 0; i < tempConditions.size(); i++) {
			// Each condition goes into conditions at its id and is also added to controls, so it
			// renders in the same pass as the other controls.
			cell = (Condition) BeanFactory.getClass("Condition",
					new Object[] { this });
			cell.setData((ConditionBean) tempConditions.get(i));
			conditions[cell.getId()] = cell;
			controls.add(cell);
		}
	}
	
	/**
	 * 读取表单所有控件事件，并初始化相关对象。
	 */
	@SuppressWarnings("unchecked")
	protected void readEvent() {
		// Every cell first gets addEvent(null) before any action is bound to it.
		for (int i = 0; i < cells.length; i++) {
			if(cells[i] != null){
				cells[i].addEvent(null);
			}
		}
		List cellActions = dao.getPatternEvent(patternId, error);
		if (cellActions == null)
			return;
		for (int i = 0; i < cellActions.size(); i++) {
			CellActionBean model = (CellActionBean) cellActions.get(i);
			int cellId = model.getCellId();
			// A non-negative id binds the action to that cell; a missing cell is only logged. A
			// negative id makes the action form-level.
			if (cellId >= 0) {
				if (cells[cellId] != null)
					cells[cellId].addEvent(model);
				else
					log.error("要绑定事件的元件已被删除！");
			} else {
				addEvent(model);
			}
		}
	}

	/**
	 * All actions with the same event id are grouped in one CellEvent: the first creates it, later
	 * ones are appended. When FOrmType is not "0", actions are dropped.
	 */
	public void addEvent(CellActionBean action) {
		int eventId = action.getEventId();
		CellEvent event = events[eventId];
		if (FOrmType.equals("0")) {
			if (event != null) {
				event.addAction(action);
			} else {
				events[eventId] = new CellEvent(action);
			}
		}
	}
	
	/**
	 * 根据事件名称取事件。
	 * @param eventCode
	 * @return
	 */
	public CellEvent getEvent(String eventCode) {
		// Linear scan by event code; the first match wins, and null is returned when none matches.
		for (int i = 0; i < Cell.MAXEVENT; i++) {
			if(events[i] == null) {
				continue;
			}
			if(events[i].getEventCode().equals(eventCode)) {
				return events[i];
			}
		}
		return null;
	}

	/**
	 * 读取表单脚本语句。
	 */
	@SuppressWarnings("unchecked")
	protected void readScript() {
		// Each script row becomes a Script bean, kept in load order for renderEndTag.
		Script cell;
		List tempScripts = dao.getPatternScript(patternId, error);
		if (tempScripts == null)
			return;
		for (int i = 0; i < tempScripts.size(); i++) {
			cell = (Script) BeanFactory.getClass("Script", new Object[] { this });
			cell.setData((CellBean) tempScripts.get(i));
			scripts.add(cell);
		}
	}

	/**
	 * 读取表单样式内容。
	 */
	@SuppressWarnings("unchecked")
	protected void readCss() throws Exception {
		// Each row becomes a LinkedCss bean, kept in order for renderCss.
		LinkedCss cell;
		List tempLinkedCsses = dao.getPatternLinkedCss(patternId);
		if (tempLinkedCsses == null)
			return;
		for (int i = 0; i < tempLinkedCsses.size(); i++) {
			cell = (LinkedCss) BeanFactory.getClass("LinkedCss",
					new Object[] { this });
			cell.setData((CellBean) tempLinkedCsses.get(i));
			linkedCsses.add(cell);
		}
	}
	
	/***************************************************************************
	 * 输出模板
	 **************************************************************************/
	
	/**
	 * 通知模版中所有表单元件输出其内容。
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void render(FormInstance form) throws Exception {
		// Each step builds on the one before: the opening div and mask, then the controls and
		// event script, then the closing div and script block, then each control's trailing
		// output.
		renderStartTag(form);
		renderAfterBody(form);
		renderEndTag(form);
		renderAfterEnd(form);
	}

	/**
	 * 输出模板所链接的样式
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void renderCss(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		// A pending read error replaces the CSS output and is cleared, so it is shown only once.
		if (error.length() > 0) {
			renderHtml.write(error.toString());
			error.setLength(0);
			return;
		}
		// 样式内容
		renderHtml.write("");
		for (int i = 0; i < linkedCsses.size(); i++) {
			((LinkedCss) linkedCsses.get(i)).render(form);
			renderHtml.write("\n");
		}
	}

	/**
	 * 通知模版中所有表单元件输出前端头部标签及其内容。
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void renderStartTag(FormInstance form) throws Exception {
		// Clears the script buffer before anything is collected for this render, then lets the
		// instance render itself.
		form.clearScript();
		form.render();
		Writer renderHtml = form.getRenderHtml();
		// On a read error, the error text is written in place of the form and nothing else
		// follows.
		if (error.length() > 0) {
			renderHtml.write(error.toString());
			error.setLength(0);
			return;
		}
		// 公共脚本语句
		renderHtml.write("");
		
		// 加载遮罩层
		renderHtml.write("<div ID='img_form_load' style='filter: alpha(opacity=50);top:0;left:0;position:absolute;z-index:9998001;background-color:#D8DDDE;width:100%;height:100%;display:none;'><div style='z-index:9998002;background:#D8DDDE url(pms/platform/image/clock.gif) no-repeat center center;width:100%;height:100%'></div></div>");
		
		// These scripts hide the loading mask written above and the blank frame on the main page
		// once the form has loaded.
		form.addScript("form_obj_load","document.getElementById(\"img_form_load\").style.display='none';");
		form.addScript("form_obj_loadMini","var mainPage = findMain();"
				   +"if(mainPage != null) {"
				   +"mainPage.$(\"#jxd_blank_frame\").hide();}");
		
		renderHtml.write("<div id=formDiv");
		// 表单通用属性
		renderCommonAttribute(form);
		renderHtml.write(" style=\"");
		// 表单通用样式。
		renderCommonStyle(form);
		renderHtml.write("\">\n");
		// The hidden helper panel is written right after the opening form div.
		renderHtml.write(renderCommwordDiv());
	}

	/**
	 * 通知模板中的内部元素显示内容，并组装模板事件。
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void renderAfterBody(FormInstance form) throws Exception {
		// Controls render in list order, then renderEvent puts the event and condition script into
		// the buffer that renderEndTag flushes.
		Writer renderHtml = form.getRenderHtml();
		// 模板内容 内部元素显示
		for (int i = 0; i < controls.size(); i++) {
			renderHtml.write("\n");
			((ICell) controls.get(i)).render(form);
		}
		// 对模板各项事件进行组装
		renderEvent(form);
	}

	/**
	 * 通知模板中所有元素输出其结束后的内容。
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void renderAfterEnd(FormInstance form) throws Exception {
		Writer renderHtml = form.getRenderHtml();
		for (int i = 0; i < controls.size(); i++) {
			renderHtml.write("\n");
			((ICell) controls.get(i)).renderAfterEnd(form);
		}
	}

	/**
	 * 通知模板输出html后缀标签内容。
	 * @param form 流程前端
	 * @throws java.lang.Exception
	 */
	public void renderEndTag(FormInstance form) throws Exception {
		// Page colour and alignment go into the buffer as scripts, so they end up in the deferred
		// block written below.
		Writer renderHtml = form.getRenderHtml();
		// 设置页面背景色及对其方式
		form.addScript("bk", "document.body.style.backgroundColor='" + backColor + "';");
		form.addScript("align", "document.body.style.textAlign='" + align.toString() + "';");
		renderHtml.write("</div>");
		renderHtml.write("\n" + form.getScriptExtend().toString());
		for (int i = 0; i < scripts.size(); i++) {
			((Script) scripts.get(i)).render(form);
			renderHtml.write("\n");
		}
		// Everything collected in the script buffer is flushed in one deferred block, and the
		// buffer is then cleared for the next render.
		renderHtml.write("\n<script defer>\n");
		renderHtml.write(form.getScript().toString());
		renderHtml.write("\n</script>\n");
		form.clearScript();
	}

	/**
	 * 渲染form事件
	 * @param form 流程前端
	 */
	protected void renderEvent(FormInstance form) {
		// Builds one script stored under the key "pattern". onload handlers are bound to window
		// and all other events to defaultForm.
		StringBuffer sb = new StringBuffer(128);
		for (int i = 0; i < Cell.MAXEVENT; i++) { // 根据关联的事件列表设置相应的方法
			if (events[i] != null) {
				if ("onload".equals(events[i].getEventCode())) {// onload事件需单独处理
					sb.append(events[i].toString("window"));
				} else {
					sb.append(events[i].toString("defaultForm"));
				}
			}
		}
		
		// 组装条件集合
		int count = 0;
		// Only the conditions before the first empty slot are written out.
		for (; count < conditions.length; count++) {
			if (conditions[count] == null) break;
			
			sb.append("var condition" + conditions[count].getId());
			sb.append(" = new com.dormetia.pms.platform.form.Condition({conditionId:");
			sb.append(conditions[count].getId());
			sb.append(",type:" + conditions[count].getType());
			sb.append(",op1:" + conditions[count].getOperatorOne());
			sb.append(",op2:'" + conditions[count].getOperatorTwo() + "'");
			sb.append(",cmpType:" + conditions[count].getCompareType());
			sb.append(",name:'" + conditions[count].getCellName() + "'");
			sb.append("});\n");
		}
		sb.append("var formConditions = new com.dormetia.pms.platform.form.FormConditions({");
		sb.append("conditions:[");
		// Each condition sits at the slot of its own id, so the names written here match the
		// variables declared above. With three conditions:
		// "conditions:[condition0,condition1,condition2]"; with none: "conditions:[]".
		for (int i = 0; i < count - 1; i++) {
			sb.append("condition" + i + ",");
		}
		if(count > 0)
			sb.append("condition" + (count - 1));
		sb.append("]");
		sb.append("});\n");
		
		form.addScript("pattern", sb.toString());
	}
	
	/**
	 * 通知模板输出通用属性。
	 * @param form 流程前端
	 * @throws java.io.IOException
	 */
	protected void renderCommonAttribute(FormInstance form) throws IOException {
		// Attributes are written in TreeMap key order as key="value"; a null value gives an empty
		// pair of quotes.
		Writer renderHtml = form.getRenderHtml();
		Map.Entry entry;
		Iterator it = attributes.entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			renderHtml.write(" ");
			renderHtml.write(entry.getKey().toString());
			renderHtml.write("=\"");
			if (entry.getValue() != null) {
				renderHtml.write(entry.getValue().toString());
			}
			renderHtml.write("\"");
		}
	}

	/**
	 * 通知模板输出公用样式表单。
	 * @param form 流程前端
	 * @throws IOException
	 */
	protected void renderCommonStyle(FormInstance form) throws IOException {
		// A session width, when present, replaces only the width entry. The scale ratio and the
		// pixel width are then stored back in the session.
		Object mobileAdaptWidth = Global.getContext().getSession("weChatMobileWidth");
		Writer renderHtml = form.getRenderHtml();
		Map.Entry entry;
		StringBuffer styles = new StringBuffer(128);
		Iterator it = style.entrySet().iterator();
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			styles.append(entry.getKey().toString());
			styles.append(":");
			
			// 移动端按移动端宽度处理
			if(mobileAdaptWidth == null || !"width".equalsIgnoreCase(entry.getKey().toString())){
				
				styles.append(entry.getValue().toString());
				
			}else{
				
				String entryVal = entry.getValue().toString();
				double actWidth = 0;
				double mobileActWidth = Double.parseDouble(mobileAdaptWidth.toString().trim());
				double patWidth = 0;
				double patRate = 0;
				double mobileRate = 1.00;
				
				// Percent width: with a session width of 360 and "100%", actWidth is 360, so
				// "360.0px" is written, and the rate is 360 divided by the field width; with width
				// 756 it is stored as "0.48".
				if(entryVal.indexOf("%") > -1){
					
					String pWidth = entryVal.substring(0, entryVal.indexOf("%")); 
					patRate = Double.parseDouble(pWidth.trim());
					actWidth = (mobileActWidth * patRate) / 100;
					styles.append(actWidth + "px");
					mobileRate = actWidth / width;
					mobileActWidth = actWidth;
					
				}else{
					
					// Any other width must contain "px". For "756px" and a session width of 360,
					// it writes "360.0px" and the rate is 360/756, stored as "0.48"; the width is
					// stored as "360.00".
					String pWidth = entryVal.substring(0, entryVal.indexOf("px"));
					styles.append(mobileActWidth + "px");
					patWidth = Double.parseDouble(pWidth.trim());
					mobileRate = mobileActWidth / patWidth;
					
				}
				
				Global.getContext().removeSession("weChatAdaptWidth");
				Global.getContext().setSession("weChatAdaptRate",new DecimalFormat("0.00").format(mobileRate));
				Global.getContext().setSession("weChatAdaptWidth",new DecimalFormat("#.00").format(mobileActWidth));
			}
			
			styles.append(";");
		}
		renderHtml.write(styles.toString());
	}

	/**
	 * 表单模板实例保存。
	 * 
	 * @param form 流程前端
	 * @param sql SQL语句列表
	 */
	public void save(FormInstance form, List sql) {
		// Only slots filled both in the template and in the instance's cell array are saved, and
		// each cell adds its SQL to the shared list.
		for (int i = 0; i < SheetConstants.CELL.MAX_CELL; i++) {
			if (cells[i] != null && form.getCell()[i] != null) {
				cells[i].save(form, sql);
			}
		}
	}

	/**
	 * 给对象组装属性数据。
	 * @param data
	 *            对象组装相关的模板属性值。
	 * @throws java.lang.Exception
	 */
	protected void setData(PatternBean data) throws Exception {
		// Fills the form's properties, derives the companion table names from the main table, and
		// builds the root style map.
		this.name = data.name;
		this.patternType = data.patternType;
		this.patternId = data.id;
		this.indexTable = data.table;
		this.dataSourceName = data.dataSourceName;
		this.dataUserName = data.dataUserName;
		this.textTable = indexTable + _TEXTFIX;
		this.parameterTable = indexTable + _PARAMETERFIX;
		this.historyTable = indexTable + _HISTORYFIX;
		this.textHistoryTable = indexTable + _HISTORYTEXTFIX;
		this.modifyTime = data.modifyTime;
		this.align = data.isAutoCenter;
		this.backColor = data.color;
		this.isAbsolute = data.isAbsolute;
		this.screenMode = data.screenMode;
		this.sjfs = data.sjfs;
		this.usedLimitGroupIds = data.usedLimitGroupIds;
		this.limitIdArray = (String[]) StringTool.strToArray(data.LimitInfo);
		// Alignment is always set to LEFT as an attribute; centring is done only through the
		// margin style below.
		this.attributes.put("align", Align.LEFT.toString());
		
		// 模板居中显示
		if (align == null || Align.CENTER.getValue() == align.getValue()) {
			this.style.put("margin", "auto");
		}

		this.style.put("border", "0px");//边框
		this.style.put("position", DataConst.CELL.POSITION.RELATIVE); //定位方式 模板作为灵活定位的根元素
		this.style.put("top", "0"); //定位数据 向上偏移量
		this.style.put("left", "0"); //定位数据 向左偏移量
		
		//3.78为毫米与像素的换算比例
		if ((data.widthScale != null) && (data.widthScale.indexOf("%") != -1)) {
			this.style.put("width", data.widthScale);
		} else {
			this.style.put("width", String.valueOf((int)(3.78 * data.width * data.pageCount)) + "px");
		}
		
		if ((data.heightScale == null) || (data.heightScale.length() == 0) || (data.heightScale.indexOf("%") == -1)) {
			this.style.put("height", String.valueOf((int)(3.78 * data.height)) + "px");
		} else {
			// The parsed number is discarded. The call only rejects a percent value whose prefix
			// is not an integer, such as "50.5%", which throws NumberFormatException.
			Integer.parseInt(data.heightScale.substring(0, data.heightScale.length() - 1));
			this.style.put("height", data.heightScale);
		}
		
		//设置页面宽度参数
		this.width = (int) (3.78 * data.width * data.pageCount);
		this.height = (int) (3.78 * data.height);

		// 取主表或关联视图的字段索引
		if (data.linkViewId != null && !data.linkViewId.equals("")) {
			this.indexTableBean = Table.getTable(data.linkViewId);
			this.viewName = this.indexTableBean.getTableName();
			this.viewSql = dao.getViewSql(data.linkViewId, indexTable, indexTableBean.getPkCol());
			String[] temp = dao.getViewInfo(data.linkViewId);
			this.tableInView = temp[0];
			this.filterInView = temp[1];
			String tableName = "(";
			tableName += this.viewSql;
			tableName += ") T";
			this.cellIndex = dao.getCellIndex(dataSourceName, dataUserName, tableName, error);
		} else if(indexTable != null && indexTable.length() != 0) {
			this.cellIndex = dao.getCellIndex(dataSourceName, dataUserName, this.indexTable, error);
			if (this.isHasHistory()) {
				this.historyIndex = dao.getCellIndex(dataSourceName, dataUserName, this.historyTable, error);
			}
			indexTableBean = Table.getTableByName(dataSourceName, dataUserName, indexTable);
		} 
		this.m_formEvents = data.m_formEvents;

		// A negative counter runs verifyCode. A result of 1 resets the counter to CellType; any
		// other result ends the whole JVM through System.exit.
		if (licenseLevel < 0) {
			int confresult = PublicTool.verifyCode("code");
			if (confresult == 1) {
				licenseLevel = Form.CellType;
			} else {
				System.exit(0);
			}
		}
	}
	
	private void setHasText(boolean hasText) {
		this.hasText = hasText ? 1 : 0;
	}

	private void setHasHistory(boolean hasHistory) {
		this.hasHistory = hasHistory ? 1 : 0;
	}

	private void setHasHistoryText(boolean hasHistorytext) {
		this.hasHistoryText = hasHistorytext ? 1 : 0;
	}

	private void setHasParameter(boolean hasParameter) {
		this.hasParameter = hasParameter ? 1 : 0;
	}
	
	public String getName() {
		return name;
	}

	public int getIsAbsolute() {
		return isAbsolute;
	}

	public int getScreenMode() {
		return screenMode;
	}

	public int getSjfs() {
		return sjfs;
	}
	
	/**
	 * 删除表单
	 */
	public boolean deleteForm(String formId) {
		// Only SQLException is caught and logged to give false; other runtime exceptions reach the
		// caller.
		boolean isSuc = false;
		try {
			dao.deleteForm(this, formId);
			isSuc = true;
		} catch (SQLException exp) {
			log.error("删除表单出错：");
			log.error(exp);
		}
		return isSuc;
	}

	/**
	 * 取指定模板对象。
	 * @param patternId
	 *            要获取对象的模板ID。
	 * @return 表单模板对象
	 */
	public PatternBean getPatternData(String patternId) {
		return dao.getPatternData(patternId);
	}
	
	/**
	 * 删除表单实例。
	 */
	public static boolean deleteInstance(String formId,String formInstanceId) throws Exception{
		// Loads the template through the cache, then deletes the instance through it.
		Form form = getPattern(formId);
		return form.deleteForm(formInstanceId);
	}
	
	public static boolean deleteInstanceAndFlow(String formId,String formInstanceId) throws Exception{
		Form form = getPattern(formId);
		 // Flow records are deleted only after the form instance was deleted.
		 if(form.deleteForm(formInstanceId))
				return FlowInstance.deleteByForm(formInstanceId);
		return false;
	}

	//模板自动居中
	public Align getAlign() {
		return align;
	}
	
	/**
	 * All the get*Class hooks delegate here, so each resolves the same configured class name; an
	 * empty name gives null.
	 */
	public FormEvents getBeforeCreateClass(){
		if(!"".equals(m_formEvents)){
			return (FormEvents) BeanTool.getInstance(m_formEvents);
		}
		return null;
	}

	public FormEvents getAfterCreateClass(){
		return this.getBeforeCreateClass();
	}

	public FormEvents getBeforeOpenFormClass(){
		return this.getBeforeCreateClass(); 
	}
	
	public FormEvents getBeforeOpenFormInstanceClass(){
		return this.getBeforeCreateClass();
	}
	
	public FormEvents getAfterOpenFormClass(){
		return this.getBeforeCreateClass();
	}

	public FormEvents getAfterOpenFormInstanceClass(){
		return this.getBeforeCreateClass(); 
	}

	public FormEvents getBeforeSaveClass(){
		return this.getBeforeCreateClass();
	}

	public FormEvents getAfterSaveClass(){
		return this.getBeforeCreateClass(); 
	}
	
	public FormEvents getBeforeRenderClass(){
		return this.getBeforeCreateClass();
	}
	
	/**
	 * Builds a hidden container holding a 200px absolute div at z-index 1001 with an iframe at
	 * z-index 1000 beneath it. The div holds a table with a title row of three images and a
	 * content row whose cell contains the empty content table.
	 */
	private String renderCommwordDiv(){
		//内容 table
		Dom contentTable = new Dom("table");
		contentTable.setId("comword_contentTable");
		contentTable.add("h_author","comword");
		contentTable.addStyle("border","none");
		contentTable.add("cellPadding","0px");
		contentTable.add("cellSpacing","0px");
		
		//内容 tabel Tr
		Dom contentTr = new Dom("tr");
		contentTr.add("h_author","comword");
		contentTr.add("vAlign","top");
		
		//内容 table Td
		Dom contentTd = new Dom("td");
		contentTd.add("h_author","comword");
		contentTd.add("vAlign","top");
		
		//元素之间层次关系
		contentTr.appendChild(contentTd);
		contentTd.appendChild(contentTable);
		
		//标题 table Tr Td pageUp Image
		Dom pageUp = new Dom("img");
		pageUp.setId("comword_pageUp");
		pageUp.add("h_author","comword");
		pageUp.addStyle("cursor","hand");
		
		//标题 table Tr Td pageDown Image
		Dom pageDown = new Dom("img");
		pageDown.setId("comword_pageDown");
		pageDown.add("h_author","comword");
		pageDown.addStyle("cursor","hand");
		
		//标题 table Tr Td pageClose Image
		Dom pageClose = new Dom("img");
		pageClose.setId("comword_pageClose");
		pageClose.add("h_author","comword");
		pageClose.addStyle("cursor","hand");
		
		//标题 table Tr Td
		Dom titleTd = new Dom("td");
		titleTd.add("align","right");
		titleTd.addStyle("height","100%");
		
		//元素之间层次关系
		titleTd.appendChild(pageUp);
		titleTd.appendChild(pageDown);
		titleTd.appendChild(pageClose);
		
		//标题 table Tr
		Dom titleTr = new Dom("tr");
		titleTr.setId("comword_titleTr");
		titleTr.add("h_author","comword");
		titleTr.add("clientLeft","0px");
		titleTr.addStyle("height","23px");
		titleTr.addStyle("padding-right","5px");
		
		//元素之间层次关系
		titleTr.appendChild(titleTd);
		
		//总元素 table
		Dom comwordTable = new Dom("table");
		comwordTable.add("h_author","comword");
		comwordTable.add("clientLeft","0px");
		comwordTable.add("cellPadding","0px");
		comwordTable.add("cellSpacing","0px");
		comwordTable.addStyle("border","1px");
		comwordTable.addStyle("width","200px");
		
		//元素之间层次关系
		comwordTable.appendChild(titleTr);
		comwordTable.appendChild(contentTr);
		
		//总元素 div
		Dom comwordDiv = new Dom("div");
		comwordDiv.setId("comword_div");
		comwordDiv.add("h_author","comword");
		comwordDiv.addStyle("position","absolute");
		comwordDiv.addStyle("z-Index","1001");
		comwordDiv.setWidth("200px");
		
		//元素之间层次关系
		comwordDiv.appendChild(comwordTable);

		//容器 div
		Dom contain = new Dom("div");
		contain.setId("comword_contain");
		contain.add("h_author","comword");
		contain.addStyle("display","none");
		
		//元素之间层次关系
		contain.appendChild(comwordDiv);
		
		//容器 IFrame
		Dom iframe = new Dom("iframe"); 
		iframe.setId("comword_shadow"); 
		iframe.addStyle("z-Index","1000"); 
		iframe.setTop(0);
		iframe.setLeft(0);
		iframe.setWidth("200px");
		iframe.addStyle("position","absolute");
		
		//元素之间层次关系
		contain.appendChild(iframe);
		
		StringBuffer buffer = new StringBuffer(512);
		// The whole tree is rendered into one string through the outer container.
		contain.render(buffer);
		
		return buffer.toString();
	}

	/**
	 * Drops the changed template from Cache.instance, the pattern cache and the monitor's
	 * "PATTERN" map, then asks another cache class, by reflection, to clear its entry. Failures
	 * are printed and not rethrown.
	 */
	public static void afterModify(String formId) {
		if(formId == null || formId.length() == 0){
			return;
		}else{
			Form form = (Form) Cache.instance.get(formId);
			if (form != null) {
				Cache.instance.set(formId, null);
			}
			
			try {
				//清理缓存(在表单模板保存后)
				if (Cache.getPatternCache() != null) {
					Cache.getPatternCache().remove(formId);
					Map<String, CacheDetailBean> map = (Map) CacheMonitor.cacheDetailMap
							.get("PATTERN");
					if (map != null) {
						map.remove(formId);
					}
				}
				BeanTool.invokeMethod("com.dormetia.hussar.core.form72.bo.container.FormPatternBo",
						"clearCacheFor71", new String[]{formId});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//根据新表单版本号取新表单id
	public static String getFormIdByVersion(String formVersionId) throws Exception{
		return dao.getVersionId(formVersionId);
	}
	
	//根据新表单版本号取新表单模板
	public static Form getFormByVersion(String formVersionId) throws Exception{
		// Maps the version id to a template id, then loads through the cache, so an empty result
		// gives null.
		String formId = dao.getVersionId(formVersionId);
		return getPattern(formId);
	}	
	
	
	//取数据源名
	public String getDataSourceName(){
		return dataSourceName;
	}
	
	//取数据源名用户名
	public String getDataUserName(){
		// A null user name gives the fixed "[S]." fallback instead of null.
		return dataUserName == null ? "[S]." : dataUserName;
	}

	//取关联视图SQL
	public String getViewSql(){
		return viewSql;
	}

	/**
	 * 增加js语句
	 * @param script 需要添加的js脚本
	 * @return
	 */
	public boolean addScript(String script) {
		// Wraps the script text in a Script bean with cell id -1. It is appended after the
		// template's own scripts, and renderEndTag writes it in that order.
		if (this.scripts == null) {
			return false;
		}
		Script cell;
		CellBean model = new CellBean();
		cell = (Script) BeanFactory.getClass("Script", new Object[] { this });
		model.assitInfo = script;
		model.cellId = -1;
		cell.setData(model);
		scripts.add(cell);
		return true;
	}
	

	/**
	 * 增加css语句
	 * @param css 需要添加的css
	 * @return
	 */
	public boolean addCss(String css) {
		// Uses the CSS text as the bean's info, name and label with cell id -1, appended after the
		// template's linked styles for renderCss.
		if (this.linkedCsses == null) {
			return false;
		}
		LinkedCss cell;
		cell = (LinkedCss) BeanFactory.getClass("LinkedCss", new Object[] { this });
		CellBean model = new CellBean();
		model.assitInfo = css;
		model.cellName = css;
		model.cellId = -1;
		model.cellLabel = css;
		cell.setData(model);
		linkedCsses.add(cell);
		return true;
	}
	
	/**
	 * 取表单模板中带事件（定义Js数据）的控件
	 * @return List<List<CellEventBean>> 提供给页面Js信息
	 */
	public ArrayList getCellEventForMobile() {
		// Gives one list per cell that reports mobile event data, in cell-id order; empty slots
		// and cells that return null are skipped.
		ArrayList list = new ArrayList();
		for (int i = 0; i < cells.length; i++) {
			if(cells[i] == null){
				continue;
			}
			ArrayList cellEvent = cells[i].getEventForMobile();
			if(cellEvent != null){
				list.add(cellEvent);
			}
		}
		return list;
	}

	public void setNewPattern(boolean isnewCreate) {
		this.newPattern = isnewCreate;
	}

	public boolean isNewPattern() {
		return newPattern;
	}
	
	public void setOldPattern(boolean isoldCreate) {
		this.oldPattern = isoldCreate;
	}

	public boolean isOldPattern() {
		return oldPattern;
	}
}
