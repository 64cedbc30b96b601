/*
 * Base form cell that keeps a cell's layout, HTML attributes, CSS classes, context menu and event
 * handlers, and writes them as HTML into the form instance's writer. setData loads the CellBean
 * model, and the protected setters (setStyle, setClassName, setGroup, setCondition and others)
 * fill the attributes, style and classNames maps that the render helpers later read. render emits
 * the pieces in a fixed order, nesting each child's own render between this cell's start and end
 * tags. Per-instance state such as value, text, enabled, visible and print is read from the
 * FormCell at formInstance.getCell()[id], so id must be loaded before rendering. setParentControls
 * keeps the parent and child links consistent in both directions.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.CellEvent;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class Cell extends BaseClass implements ICell {
	private static final long serialVersionUID = 1l;
	private static Logger log = Logger.getLogger(Cell.class);	
	/**
	 * 事件上限
	 */
	public static int MAXEVENT = 100;
	
	/**
	 * 属性集合
	 */
	protected TreeMap attributes = null;
	
	/**
	 * 是否允许用户输入
	 */
	protected boolean blank = true;
	/**
	 * 边框厚度：0代表无边框
	 */
	protected int border = 0;
	/**
	 * 子对象位置<br>
	 * 默认为空，为空时取父级的子对象位置，无父级时取默认值。
	 */
	protected String childPosition;
	/**
	 * 格式代码（带实例前缀）
	 */
	protected String cellId = null;
	/**
	 * 格式类型
	 */
	protected int cellType;
	/**
	 * class集合
	 */
	protected TreeMap classNames = null;
	/**
	 * 业务编码类型
	 */
	protected String[] commWordType = null;
	/**
	 * 子格式集合
	 */
	protected List controls = null;	
	
	/**
	 * 条件格式关联
	 */
	protected int condition;
	/**
	 * 文本
	 */
	protected String cellBody = "";
	
	/**
	 * 名称
	 */
	protected String cellName = null;
	/**
	 * 实例前缀
	 */
	protected String cellPrefix = "";
	/**
	 * 对象模型
	 */
	protected CellBean data = null;
	/**
	 * 是否有效，默认有效
	 */
	protected boolean enabled = true;
	/**
	 * 事件集合
	 */
	protected CellEvent[] events;
	
	/**
	 * 分组信息
	 */
	protected int[] groups = null;
	/**
	 * 是否已经产品过html代码
	 */
	protected boolean hasRender = false;
	/**
	 * 格式高度
	 */
	protected int height = 0;	
	/**
	 * 高度刻度
	 */
	protected String heightScale;
	/**
	 * 格式代码
	 */
	protected int id = -1;
	/**
	 * 初始化脚本
	 */
	protected StringBuffer initScript;
	/**
	 * 标签
	 */
	protected String label = null;

	/**
	 * 默认值时间
	 */
	protected int defaultValueTime;
		
	/**
	 * left
	 */
	protected int left = 0;
	/**
	 * 权限等级
	 */
	protected int limit = 1;	
	/**
	 * 最后修改时间
	 */
	protected Date modifyTime;
	/**
	 * 位置
	 */
	protected String position = SheetConstants.CELL.DEFAULTVALUE.POSITION_2;
	/**
	 * 是否打印状态下显示
	 */
	protected boolean print = true;
	/**
	 * 是否只读或禁用，默认为false
	 */
	protected boolean readonly = false;
	/**
	 * 缓存html流
	 */
	protected StringBuffer renderHtml = null;
	
	/**
	 * style集合
	 */
	protected TreeMap style = null;	
	/**
	 * 制表位
	 */
	protected int tabindex = 0;
	/**
	 * 标签名
	 */
	protected String tagName = null;
	
	/**
	 * 文字映射字段
	 */
	protected String textField;
	/**
	 * top
	 */
	protected int top = 0;
	/**
	 * 宽度
	 */
	protected int width = 0;
	/**
	 * 宽度刻度
	 */
	protected String widthScale;
	
	/**
	 * 值映射字段
	 */
	protected String valueField;
	
	/**
	 * 是否可视，默认可视
	 */
	protected boolean visible = true;
	
	/**
	 * 右键菜单集合
	 */
	private TreeMap contextMenu = null;
	/**
	 * 上级控件
	 */
	private ICell parentControls = null;
	
	/**
	  * 用户自定义信息。
	  */
	public String userDefinfo;	
	/**
	 * 格式基类建立
	 */
	public Cell() {
		// The events array is sized from MAXEVENT when each cell is built, and slot i holds the
		// event whose id is i. The scan loops below run up to MAXEVENT, so they assume it still
		// equals the array length.
		events = new CellEvent[MAXEVENT];
		controls = new ArrayList();
		attributes = new TreeMap();		
		// The "cet" attribute gets the simple class name: for
		// com.dormetia.pms.platform.form.service.cell.Cell, lastIndexOf(".") + 1 points just past
		// the last dot, giving "Cell". A subclass gets its own name, and renderCommonAttribute
		// writes it out like any other attribute.
		String className = getClass().getName();
		int index = className.lastIndexOf(".") + 1;
		attributes.put("cet", className.substring(index));
	}
	
	@Override
	public void addEvent(CellActionBean action) {
		// A null action is ignored. The action's event id is used directly as the array index, so
		// it must lie in 0..MAXEVENT-1. If an event already occupies that slot, the action is
		// appended to it; otherwise a new CellEvent is created there.
		if (action == null) {
			return;
		}
		int eventId = action.getEventId();
		CellEvent event = events[eventId];
		if (event != null) {
			event.addAction(action);
		} else {
			events[eventId] = new CellEvent(action);
		}
	}

	/**
	 * 增加事件
	 * 
	 * @param eventCode
	 *            事件代码
	 * @param strAction
	 *            事件响应方法
	 */
	@Override
	public void addEvent(String eventCode, String strAction) {
		// The lookup is by event code, so repeated calls with the same code append actions to one
		// CellEvent. Each action is tagged with the current id, which stays -1 until setData has
		// run.
		CellEvent cellEvent = getEvent(eventCode);
		if (cellEvent != null) {
			cellEvent.addAction(id, strAction);
		} else {
			// A code that CellEvent cannot map returns a negative id; it is only logged and
			// nothing is stored.
			int eventId = CellEvent.getEventId(eventCode);
			if (eventId >= 0) {
				cellEvent = new CellEvent(eventId, id, strAction);
				events[eventId] = cellEvent;
			} else {
				log.error("未处理的事件："+eventCode);
			}
		}
	}

	/**
	 * 清空事件
	 */
	public void clearEvent(){
		for (int i = 0; i < MAXEVENT; i++) {
			events[i] = null;
		}
	}
	
	@Override
	public TreeMap getAttributes() {
		return attributes;
	}	
	
	/**
	 * 获取事件
	 * 
	 * @param eventCode
	 *            事件代码
	 */
	public CellEvent getEvent(String eventCode) {
		// This is a linear scan over every slot. The first event with a matching code is returned,
		// and null means the code is not registered.
		for (int i = 0; i < MAXEVENT; i++) {
			if (events[i] != null && events[i].getEventCode().equals(eventCode)) {
				return events[i];
			}
		}
		return null;
	}
	
	/**
	 * 获取移动端事件，无事件时返回null
	 * @return 格式代码及事件集合
	 */
	@Override
	public ArrayList getEventForMobile(){
		// The loop runs to events.length rather than MAXEVENT. Each event contributes its own list
		// only when that list is non-null.
		ArrayList eventsList = new ArrayList();		
		for(int i=0;i<this.events.length;i++){
			if(this.events[i]!=null){
				ArrayList eventList = events[i].getEventForMobile();
				if(eventList != null){
					eventsList.add(eventList);
				}
			}
		}
		if(eventsList.size() == 0){
			return null;
		}
		// The result has the shape [Integer id, list of per-event lists]. For example, id 5 with
		// one event that yields a list gives [5, [[...]]].
		ArrayList list = new ArrayList();
		list.add(new Integer(this.id));
		list.add(eventsList);
		return list;
	}
	/**
	 * 取边框
	 */
	public int getBorder() {
		return border;
	}
	
	/**
	 * 格式文本
	 */
	public String getCellBody() {
		return cellBody;
	}
	
	/**
	 * 获取格式Id
	 */
	public String getCellId() {
		return this.cellId;
	}	
	
	/**
	 * 获取格式名称
	 */
	@Override
	public String getCellName() {
		return cellName;
	}

	/**
	 * 获取格式前缀
	 */
	public String getCellPrefix() {
		return cellPrefix;
	}
	
	public int getCellType() {
		return cellType;
	}
	
	/**
	 * 获取子对象位置。
	 */
	@Override
	public String getChildPosition() {
		// The position is resolved up the parent chain. An explicit value wins; otherwise the
		// parent's answer is used, which may recurse further; at the root the default applies.
		if (childPosition == null) {
			if (parentControls != null) {
				return parentControls.getChildPosition();
			} else {
				return SheetConstants.CELL.DEFAULTVALUE.CHILD_POSITION;
			}
		} else {
			return childPosition;
		}
	}

	public String[] getCommWordType() {
		return commWordType;
	}	
	
	public int getCondition() {
		return condition;
	}
	
	/**
	 * 获取对象集合
	 */
	@Override
	public List getControls() {
		return controls;
	}	

	/**
	 * 获取对象模型
	 */
	public CellBean getData() {
		return data;
	}
	
	public int[] getGroups(){
		return groups;
	}
	/**
	 * 取高度
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * 获取格式代码
	 */
	@Override
	public int getId() {
		return this.id;
	}
	
	public int getLeft() {
		return left;
	}
	
	/**
	 * 获取对象权限范围
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * 获取最后修改时间
	 */
	public Date getModifyTime() {
		return modifyTime;
	}	
	
	public ICell getParentControls() {
		return parentControls;
	}

	
	/**
	 * 返回html字符流
	 */
	public StringBuffer getRenderHtml() {
		return renderHtml;
	}
	
	/**
	 * 将实例渲染为html代码
	 * @param form 窗体实例
	 */
	public void getRenderHtml(FormInstance form) throws Exception{
		render(form);
	}
	
	public TreeMap getStyle() {
		return style;
	}
	
	public int getTabindex() {
		return tabindex;
	}
	
	/**
	 * 获取表格关联ID
	 * 
	 * @return String
	 */
	public String getTableLinkId() {
		return this.data.tableLinkId;
	}
	
	/**
	 * 可编辑用户范围信息
	 */
	public String getLimitInfo() {
		return this.data.LimitInfo;
	}
	
	/**
	 * 获取范围标识<br>
	 * 为空时返回null。
	 */
	@Override
	public String[] getLimitInfoArray() {
		// A null or empty converted array is reported as null, so callers only have to test for
		// one case.
		Object[] temp = StringTool.strToArray(this.data.LimitInfo);
		if (temp == null || temp.length == 0) {
			return null;
		} else {
			return (String[]) temp;
		}
	}

	public String getTagName() {
		return tagName;
	}
	
	/**
	 * 获取格式控件的文本
	 * 
	 * @param formCell
	 * @return
	 */
	@Override
	public String getText(FormCell formCell) {
		return formCell.getText();
	}
	
	/**
	 * 取text属性名称
	 * 
	 * @return
	 */
	public String getTextAttribute() {
		return "value";
	}
	
	@Override
	public String getTextField() {
		return textField;
	}
	
	public int getTop() {
		return top;
	}
	
	/**
	 * 获取单元格的cv，与text一致
	 * 
	 * @param formCell
	 * @return
	 */
	@Override
	public String getValue(FormCell formCell) {
		return formCell.getText();
	}
	
	/**
	 * 取value属性名称
	 * 
	 * @return
	 */
	public String getValueAttribute() {
		return "value";
	}

	@Override
	public String getValueField() {
		return valueField;
	}

	
	public int getWidth() {
		return width;
	}
	
	/**
	 * 取宽度刻度
	 */
	public String getWidthScale() {
		return widthScale;
	}
	
	/**
	 * 判断是否存在于指定的事件
	 * 
	 * @param eventCode
	 *            事件代码
	 * @return
	 */
	public boolean hasEvent(String eventCode) {
		if(eventCode==null||eventCode.length()==0){
			return false;
		}
		for (int i = 0; i < MAXEVENT; i++) {
			if (events[i]!= null&& eventCode.equals(events[i].getEventCode())) {
				return true;
			}
		}
		return false;
	}

	public boolean isBlank() {
		return blank;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isHasRender() {
		return hasRender;
	}
	/**
	 * 是否需要保存
	 * 
	 * @return
	 */
	public boolean isNeedSave() {
		// Only the exact value 1 counts as needing a save. data must already be set by setData.
		if (this.data.isNeedSave == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPrint() {
		return print;
	}

	public boolean isReadonly() {
		return readonly;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * 渲染html代码
	 * @param form 窗体实例
	 */
	public void render(FormInstance form) throws Exception{
		// Children are rendered after the start tag and before the body and end tag, so their HTML
		// nests inside this element. The context menu follows the closing tag. renderInstanceValue
		// and renderScriptObject do nothing here and act as hooks.
		renderInstanceValue(form);
		renderStartTag(form);		
		renderChild(form);//格式依赖的子格式			
		renderBody(form);//格式文本
		renderEndTag(form);		
		renderContextMenu(form);
		renderScriptObject(form);
	}
	
	/**
	 * 渲染实例值，默认不做处理
	 * @param formInstance
	 */
	public void renderInstanceValue(FormInstance formInstance) {
	}
	

	
	/**
	 * 渲染后续工作
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	@Override
	public void renderAfterEnd(FormInstance formInstance) throws Exception {
	}
	
	/**
	 * 格式需要保存到数据库，格式根据模型重新定义如何保存。
	 * 
	 * @param formInstance
	 *            窗体对象
	 * @param sqlStrs
	 *            sql集合
	 */
	@Override
	public void save(FormInstance formInstance, List sqlStrs) {
	}		
	
	public void setBlank(boolean blank) {
		this.blank = blank;
	}
	
	/**
	 * 格式文本
	 */
	public void setCellBody(String cellBody) {
		this.cellBody = cellBody;
	}	
	
	/**
	 * 设置格式模型对象
	 * 
	 * @param model
	 *            CellBean模型对象
	 */
	@Override
	public void setData(CellBean model) throws Exception {
		// A null model is ignored, and all earlier state is kept.
		if (model == null) {
			return;
		}
		this.data = model;
		this.cellType = model.cellType;
		this.id = model.cellId;
		this.label = model.cellLabel;	
		this.defaultValueTime = model.defaultValueTime;
		// cellId is the prefix plus the numeric id; for example, prefix "" and id 12 give "12".
		// setCellId also writes this value as the id and name attributes.
		this.setCellId(cellPrefix + this.id);
		this.setName(model.cellName);
		this.userDefinfo = model.userDefinfo;
		// modifyTime is parsed only from a non-empty createDate; otherwise it keeps its previous
		// value.
		if (model.createDate != null && model.createDate.length() != 0) {
			modifyTime = DateTool.parseDate(model.createDate);
		}
	}
	
	/**
	 * 设置默认值，下拉和复选格式不处理
	 * 
	 * @param formInstance
	 *            窗体对象
	 */
	@Override
	public void setDefault(FormInstance formInstance) {
		// The label serves as the default-value template.
		String defaultValue = this.label;
		// The type name comes from SheetConstants. ComboBox and Check skip this whole branch, and
		// that includes their children's defaults.
		String cellType = SheetConstants.CELL.getType(this.cellType);
		//下拉或复选的默认值不在此处理
		if (cellType.equals("ComboBox") || cellType.equals("Check")) {
			
		} else {
			defaultValue = StringTool.replaceKeyWord(defaultValue, formInstance);
			defaultValue = FormInstance.replaceParaValue(defaultValue, formInstance);
			
			// Children set their defaults before this cell writes its own text.
			for (int i = 0; i < controls.size(); i++) {
				((ICell) controls.get(i)).setDefault(formInstance);
			}
			// An empty result leaves the instance text unchanged. id must be a valid index into
			// getCell(), because this method does no bounds check.
			if (!StringTool.isEmpty(defaultValue)) {
				formInstance.getCell()[this.id].setText(defaultValue);
			}	
		}
	}
	
	public void setEnabled(boolean enabled) {	
		this.enabled = enabled;
	}
	
	/**
	 * 取高度刻度
	 */
	public String getHeightScale() {
		return this.heightScale;
	}	
	
	/**
	 * 设置高度刻度
	 */
	public void setHeightScale(String heightScale) {
		// The scale is cleared only when one is already stored and the new value is "" or "0"; in
		// that case the height style entry is left as it was. Any other value is stored and
		// written as CSS height, so "50%" gives height:50%. style must be non-null.
		if(this.heightScale != null && (heightScale.length()==0 || heightScale.equals("0"))){//当前高度刻度非空
			this.heightScale = null;
		}else{
			this.heightScale = heightScale;
			this.style.put("height", this.heightScale);
		}
	}	
	
	/**
	 * 由权限等级设置可视、可用、可输入
	 * @param limit 权限范围
	 */
	public void setLimit(int limit) {
		// Mapping: 0 gives hidden, disabled and no input; 1 gives visible and disabled; 2 gives
		// visible and enabled without input; 3 gives all three. The render helpers read these
		// flags from the FormCell instance, not from these fields.
		this.limit = limit;
		switch (limit) {
		case 0:
			setVisible(false);
			setEnabled(false);
			setBlank(false);
			break;
		case 1:
			setVisible(true);
			setEnabled(false);
			setBlank(false);
			break;
		case 2:
			setVisible(true);
			setEnabled(true);
			setBlank(false);
			break;
		case 3:
			setVisible(true);
			setEnabled(true);
			setBlank(true);
			break;
		default:
			// Any level outside 0..3 is treated like level 1.
			setVisible(true);
			setEnabled(false);
			setBlank(false);
			break;
		}
	}

	/**
	 * 设置是否只读或禁用
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	/**
	 * 设置可视状态
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}	
	
	/**
	 * 设置宽度刻度
	 */
	public void setWidthScale(String widthScale) {
		// A "" or "0" scale clears widthScale but keeps whatever width setWidth already wrote. Any
		// other value replaces the width style, so setWidth(120) followed by setWidthScale("50%")
		// ends with width:50%.
		if (widthScale != null && (widthScale.length() == 0 || widthScale.equals("0"))) {
			this.widthScale = null;
		} else {
			this.widthScale = widthScale;
			this.style.put("width", widthScale);
		}
	}		
	
	/**
	 * 将格式属性转换为HTML代码串
	 * 
	 * @param name
	 *            属性名称
	 * @param value
	 *            属性值
	 * @return
	 */
	protected String attributeToString(String name, String value) {
		// This builds a leading-space attribute from the value as given; for example, ("id","12")
		// gives  id="12".
		StringBuffer out = new StringBuffer(128);
		out.append(" ").append(name);
		out.append("=\"").append(value);
		out.append("\"");
		return out.toString();
	}
	
	/**
	 * 取当前class集合
	 * 
	 * @return
	 */
	protected TreeMap getClassNames() {
		return this.classNames;
	}
	
	/**
	 * 取位置属性
	 */
	protected String getPosition() {
		return position;
	}
	
	/**
	 * 无重绘，属性修改显示修改
	 */
	public void noRender() {
		// Clears hasRender. Setters that change layout or identity call this method.
		this.hasRender = false;
	}
	
	/**
	 * 格式属性渲染
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderAttribute(FormInstance formInstance) throws Exception {
		// By default only the common attributes are written; subclasses can override this to add
		// more.
		renderCommonAttribute(formInstance);
	}
	
	/**
	 * 输出允许用户输入属性<br>
	 * b属性：默认true(不加此属性)，其他都显示false。
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderBlank(FormInstance formInstance) throws Exception {

		// If the id lies beyond the instance array, or the instance cell is null, nothing is
		// written.
		if (this.id >= formInstance.getCell().length|| formInstance.getCell()[this.id] == null) {
			return;
		}
		// b is written only when input is not allowed but the cell is still enabled. A disabled
		// cell gets no b attribute.
		if (!formInstance.getCell()[this.id].isBlank()&& formInstance.getCell()[this.id].isEnabled()) {        
			Writer writer = formInstance.getRenderHtml();
			writer.write(" b=\"");
			writer.write(SheetConstants.HTML.ATTFALSE);
			writer.write("\"");
		}

	}
	
	/**
	 * 格式文本渲染
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderBody(FormInstance formInstance) throws Exception {
		Writer writer = formInstance.getRenderHtml();
		if (cellBody != null) {
			// The substituted text is stored back into cellBody. Later renders and getCellBody
			// therefore see the replaced text.
			cellBody = StringTool.replaceKeyWord(cellBody);
			writer.write(cellBody);
		}
	}			
	
	/**
	 * 渲染子格式代码
	 * 			
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderChild(FormInstance formInstance) throws Exception {
		if (controls == null) {
			return;
		}

		formInstance.getRenderHtml();
		// Each child writes into the same writer through its own render, in list order.
		for (int i = 0; i < controls.size(); i++) {
			ICell c = (ICell) controls.get(i);
			c.render(formInstance);
		}
	}
		
	/**
	 * 渲染类名称代码，如需要输出读权限和写权限控制，可在该方法中扩展
	 * 
	 * @param formInstance
	 *            实例对象
	 * @throws Exception
	 */
	protected void renderClass(FormInstance formInstance) throws Exception{
		Writer writer = formInstance.getRenderHtml();
		// The class attribute is always written, and it is class="" when no names apply.
		writer.write(" class=\"");
		renderCommonClass(formInstance);
		writer.write("\"");
	}
	
	/**
	 * 输出普通属性
	 * 
	 * @param formInstance
	 *            窗体对象
	 * @throws Exception
	 */
	protected void renderCommonAttribute(FormInstance formInstance)  throws Exception{
		Writer writer = formInstance.getRenderHtml();
		// attributes is a TreeMap, so attributes come out in sorted key order. A null value
		// produces empty quotes.
		Iterator it = this.attributes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();

			writer.write(" ");
			writer.write(entry.getKey().toString());
			writer.write("=\"");
			if(entry.getValue()!=null){
				// When the session holds "weChatAdaptRate", width and left are scaled by that
				// rate; without the rate they pass through unchanged.
				if("width".equalsIgnoreCase(entry.getKey().toString().trim())||"left".equalsIgnoreCase(entry.getKey().toString().trim())){
					Object mobileRate = Global.getContext().getSession("weChatAdaptRate");
					if(mobileRate!=null){
						
						// A percentage width is copied unchanged. A left value is always scaled.
						if("width".equalsIgnoreCase(entry.getKey().toString().trim())&&entry.getValue().toString().indexOf("%")>-1){//相对宽度处理
							writer.append(entry.getValue().toString());
						}else{
							// A "px" suffix is stripped and the number is multiplied by the rate.
							// At rate 0.5, "200px" gives 100.0px; "1px" gives 0.5, which is raised
							// to 1.0px. A non-numeric value throws NumberFormatException.
							String pData = entry.getValue().toString().trim();
							if(pData.indexOf("px")>-1){
								pData = pData.substring(0,pData.indexOf("px"));
							}
							double actData = Double.parseDouble(pData)*Double.parseDouble(mobileRate.toString().trim());
							if(actData<1)actData=1;
							writer.append(actData+"px");
						}
					}else{
						writer.append(entry.getValue().toString());
					}
				}else{
					writer.write(entry.getValue().toString());
				}			
			}
			writer.write("\"");
		}
	}

	/**
	 * 输出普通类名称,默认将read及edit样式单独处理
	 * 
	 * @param formInstance
	 *            窗体对象
	 * @throws Exception
	 */	
	protected void renderCommonClass(FormInstance formInstance) throws Exception{
		// Nothing is written when classNames is null.
		if (this.classNames == null) {
			return;
		}

		Writer writer = formInstance.getRenderHtml();
		StringBuffer className = new StringBuffer(16);
		Iterator it = this.classNames.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = entry.getKey().toString();
			// The read and edit classes are left out here; renderReadClass and renderEditClass
			// emit them separately.
			if(!key.equals("read") && !key.equals("edit")){
				className.append(" ").append(entry.getValue().toString());
			}
		}

		// The leading space is dropped. For example, {align:"c1", edit:"e1", text:"t1"} gives "c1
		// t1".
		if (className.length() > 1) {
			writer.write(className.substring(1));
		}
	}
	
	/**
	 * 渲染普通style对象
	 * 
	 * @param formInstance
	 *            窗体对象
	 * @throws Exception
	 */
	protected void renderCommonStyle(FormInstance formInstance)	throws Exception {
		//格式的style刷新过程
		Writer writer = formInstance.getRenderHtml();		
		// Declarations are joined as key:value; in sorted key order and written once at the end.
		StringBuffer styles = new StringBuffer(128);
		Iterator it = this.style.entrySet().iterator();
		while (it.hasNext()) {			
			Map.Entry entry = (Map.Entry) it.next();//多个样式集合
			styles.append(entry.getKey().toString());
			styles.append(":");
			//width和left属性在存在微信适配比例时，以px结尾的值按比例缩放
			if("width".equalsIgnoreCase(entry.getKey().toString().trim())||"left".equalsIgnoreCase(entry.getKey().toString().trim())){
				Object mobileRate = Global.getContext().getSession("weChatAdaptRate");
				if(mobileRate!=null){
					if("width".equalsIgnoreCase(entry.getKey().toString().trim())&&entry.getValue().toString().indexOf("%")>-1){//相对宽度处理
						styles.append(entry.getValue().toString());
					}else{
						String pData = entry.getValue().toString().trim();
						if(pData.indexOf("px")>-1){
							pData = pData.substring(0,pData.indexOf("px"));
						}
						// The scaling matches renderCommonAttribute, except that zero is kept. At
						// rate 0.5, "0px" gives 0.0px here, while the attribute version gives
						// 1.0px.
						double actData = Double.parseDouble(pData)*Double.parseDouble(mobileRate.toString().trim());
						if(actData<1&&actData!=0)actData=1;
						styles.append(actData+"px");
					}
				}else{
					styles.append(entry.getValue().toString());
				}					
			}else{
				styles.append(entry.getValue().toString());
			}
			
			styles.append(";");
		}
		writer.write(styles.toString());
	}
	
	/**
	 * 输出右键菜单代码
	 * 
	 * @param formInstance
	 *            窗体对象
	 * @throws Exception
	 */
	protected void renderContextMenu(FormInstance formInstance) throws Exception {
		Writer writer = formInstance.getRenderHtml();
		// Nothing is emitted when the menu map is null or empty.
		if (contextMenu != null && !contextMenu.isEmpty()) {
			if (writer != null) {
				// The div is hidden and has the id "menu" plus the cell id; for id 7 it is menu7,
				// and click or blur calls hiddenMenu(7).
				writer.write("<div id=\"menu");
				writer.write(String.valueOf(id));
				writer.write("\" onclick=\"hiddenMenu(");
				writer.write(String.valueOf(id));
				writer.write(")\" onblur=\"hiddenMenu(");
				writer.write(String.valueOf(id));
				writer.write(")\" style=\"display:none;position:absolute;z-index:101;background-color:#ffffe1;border:1px solid #000000;font-size:12px\">");
				writer.write("<table>");
				Iterator it = contextMenu.entrySet().iterator();
				while (it.hasNext()) {
					
					// Each entry becomes one table row in key order. The key is written as the
					// link text and the value as the onclick script, both as given.
					Map.Entry entry = (Map.Entry) it.next();
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					writer.write("<tr>");
					writer.write("<td>");
					writer.write("<a href=\"#\" onclick=\"");
					writer.write(value);
					writer.write("\">");
					writer.write(key);
					writer.write("</a>");
					writer.write("</td>");
					writer.write("</tr>");
				}

				writer.write("</table>");
				writer.write("</div>");
			}
		}
	}

	/**
	 * 编辑状态样式类输出
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderEditClass(FormInstance formInstance) throws Exception {
		if (this.classNames == null) {
			return;
		}

		Writer writer = formInstance.getRenderHtml();
		// Nothing is written if there is no instance cell for this id.
		if (this.id >= formInstance.getCell().length|| formInstance.getCell()[this.id] == null) {
			return;
		}

		// The leading space lets this name follow other names inside the same class attribute.
		if (this.classNames.containsKey("edit")) {//edit
			writer.write(" ");
			writer.write(this.classNames.get("edit").toString());
		}
	}

	/**
	 * 输出不可用属性，默认可用(不加此属性)，不可用时输出d=1 disabled。
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderEnable(FormInstance formInstance) throws Exception{
		
		if (this.id >= formInstance.getCell().length|| formInstance.getCell()[this.id] == null) {
			return;
		}
		if (!formInstance.getCell()[this.id].isEnabled()) {       
			Writer writer = formInstance.getRenderHtml();
			writer.write(" d=1 disabled=\"");
			writer.write(SheetConstants.HTML.ATTTRUE);
			writer.write("\"");
		}
	}
	
	/**
	 * 渲染结束标签代码
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderEndTag(FormInstance formInstance) throws Exception {
		Writer writer = formInstance.getRenderHtml();
		writer.write("</");
		writer.write(tagName);
		writer.write(">");
		// The init script is written right after the closing tag, and only when it is non-empty.
		if (initScript != null && initScript.length() > 0) {//输出格式初始化脚本
			writer.write("<script>");
			writer.write(initScript.toString());
			writer.write("</script>");
		}		
	}
	
	/**
	 * 渲染事件响应程序
	 * 
	 * @param formInstance
	 *            窗体实例对象
	 */
	protected void renderEvent(FormInstance formInstance) {
		
		// Ids beyond the instance array are skipped.
		if (this.id >= formInstance.getCell().length) {//如果fi中格式集合长度不够，直接返回，异常Instance中可包含未知的Id
			return;
		}
		FormCell fc = formInstance.getCell()[this.id];
		// A missing or disabled instance cell gets no handlers.
		if (fc == null || !fc.isEnabled()) {
			return;
		}
		StringBuffer sb = new StringBuffer(128);
		for (int i = 0; i < MAXEVENT; i++) {//遍历格式实例对象事件集合
			if (events[i] != null) {//多个事件集合
				String sender;
				// onload handlers are bound to window; every other event is bound to the cell,
				// looked up by its id.
				if ("onload".equals(events[i].getEventCode())) {
					sender = "window";
				} else {
					sender = "defaultForm.getCellById(" + this.id+ ")";//CEvent传入的参数，用于渲染Dom
				}
				sb.append(events[i].toString(sender));
			}
		}
		// The script key for id 7 is "form_obj_cell_7_event". It is registered even when no event
		// exists and the string is empty.
		formInstance.addScript("form_obj_cell_" + this.id + "_event",sb.toString());
	}
	
	/**
	 * 获取事件响应程序脚本
	 * 
	 */
	protected String getEventScript(FormInstance formInstance) {
		
		// The guards match renderEvent, but this method returns "" instead of registering a
		// script.
		if (this.id >= formInstance.getCell().length) {//如果fi中格式集合长度不够，直接返回，异常Instance中可包含未知的Id
			return "";
		}
		FormCell fc = formInstance.getCell()[this.id];
		if (fc == null || !fc.isEnabled()) {
			return "";
		}
		StringBuffer sb = new StringBuffer(128);
		for (int i = 0; i < MAXEVENT; i++) {//遍历格式实例对象事件集合
			if (events[i] != null) {//多个事件集合
				String sender;
					// There is no special case for onload here: every event is bound to the cell
					// lookup.
					sender = "defaultForm.getCellById(" + this.id+ ")";//CEvent传入的参数，用于渲染Dom
				sb.append(events[i].toString(sender));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 输出不可打印属性，默认可打印(不加此属性)，其他都显示print:none;。
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderPrint(FormInstance formInstance) throws Exception{
		// This writes a bare CSS declaration, so the caller must have a style attribute open.
		if (this.id >= formInstance.getCell().length|| formInstance.getCell()[this.id] == null) {
			return;
		}
		if (!formInstance.getCell()[this.id].isPrint()) {
			Writer writer = formInstance.getRenderHtml();
			writer.write("print:none;");

		}

	}
	
	/**
	 * 读样式类输出
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderReadClass(FormInstance formInstance)throws Exception {
		if (this.classNames == null) {
			return;
		}
		Writer writer = formInstance.getRenderHtml();

		// Unlike renderEditClass, there is no check on the instance cell.
		if (classNames.containsKey("read")) {
			writer.write(" ");
			writer.write(classNames.get("read").toString());

		}

	}
	
	/**
	 * 渲染JavaScript对象代码
	 * @param formInstance 窗体实例
	 */
	protected void renderScriptObject(FormInstance formInstance){
	}
	
	/**
	 * 渲染格式起始标签代码
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderStartTag(FormInstance formInstance) throws Exception {
		Writer writer = formInstance.getRenderHtml();
		// The tag is built as "<", the tag name, the attributes from renderAttribute, then ">".
		writer.write("<");
		writer.write(tagName);
		renderAttribute(formInstance);
		writer.write(">");
	}
	
	/**
	 * 渲染style对象
	 * 
	 * @param formInstance
	 *            窗体实例
	 * @throws Exception
	 */
	protected void renderStyle(FormInstance formInstance) throws Exception{
		Writer writer = formInstance.getRenderHtml();
		// The visible and print declarations are not added here; only the style map is written.
		writer.write(" style=\"");
		renderCommonStyle(formInstance);
		writer.write("\"");
	}
		
	/**
	 * 输出实例值属性，仅处理value和cv，text进行HTML编码处理
	 * @param formInstance
	 */
	protected void renderValue(FormInstance formInstance) throws Exception{
		Writer writer = formInstance.getRenderHtml();
		// Nothing is written when the id is out of range or the instance cell is null.
		if (this.id < formInstance.getCell().length&& formInstance.getCell()[this.id] != null) {
			if (formInstance.getCell()[this.id].getValue() != null&& formInstance.getCell()[this.id].getValue().length() != 0) {
				writer.write(" cv=\"");
				// The value is JSON-encoded first and then HTML-escaped for the cv attribute. An
				// empty value is skipped.
				writer.write(StringTool.escapeHtml(StringTool.toJson(formInstance.getCell()[this.id].getValue())));
				writer.write("\"");
			}
			if (formInstance.getCell()[this.id].getText() != null&& formInstance.getCell()[this.id].getText().length() != 0) {
				writer.write(" value=\"");
				// The text is HTML-escaped into the value attribute. An empty text is skipped.
				writer.write(StringTool.escapeHtml(formInstance.getCell()[this.id].getText()));
				writer.write("\"");
			}
		}
	}
	
	/**
	 * 输出隐藏属性，默认可视(不加此属性)，其他都显示display:none;。
	 * 
	 * @param formInstance
	 * @throws Exception
	 */
	protected void renderVisible(FormInstance formInstance) throws Exception{
		
		if (this.id >= formInstance.getCell().length
				|| formInstance.getCell()[this.id] == null) {
			return;
		}
		if (!formInstance.getCell()[this.id].isVisible()) {
			
			Writer writer = formInstance.getRenderHtml();
			writer.write("display:none;");

		}
	}	
	
	/**
	 * 设置边框
	 */
	protected void setBorder(int lineWidth) {
		this.border = lineWidth;
		// A positive width uses the long-hand properties, so 2 gives border-width:2px with solid
		// style. Zero writes the shorthand border:0px. A negative width updates only the field.
		if (border > 0) {
			style.put("border-width", this.border+ "px");
			style.put("border-style","solid");
			style.put("border-color",SheetConstants.CELL.LINECOLOR);
			style.remove("border");
		} else if (border == 0) {
			style.put("border", "0px");
			style.remove("border-width");
			style.remove("border-style");
			style.remove("border-color");
		}
	}
	
	/**
	 * 设置Id
	 * 
	 * @param cellId
	 *            前缀+格式代码
	 */
	protected void setCellId(String cellId) {
		this.cellId = cellId;
		// The id and name attributes both receive the same prefixed id.
		attributes.put("id", cellId);
		attributes.put("name", cellId);
	}
	/**
	 * 设置样式类名称。
	 * 1.文字颜色。
	 * 2.对齐样式。
	 * 3.字体样式（加粗、下划线、倾斜）。
	 * 4.只读及编辑时的样式。（背景颜色）
	 * 5.边框样式。
	 */
	protected void setClassName(){
		//1.文字颜色。
		if(data.textColorStyle!=null && data.textColorStyle.length()!=0){
			// Each non-empty class from data is stored under a fixed key; a null or empty source
			// leaves any existing entry. data, classNames and style must all be set.
			classNames.put("text",data.textColorStyle );
		}
		
		//2.对齐样式。
		if(data.alignStyle!=null && data.alignStyle.length()!=0){
			classNames.put("align",data.alignStyle );
		}
		
		//3.字体样式（加粗、下划线、倾斜）。
		if(data.fontStyle!=null && data.fontStyle.length()!=0){
			classNames.put("font",data.fontStyle );
		}
		
		//4.只读及编辑时的样式。
		if(data.readBkColorStyle!=null && data.readBkColorStyle.length()!=0){
			classNames.put("read",data.readBkColorStyle);
		}
		if(data.bkColorStyle!=null&&data.bkColorStyle.length()!=0){
			classNames.put("edit",data.bkColorStyle);
		}
		//5.边框样式
		if(data.borderStyle!=null&&data.borderStyle.length()!=0){
			classNames.put("border",data.borderStyle);
			// This removes the inline border-color that setBorder adds, because inline style takes
			// precedence over a class in CSS. The removal only matters if setBorder ran first.
			style.remove("border-color");
		}
	}
   /**
    * 增加一个外部classname
    * @param classId
    * @param className
    */
	public void addClassName(String classId,String className){
		// Calling this with an existing classId replaces that entry.
		classNames.put(classId, className);
	}
	
	/**
	 * 设置格式对应业务编码类别type<br>
	 * 默认无类别。
	 */
	protected void setCommWordType(){
		if(data.commwordType!=null && data.commwordType.length()!=0){
			// Double quotes become "_" so the value cannot end the w="..." attribute early.
			attributes.put("w", data.commwordType.replaceAll("\"", "_"));
		}
	}
	
	/**
	 * 设置格式对应条件编号condition<br>
	 * 默认无条件，有条件时注册onchange事件。
	 */
	protected void setCondition(){
		if(data.checkCondition!=-1){
			// -1 means no condition. Otherwise this writes the c attribute and adds an onchange
			// handler; that handler is tagged with id, so setData must run first.
			condition = data.checkCondition;
			attributes.put("c", String.valueOf(condition));
			addEvent("onchange","doChange(this)");
		}
	}
	
	/**
	 * 获取格式分组,最终得到g属性
	 */
	protected void setGroup(){
		if(data.cellGroupInfo!=null && data.cellGroupInfo.length()!=0){
			// Entries are separated by "&". In each entry, the text before the first "@" and then
			// before the first "," is the group number. For example, "12,a@b&7@c" gives groups
			// [12,7] and g="12,7". A non-numeric number throws NumberFormatException.
			String[] groupInfos = data.cellGroupInfo.split("&");
			StringBuffer groupIds = new StringBuffer(16);
			groups = new int[groupInfos.length];
			for(int i=0;i<groupInfos.length;i++){
				String groupId = groupInfos[i].split("@")[0].split(",")[0];
				groups[i] = Integer.parseInt(groupId);
				groupIds.append(",").append(groupId);
			}
			// This check matters for input such as "&", which splits into no entries, leaving
			// groups empty and g unset.
			if(groupIds.length()>0){
				attributes.put("g", groupIds.substring(1));
			}
		}
	}
	
	/**
	 * 设置高度
	 */
	protected void setHeight(int height) {
		noRender();
		this.height = height;
		// Pixel height is written only when there is no scale or the scale is "0"; otherwise the
		// scaled height set earlier stays.
		if (StringTool.isEmpty(heightScale)|| heightScale.equals("0")) {// 高度刻度为空,或者为0
			style.put("height", String.valueOf(height)+ "px");
		}
	}	
	
	/**
	 * 设置left
	 */
	protected void setLeft(int left) {
		noRender();
		this.left = left;
		// The field is always updated, but left goes into style only under absolute positioning.
		if (position.equals(DataConst.CELL.POSITION.ABSOLUTE)) {
			style.put("left", String.valueOf(left)+ "px");
		}
	}
	
	protected void setName(String cellName) {
		noRender();
		this.cellName = cellName;
	}
	
	/**
	 * 设置上级格式对象
	 */
	protected void setParentControls(ICell control) {
		// 父格式未设置或与新父格式不同时重新挂接
		if (parentControls== null || !parentControls.equals(control)) {
			// The equals check avoids adding this cell twice to the same parent. The old parent
			// loses this child and the new one gains it, and this cell and both parents are marked
			// for re-render. Passing null only detaches the cell.
			noRender();//不渲染
			if (parentControls!= null) {//父格式不为空
				parentControls.noRender();
				parentControls.getControls().remove(this);//从原父格式的子格式中去除
			}
			parentControls = control;//重新赋值父格式
			
			if (control != null) {
				control.getControls().add(this);//加入新父格式的子格式
				parentControls.noRender();
			}
		}
	}	
	
	/**
	 * 设置位置，为空时使用绝对定位。
	 */
	protected void setPosition(String position) {
		noRender();
		// A null position means absolute. A non-absolute position removes any top and left style.
		this.position = (position == null ? DataConst.CELL.POSITION.ABSOLUTE: position);
		if (!this.position.equals(DataConst.CELL.POSITION.ABSOLUTE)) {
			style.remove("top");
			style.remove("left");
		}
		style.put("position", this.position);
	}	
	
	/**
	 * 设置是否允许滚动
	 */
	protected void setScroll(String scroll) {
		// Null or NOSET adds no overflow style.
		if (scroll != null && !scroll.equals(DataConst.CELL.SCROLL.NOSET)) {
			style.put("overflow", scroll);
		}
	}
	
	/**
	 * 设置对象样式
	 */
	protected void setStyle() {
		// The order matters here. Position comes first so setTop and setLeft see it. Width comes
		// before widthScale so a real scale overrides the pixels. heightScale comes before height
		// so setHeight keeps a scale that is already set.
		setPosition(data.position);
		setTop(data.y1);
		setLeft(data.x1);
		setWidth(data.width);
		setWidthScale(data.widthScale);
		setHeightScale(data.heightScale);
		setTabindex();
		setBorder(data.lineWidth);
		setHeight(data.height);
		setScroll(data.scroll);
		if (!StringTool.isEmpty(data.zIndex)) {
			style.put("z-index", data.zIndex);
		}
	}
	
	protected void setTabindex() {
		// Only a positive dtextNum emits the tabindex attribute.
		tabindex = data.dtextNum;
		if (tabindex > 0) {
			this.attributes.put("tabindex", String.valueOf(tabindex));
		}
	}
	
	/**设置top
	 * 
	 */
	protected void setTop(int top) {
		noRender();
		this.top = top;
		// The field is always updated, but top goes into style only under absolute positioning.
		if (position.equals(DataConst.CELL.POSITION.ABSOLUTE)) {
			style.put("top", String.valueOf(top)+ "px");
		}
	}	
	
	/**设置宽度
	 * 
	 */
	protected void setWidth(int width) {
		noRender();
		this.width = width;
		// Pixel width is written only when there is no scale or the scale is "0".
		if (StringTool.isEmpty(widthScale)|| widthScale.equals("0")) {// 宽度刻度为空,或者为0
			style.put("width", String.valueOf(width)+ "px");
		}
	}

	public String getLabel() {
		return label;
	}


	@Override
	public int getDefaultValueTime() {
		return defaultValueTime;
	}

	@Override
	public FormCell createCellInstance() {
		// Each call returns a new FormCell.
		return new FormCell();
	}

	@Override
	public void saveCell(FormInstance formInstance,List sqlList,int colcommmoncellvalue) {
		
	}


}
