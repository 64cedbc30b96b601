/*
 * Abstract base for form cells that copies a CellBean into position, size, limit and field-binding
 * state, and places the cell either under a container cell or directly on the form. render
 * converts the instance value, writes the subclass HTML to the form instance and stores the
 * subclass script under a per-cell key. Events sit in a fixed array indexed by event id and are
 * later turned into client script. save builds SQL strings: one delete, then inserts that split
 * value and text into 150-character pieces. setData has to run before any event or child method,
 * because it creates the events array and the controls list.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.CellEvent;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public abstract class MiniCell extends BaseClass implements ICell {

	private static Logger log = Logger.getLogger(MiniCell.class);
	private static final long serialVersionUID = 1L;

	// 可以接受的最大事件数
	public static int MAXEVENT = 100;

	/**
	 * Bean kept from setData; many getters read it directly, so they need setData to have run with
	 * a non-null model.
	 */
	protected CellBean data;
	/**
	 * Only assigned by readAttributesExt.
	 */
	protected Map<String, String> dataExt;

	protected int cellType;
	protected int id;
	protected String cellPrefix;
	protected String cellId;
	protected String userDefinfo;
	protected String cellName;
	protected int limit; // 控件权限
	protected CellEvent[] events = null; // 创建事件对象
	protected Form pattern; // 所属表单
	protected int areaId; // 父容器Div
	protected String position = SheetConstants.CELL.DEFAULTVALUE.POSITION_2; // 定位
	protected int top = 0; // 内膜框（Y1+实际边框宽度）
	protected int left = 0; // 内膜框（X1+实际边框宽度）
	protected int width = 0; // 内膜框（黑色边框外部尺寸）
	/**
	 * Null when the bean gives "" or "0"; otherwise a CSS size such as "50%" that replaces the
	 * pixel width.
	 */
	protected String widthScale;
	protected int height = 0; // 内膜框（黑色边框外部尺寸）
	protected String heightScale;
	protected int tabindex = 0; // tab索引 --用于控制鼠标聚焦 <div tabindex="1">
								// </div>
	protected int border = 0; // 器件边框宽度

	/**
	 * Child cells, kept up to date by setParentControls on both the old and the new parent.
	 */
	protected List<ICell> controls; // 控件阵列
	protected String childPosition; // 子控件定位
	protected ICell parentControls; // 父控件

	/**
	 * The prefix makes cellId, for example "cellId12" for bean cellId 12.
	 */
	public MiniCell(Form pattern) {
		pattern.setNewPattern(true);
		this.pattern = pattern;
		this.cellPrefix = "cellId";
	}

	@Override
	public void setData(CellBean model) throws Exception {
		// Both collections are recreated on each call, even for a null model, which drops earlier
		// events and children; event ids index this array directly, so they must fall in
		// 0..MAXEVENT-1.
		events = new CellEvent[MAXEVENT];
		controls = new ArrayList<ICell>();
		if (model == null) {
			return;
		}
		this.data = model;
		cellType = model.cellType;
		id = model.cellId;
		cellId = cellPrefix + model.cellId;
		this.cellName = model.cellName;
		this.userDefinfo = model.userDefinfo;
		limit = model.limit;
		areaId = model.areaId;
		// 判断VALUE在控件中的存储顺序
		if ((model.valueField != null) && (model.valueField.length() != 0)) {
			// The form's index keyed by field name records this cell as the holder of the VALUE
			// slot; the TEXT slot below works the same way.
			CellIndex cellIndex = (CellIndex) pattern.getCellIndex().get(model.valueField);
			if (cellIndex != null) {
				cellIndex.setCell(CellIndex.VALUE, id);
			}
		}
		// 判断TEXT在控件中的存储顺序
		if ((model.textField != null) && (model.textField.length() != 0)) {
			CellIndex cellIndex = (CellIndex) pattern.getCellIndex().get(model.textField);
			if (cellIndex != null) {
				cellIndex.setCell(CellIndex.TEXT, id);
			}
		}
		// A null position or child position falls back to ABSOLUTE, so childPosition is never null
		// after this.
		position = model.position == null ? DataConst.CELL.POSITION.ABSOLUTE : model.position;
		childPosition = model.childPosition == null ? DataConst.CELL.POSITION.ABSOLUTE : model.childPosition;

		top = model.y1;
		left = model.x1;
		width = model.width;
		// For example, "0" or "" becomes null so the pixel width is used, while "50%" is kept.
		if (model.widthScale != null && (model.widthScale.length() == 0 || model.widthScale.equals("0"))) {
			widthScale = null;
		} else {
			widthScale = model.widthScale;
		}
		height = model.height;
		if (model.heightScale != null && (model.heightScale.length() == 0 || model.heightScale.equals("0"))) {
			heightScale = null;
		} else {
			heightScale = model.heightScale;
		}
		tabindex = model.dtextNum;
		border = model.lineWidth;

		// An areaId of -1 means no container, so the cell goes onto the form itself; otherwise the
		// container is taken from pattern.getCells() by index, so it must already be stored there.
		if (getAreaId() != -1) {
			setParentControls(pattern.getCells()[getAreaId()]);
		} else {
			setParentControls(null);
			pattern.addCell(this);
		}
	}

	@Override
	public void render(FormInstance formIns) throws Exception {
		// The instance value is converted first so that the HTML and the script see the converted
		// text; the script is stored under "form_obj_cell_" plus id.
		renderInstanceValue(formIns);
		formIns.getRenderHtml().write(renderHtml(formIns));
		formIns.addScript("form_obj_cell_" + id, renderScriptObject(formIns));
	}

	// 将实例值转换为文本值
	public void renderInstanceValue(FormInstance form) {
	}

	protected abstract String renderHtml(FormInstance formIns) throws Exception;

	protected abstract String renderScriptObject(FormInstance formIns) throws Exception;

	/**
	 * Uses the bean's own extAttrs map when present, and a new empty map otherwise; does nothing
	 * when data is null.
	 */
	protected void readAttributesExt() {
		if (data != null) {
			if (this.data.extAttrs != null) {
				this.dataExt = this.data.extAttrs;
			} else {
				this.dataExt = new HashMap<String, String>();
			}
		}
	}

	// 外部直接加入事件
	@Override
	public void addEvent(CellActionBean action) {
		if (action == null)
			return;
		// The action's event id is the array slot; an existing event gets the action added,
		// otherwise a new CellEvent fills the slot.
		int eventId = action.getEventId();
		CellEvent event = events[eventId];
		if (event != null) {
			event.addAction(action);
		} else {
			events[eventId] = new CellEvent(action);
		}
	}

	// 外部传入事件类型的字符表述，内部统一处理
	@Override
	public void addEvent(String eventCode, String strAction) {
		// 查看是否有同类事件加入，如果有，则进入此事件，否则新建事件
		CellEvent cellEvent = getEvent(eventCode);
		if (cellEvent != null) {// 不为空，表明已经存在同类事件
			cellEvent.addAction(id, strAction);
		} else {// 表格中不存在此事件类型
			// A negative id means CellEvent does not know the code, so the action is only logged
			// and then dropped.
			int eventId = CellEvent.getEventId(eventCode);
			if (eventId >= 0) {
				cellEvent = new CellEvent(eventId, id, strAction);
				events[eventId] = cellEvent;
			} else {
				log.error("未处理的事件：" + eventCode);
			}
		}
	}

	// 获取控件权限
	protected Map getCellLimits(FormInstance form) {
		// When an instance cell exists, enabled and visible are set to "true" or "false", and
		// required is added only when the instance limit is 2; otherwise the map is empty.
		Map limits = new HashMap();
		if (form.getCell() != null && (id < form.getCell().length) && (form.getCell()[id] != null)) {
			if (form.getCell()[id].isEnabled())
				limits.put("enabled", "true");
			else
				limits.put("enabled", "false");
			if (form.getCell()[id].isVisible())
				limits.put("visible", "true");
			else
				limits.put("visible", "false");
			if (form.getCell()[id].getLimit() == 2) {
				limits.put("required", "true");
			}
		}
		return limits;
	}

	// 获取控件尺寸
	protected Map getCellSizes(FormInstance form) {
		Map sizes = new HashMap();
		if (form.getCell() != null && (id < form.getCell().length) && (form.getCell()[id] != null)) {

			String oHeight;
			// A non-empty heightScale replaces the pixel height; the height is never scaled for
			// mobile.
			if ((this.heightScale != null) && (this.heightScale.length() != 0))
				oHeight = this.heightScale;
			else
				oHeight = this.height + "px";
			sizes.put("height", oHeight);

			String oWidth;
			if (this.widthScale != null)
				oWidth = this.widthScale;
			else
				oWidth = this.width + "px";

			// With a session rate, pixel widths are scaled and percentages kept; for example,
			// width 200 and rate "0.5" give "100.0px", because a double is concatenated.
			Object mobileRate = Global.getContext().getSession("weChatAdaptRate");
			if (mobileRate != null) {
				if (oWidth.indexOf("%") > -1) {
				} else {
					oWidth = oWidth.substring(0, oWidth.indexOf("px"));
					double actWidth = Double.parseDouble(oWidth.trim()) * Double.parseDouble(mobileRate.toString().trim());
					oWidth = actWidth + "px";
				}
			}

			sizes.put("width", oWidth);
		}
		return sizes;
	}

	// 控件绝对位置，相对位置
	protected Map getCellPositions(FormInstance form) {
		Map positions = new HashMap();
		if (form.getCell() != null && (getId() < form.getCell().length) && (form.getCell()[getId()] != null)) {
			positions.put("position", position);
			// Only left is scaled by the mobile rate; top stays in plain pixels.
			positions.put("top", top + "px");

			Object mobileRate = Global.getContext().getSession("weChatAdaptRate");
			if (mobileRate != null)
				positions.put("left", left * Double.parseDouble(mobileRate.toString().trim()) + "px");
			else
				positions.put("left", left + "px");

			if (!"".equals(this.data.zIndex)) {
				positions.put("z-index", this.data.zIndex);
			}
		}
		return positions;
	}

	// 获取边框的style
	public String getBorderStyle() {
		StringBuffer s = new StringBuffer();
		try {
			// The border width is appended only when a border style code is set, so lineWidth 0
			// gives "border-width:0px"; on an exception, whatever was built so far is returned.
			if (data.borderStyle != null) {
				s.append(this.getStyleTextById(data.borderStyle));
				if (data.lineWidth >= 0)
					s.append(";border-width:").append(data.lineWidth).append("px");
			}
		} catch (Exception e) {
			log.info("读取元件边框样式失败！", e);
		}
		return s.toString();
	}

	// 获取字体的style
	public String getFontStyle() {
		try {
			if (data.fontStyle == null) {
				return "";
			}
			StringBuffer css = new StringBuffer();
			css.append(this.getStyleTextById(data.fontStyle));
			// Both lookups end in ';' (see getStyleTextById), so the font and colour texts join
			// into one valid style string.
			css.append(this.getStyleTextById(data.textColorStyle));
			return css.toString();
		} catch (Exception e) {
			log.info("读取字体样式失败！", e);
			return "";
		}
	}

	// 获取背景的style
	public String getBKStyle() {
		return getStyleTextById(data.bkColorStyle);
	}

	// 获取对齐的style
	public String getTAStyle() {
		return getStyleTextById(data.alignStyle);
	}

	// 获取背景的颜色
	public String getBKColor() {
		// Null when no Css entry exists for the background code.
		String color = null;
		TreeMap map = Form.getCss();
		Css css = (Css) map.get(data.bkColorStyle);
		if (css != null) {
			color = css.getValue("background-color");
		}
		return color;
	}

	// 根据styleCode获取style
	public Map getStyleMapById(String styleCode) {
		TreeMap map = Form.getCss();
		if (!StringTool.isEmpty(styleCode)) {
			Css css = (Css) map.get(styleCode);
			if (css != null)
				return css.getStyleMap();
		}
		return null;
	}

	/**
	 * Adds a trailing ';' when it is missing, so results can be joined, for example "color:red"
	 * becomes "color:red;"; an empty or unknown code and any exception give "".
	 */
	public String getStyleTextById(String styleCode) {
		try {
			String styleText = "";
			if (!StringTool.isEmpty(styleCode)) {
				TreeMap map = Form.getCss();
				Css css = (Css) map.get(styleCode);
				if (css != null) {
					styleText = css.getStyletext();
					if (styleText != null && styleText.length() > 0) {
						if (styleText.charAt(styleText.length() - 1) != ';') {
							styleText += ";";
						}
					}
				}
			}
			return styleText;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	protected String getEventScript(com.dormetia.pms.platform.form.service.FormInstance form) {
		if (id < form.getCell().length) {
			FormCell formCell = form.getCell()[id];
			if (formCell != null) {
				StringBuffer sb = new StringBuffer(128);
				// Every slot is scanned in event-id order, and each event is rendered against the
				// client cell that is looked up by this id.
				for (int i = 0; i < MAXEVENT; i++) {
					if (events[i] != null) {
						String sender = "defaultForm.getCellById(" + this.id + ")";
						sb.append(events[i].renderMiniEvent(sender));
					}
				}
				return sb.toString();
			}
		}
		return "";
	}

	// 遍历，根据事件代码获得事件对象。如果没有相应的事件，则返回null。
	public CellEvent getEvent(String eventCode) {
		// Linear scan that returns the first event whose code matches.
		for (int i = 0; i < events.length; i++) {
			if (events[i] != null && events[i].getEventCode().equals(eventCode)) {
				return events[i];
			}
		}
		return null;
	}

	@Override
	public void setDefault(FormInstance form) {
		String defaultValue = data.cellLabel;
		String cellType = SheetConstants.CELL.getType(this.cellType);
		// ComboBox and Check cells return before anything else, so their child controls get no
		// defaults from here either.
		if (cellType.equals("ComboBox") || cellType.equals("Check"))
			return;
		// 处理默认值中的宏，作用于除下拉框和多选框以外的控件
		defaultValue = StringTool.replaceKeyWord(defaultValue, form);
		// Macros are replaced first by StringTool.replaceKeyWord and then by form parameters;
		// children are defaulted before this cell's text, and an empty result leaves the text as
		// it is.
		defaultValue = FormInstance.replaceParaValue(defaultValue, form);

		for (int i = 0; i < controls.size(); i++)
			controls.get(i).setDefault(form);

		if (!StringTool.isEmpty(defaultValue))
			form.getCell()[id].setText(defaultValue);
	}

	@Override
	public void renderAfterEnd(FormInstance form) throws Exception {
	}

	// 保存控件值
	@Override
	public void save(FormInstance form, List list) {
		try {
			FormCell[] formCell = form.getCell();
			// Nothing is added when the form has no instance for this cell or when isNeedSave is
			// false.
			if (formCell[id] == null || !isNeedSave()) { // 不应该保存
															// 如下拉框激活但未被选择时
				return;
			}
			getTextField();
			getValueField();
			boolean saveText = true;
			boolean saveValue = true;
			StringBuffer sql = new StringBuffer(256);
			int sortId = 0;// 排序号
			// The table name is the pattern's data user name joined to its text table name.
			String tableName = pattern.getDataUserName() + pattern.getTextTable();
			// 先删除旧记录，再分段插入 TEXTTABLE
			sql.append("DELETE FROM ");
			sql.append(tableName);
			sql.append(" WHERE SHEETID='");
			sql.append(form.getId());
			sql.append("'");
			// When FOrmType is "0", the delete is limited to this cell's entityAttrId; otherwise
			// it removes every row of the sheet.
			if (Form.FOrmType.equals("0")) {
				sql.append(" AND CELLID=");
				sql.append(this.data.entityAttrId);
			}
			list.add(sql.toString());

			if (saveText || saveValue) {
				if (formCell[id] != null) { // 插入单元格值
					String text = formCell[id].getText();
					String value = formCell[id].getValue();
					if (text == null) {
						text = "";
					}
					if (value == null) {
						value = "";
					}
					int valueLen = value.length();
					int textLen = text.length();
					// Each pass writes one row with piece sortId of both strings; for example,
					// value 320 and text 100 characters give rows 0 (value 0-149, full text), 1
					// (value 150-299), and 2 (value 300-319), then stop at 450; two empty strings
					// still give one row.
					while (true) {
						if (((sortId * 150) > valueLen) && ((sortId * 150) > textLen)) {// 完成
							break;
						}
						sql.setLength(0);
						String curValue;
						String curText;

						if (valueLen > (sortId + 1) * 150) {
							curValue = value.substring(sortId * 150, (sortId * 150) + 150);
						} else if ((valueLen <= (sortId + 1) * 150) && (valueLen > sortId * 150)) {
							curValue = value.substring(sortId * 150);
						} else {
							curValue = "";
						}
						if (textLen > (sortId + 1) * 150) {
							curText = text.substring(sortId * 150, (sortId * 150) + 150);
						} else if ((textLen <= (sortId + 1) * 150) && (textLen > sortId * 150)) {
							curText = text.substring(sortId * 150);
						} else {
							curText = "";
						}
						sql.append("INSERT INTO ");
						sql.append(tableName);
						sql.append("(SHEETID,CELLID,SORTID,CELLVALUE,CELLTEXT) VALUES('");
						sql.append(form.getId());
						sql.append("',");
						sql.append(this.data.entityAttrId);
						sql.append(",");
						sql.append(sortId);
						sql.append(",'");
						if (saveValue) {
							// Each piece goes through DbOper.toDb before it is placed inside the
							// quotes.
							sql.append(DbOper.toDb(curValue));
						}
						sql.append("','");
						if (saveText) {
							sql.append(DbOper.toDb(curText));
						}
						sql.append("')");
						list.add(sql.toString());
						sortId++;
					}
				}
			}
		} catch (Exception exp) {
			// Exceptions are only printed, so the list may already hold the delete or some of the
			// inserts.
			System.out.print(exp);
		}
	}

	@Override
	public void saveCell(FormInstance form, List list, int cellId) {
	}

	public int getAreaId() {// 返回DIV容器的控件号
		return areaId;
	}

	public String getCellId() {
		return cellId;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getCellType() {
		return cellType;
	}

	@Override
	public int getLimit() {
		return limit;
	}

	/**
	 * The per-instance limit takes priority, and the bean's limit is the fallback.
	 */
	public int getLimit(FormInstance form) {
		if (form.getCell() != null && (id < form.getCell().length) && (form.getCell()[id] != null)) {
			return form.getCell()[id].getLimit();
		}
		return limit;
	}

	@Override
	public String getValueField() {
		return data.valueField;
	}

	@Override
	public String getTextField() {
		return data.textField;
	}

	@Override
	public String getCellName() {
		return cellName;
	}

	@Override
	public String getText(FormCell formCell) {
		return formCell.getText();
	}

	@Override
	public String getValue(FormCell formCell) {
		return formCell.getValue();
	}

	/**
	 * Reads the bean directly: a non-empty heightScale, else a non-zero height in px, else "30px";
	 * no mobile scaling is applied.
	 */
	public String getHeight() {
		if ((data.heightScale != null) && (data.heightScale.length() != 0)) {
			return data.heightScale;
		} else if (data.height != 0) {
			return data.height + "px";
		} else {
			return "30px";
		}
	}

	/**
	 * Same order of choices as getHeight, but a pixel result is then multiplied by the session's
	 * mobile rate, while percentages are kept.
	 */
	public String getWidth() {
		String widthAct;
		if ((data.widthScale != null) && (data.widthScale.length() != 0)) {
			widthAct = data.widthScale;
		} else if (data.width != 0) {
			widthAct = data.width + "px";
		} else// 默认给30px
			widthAct = "30px";

		Object mobileRate = Global.getContext().getSession("weChatAdaptRate");
		if (mobileRate != null) {
			if (widthAct.indexOf("%") > -1) {
			} else {
				widthAct = widthAct.substring(0, widthAct.indexOf("px"));
				double actWidth = Double.parseDouble(widthAct.trim()) * Double.parseDouble(mobileRate.toString().trim());
				widthAct = actWidth + "px";
			}
		}
		return widthAct;
	}

	/**
	 * Only the value 1 means the cell should be saved.
	 */
	protected boolean isNeedSave() {
		if (this.data.isNeedSave == 1)
			return true;
		else
			return false;
	}

	@Override
	public int getDefaultValueTime() {
		return this.data.defaultValueTime;
	}

	public ICell getParentControls() {
		return parentControls;
	}

	@Override
	public String getChildPosition() {
		// After setData with a model this is never null, so the parent and default branches only
		// serve cells not filled from a bean.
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

	@Override
	public List<ICell> getControls() {
		return controls;
	}

	@Override
	public ArrayList getEventForMobile() {
		// Returns [Integer id, list of per-event lists], or null when no event gives a mobile
		// list.
		ArrayList eventsList = new ArrayList();
		ArrayList eventList;
		for (int i = 0; i < this.events.length; i++) {
			if (this.events[i] != null) {
				eventList = this.events[i].getEventForMobile();
				if (eventList != null)
					eventsList.add(eventList);
			}
		}
		if (eventsList.size() == 0)
			return null;
		ArrayList list = new ArrayList();
		list.add(new Integer(this.id));
		list.add(eventsList);
		return list;
	}

	/**
	 * A cell with no parent is first removed from the form's cell list; setData re-adds it when
	 * areaId is -1.
	 */
	public void setParentControls(ICell parentControls) {
		if (this.getParentControls() == null)
			this.pattern.removeCell(this);
		// Passing the current parent again changes nothing.
		if (this.parentControls != null && this.parentControls.equals(parentControls))// 如果父控件没有变更，直接忽略
			return;

		this.noRender();

		if (this.parentControls != null) {
			this.parentControls.noRender();
			// The old parent stops rendering and drops this child before the new parent is set.
			this.parentControls.getControls().remove(this);// 从原控件中移出
		}

		this.parentControls = parentControls;
		if (this.parentControls != null) {
			this.parentControls.getControls().add(this);// 加入新控件中
			String cp = parentControls.getChildPosition();
			// The child takes the parent's child position unless it is empty, and RELATIVE also
			// resets left and top to 0.
			if (!"".equals(cp))// 如果父控件指定了子控件定位方式
				this.position = cp;
			if (DataConst.CELL.POSITION.RELATIVE.equals(cp)) {
				this.left = 0;
				this.top = 0;
			}
			this.parentControls.noRender();
		}
	}

	@Override
	public String[] getLimitInfoArray() {
		// LimitInfo is split by StringTool.strToArray; an empty or null result gives null.
		Object[] temp = StringTool.strToArray(this.data.LimitInfo);
		if ((temp == null) || (temp.length == 0)) {
			return null;
		} else {
			return (String[]) temp;
		}
	}

	@Override
	public void noRender() {
	}

	@Override
	public Map getAttributes() {
		return null;
	}

	@Override
	public FormCell createCellInstance() {
		return new FormCell();
	}

}
