/*
 * Renders a button-edit form cell that opens a tree picker, producing the input markup and a
 * script that creates a PopTree client object. setData parses the configuration string and
 * extended attributes into popup settings. renderInstanceValue then applies per-request overrides
 * from context parameters, stores them on the MiniPopTreeIns that createCellInstance provides, and
 * creates the TreeDao. renderHtml must run before renderScriptObject in each render, because it
 * resets useDefineCssCls and sets cellHight, and the script reads both. setDefault finds the
 * display text for the default value by querying a database table.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.hussar.core.utils.HussarString;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.dao.TreeDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.minicell.ins.MiniPopTreeIns;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MiniPopTree extends MiniCell {
	private static final long serialVersionUID = 1L;

	// 弹出树配置信息
	/**
	 * 弹出树 标题
	 */
	private String popTitle = "弹出树";

	/**
	 * Defaults to 366; setData replaces it only when the extended attribute parses as an integer.
	 */
	private int popHeight = 366;
	/**
	 * 弹出树宽度
	 */
	private int popWidth = 322;

	/**
	 * popeShowCheckBox 是否多选
	 */
	private boolean popShowCheckBox;

	/**
	 * 树菜单的DAO
	 */
	private TreeDao treeDao = null;

	/**
	 * 控件的高度
	 */
	private String cellHight;

	/**
	 * 关联的应用ID
	 */
	private String appId;

	/**
	 * 弹出窗口的打开类型
	 */
	private String popOpenType;

	/**
	 * 弹出树查询的表id
	 */
	private String popTableId;

	/**
	 * 弹出树查询的表名
	 */
	private String tableName;

	/**
	 * 表ID标识
	 */
	private String tableId;

	/**
	 * 初始展开层数
	 */
	private String expandOnLoad;

	/**
	 * Space-separated user CSS classes, cleared at the start of renderHtml and written as
	 * userDefCls in the script, so it holds only the latest render's classes.
	 */
	private StringBuffer useDefineCssCls = new StringBuffer(100);

	public MiniPopTree(Form pattern) {
		super(pattern);
	}

	/**
	 * 组成html
	 * 
	 * @param formIns
	 * @throws Exception
	 */
	protected String renderHtml(FormInstance formIns) throws Exception {
		// Cleared first so classes from an earlier render are not repeated.
		this.useDefineCssCls.setLength(0);
		MiniDom popTreeDom = new MiniDom("input");
		popTreeDom.add("id", getCellId());
		popTreeDom.add("class", "mini-buttonedit");
		popTreeDom.add("allowInput", "false");
		popTreeDom.add("validateOnChanged", "true");
		popTreeDom.add("validateOnLeave", "false");
		FormCell[] formCells = formIns.getCell();
		FormCell formCell = (formCells[getId()]);
		popTreeDom.add("value", getValue(formCell));
		popTreeDom.add("text", getText(formCell));
		popTreeDom.add(getCellLimits(formIns));
		// 更新位置信息
		popTreeDom.addStyle(getCellPositions(formIns));
		// 更新高度信息
		popTreeDom.addStyle(dualCellHeightFun(formIns));
		popTreeDom.addStyle("borderStyle", getBorderStyle());

		String str = this.getBKStyle() + this.getTAStyle() + this.getFontStyle();
		popTreeDom.add("inputStyle", str);

		// 处理控件配置文件样式
		if (data.alignStyle != null && data.alignStyle.length() != 0) {
			popTreeDom.addClass("align", data.alignStyle);
			this.addUseDefineCssCls(data.alignStyle);
		}

		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0) {
			popTreeDom.addClass("bgColorStyle", data.bkColorStyle);
			this.addUseDefineCssCls(data.bkColorStyle);
		}

		StringBuffer buffer = new StringBuffer(1024);
		popTreeDom.render(buffer);
		return buffer.toString();
	}

	/**
	 * 组成js对象
	 * 
	 * @param formIns
	 * @throws Exception
	 */
	protected String renderScriptObject(FormInstance formIns) throws Exception {
		// 取出单元格的实例,获取关联应用id，初始节点展开层数
		MiniPopTreeIns formCell = ((MiniPopTreeIns) formIns.getCell(id));
		// These values were filled by renderInstanceValue, and the cast relies on
		// createCellInstance having produced a MiniPopTreeIns.
		String appId = formCell.getAppId();
		String expandOnLoad = formCell.getOpenLevelCount();
		boolean popShowCheckBox = formCell.isShowCheckBox();
		String popTableId = formCell.getPopTableId();
		// 增加从界面方案传过来的限制条件
		String treeRootNodeFilter = "";
		// An absent or empty treeRootNodeFilter parameter leaves the filter as "".
		if (Global.getContext().getParameter("treeRootNodeFilter") != null && Global.getContext().getParameter("treeRootNodeFilter").length() != 0) {
			treeRootNodeFilter = Global.getContext().getParameter("treeRootNodeFilter");
		}
		// 获取linkApp
		LinkApp linkApp = formCell.getLinkApp();
		// 定义树的数据
		JSONArray jsonArray = new JSONArray();
		// 如果弹出树的打开方式是自身打开，则直接返回树的结构数据
		if (popOpenType.equals("self")) {
			// 根据关联应用获取初始的节点树形结构
			jsonArray = JSONArray.fromObject(getNodeData(linkApp));
		}

		// Initial tree data is embedded only when popOpenType is "self"; otherwise the second
		// constructor argument stays an empty array [].
		StringBuffer script = new StringBuffer();
		// 构造弹出树的js对象
		script.append(" var miniPopTree_").append(this.id);
		script.append(" = new com.dormetia.pms.platform.form.miniCell.PopTree({");
		// Every configuration value is written as a quoted string, numbers and booleans included,
		// e.g. _popHeight:"366". expandOnLoad, the filter and appId are also JavaScript-escaped.
		script.append("id:\"").append(id).append("\",");
		script.append("miniid:\"").append(getCellId()).append("\",");
		script.append("valueField:\"").append(data.valueField).append("\",");
		script.append("textField:\"").append(data.textField).append("\",");
		script.append("_popTitle:\"").append(popTitle).append("\",");
		script.append("_popHeight:\"").append(popHeight).append("\",");
		script.append("_popWidth:\"").append(popWidth).append("\",");
		script.append("_popShowCheckBox:\"").append(popShowCheckBox).append("\",");
		script.append("_popTableID:\"").append(popTableId).append("\",");
		script.append("_popOpenType:\"").append(popOpenType).append("\",");
		script.append("_popExpandOnLoad:\"").append(StringEscapeUtils.escapeJavaScript(expandOnLoad)).append("\","); 
		script.append("_popTreeRootNodeFilter:\"").append(StringEscapeUtils.escapeJavaScript(treeRootNodeFilter)).append("\","); // 增加过滤条件
		script.append("_appID:\"").append(StringEscapeUtils.escapeJavaScript(appId)).append("\""); // 增加该树关联应用ID
		//权限信息
		if (formIns.getCell() != null && id < formIns.getCell().length && formIns.getCell()[id] != null) {
			script.append(",limit:");
			script.append(formIns.getCell()[id].getLimit());
		}
		script.append(",showName:\"").append(this.cellName).append("\"");
		script.append(",needSave:");
		script.append(isNeedSave());
		//是否可打印
		script.append(",needPrint:");
		script.append(formIns.getCell()[id].isPrint());
		// 用户自定义Css样式
		script.append(",userDefCls:").append("'" + useDefineCssCls + "'");
		script.append(",divId:").append(data.areaId);
		script.append("},").append(jsonArray.toString()).append(");\r\n");

		// 将控件加入到父控件管理列表中
		script.append("defaultForm.addChild(miniPopTree_").append(this.id).append(");\r\n ");
		// 处理控件的高度问题
		script.append("document.getElementById(\"").append(getCellId()).append("$text\").parentNode.style.height =\"").append(cellHight).append("\";\r\n ");
		// cellHight was set by dualCellHeightFun during renderHtml; both the $text element and its
		// parent receive it.
		script.append("document.getElementById(\"").append(getCellId()).append("$text\").style.height =\"").append(cellHight).append("\";\r\n ");
		// 处理控件背景色问题
		String backgroundColor = getBKColor();
		// The parent's background is set only when getBKColor returns a non-null colour.
		if (backgroundColor != null) {
			script.append("document.getElementById(\"").append(getCellId()).append("$text\").parentNode.style.backgroundColor = \"").append(backgroundColor).append("\";\r\n ");
		}

		// 添加事件
		script.append(this.getEventScript(formIns));

		return script.toString();
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);

		// 读取扩展属性信息
		readAttributesExt();

		// 得到弹出框标题
		String titleTemp = dataExt.get("A6B7B257-09F0-446C-80D2-0858B3A1D505");
		// A missing title keeps the default. A height or width that fails to parse as an integer
		// is ignored, leaving 366 or 322.
		if (StringUtils.isEmpty(titleTemp) == false) {
			this.popTitle = titleTemp;
		}

		// 得到弹出框高度，默认为366
		String heightTemp = dataExt.get("2FA671C0-68E4-49AF-8322-3144E4B30541");
		if (StringUtils.isEmpty(heightTemp) == false) {
			try {
				this.popHeight = Integer.parseInt(heightTemp.trim());
			} catch (Exception ex) {
			}
		}

		// 得到弹出框宽度，默认为322
		String widthTemp = dataExt.get("CE2A8E5C-193D-423F-8C6F-13C56AAAA53D");
		if (StringUtils.isEmpty(widthTemp) == false) {
			try {
				this.popWidth = Integer.parseInt(widthTemp.trim());
			} catch (Exception ex) {
			}
		}

		// 将参数进行处理, 第0项为1代表多选
		String[] tmp = (String[]) StringTool.strToArray(data.assitInfo);
		// assitInfo must split into at least six elements, since index 5 is read without a length
		// check; element 0 equal to "1" turns on checkboxes.
		this.popShowCheckBox = tmp[0].equals("1");
		int tag = tmp[5].indexOf(":");
		// appId is the text after the first colon of element 5, so "app:123" gives "123". With no
		// colon, indexOf returns -1 and the whole element is kept.
		this.appId = tmp[5].substring(tag + 1, tmp[5].length());
		// Element 8 is optional; a missing value or "-1" becomes "0".
		this.expandOnLoad = tmp.length > 8 ? tmp[8] : "0";
		if (this.expandOnLoad.equals("-1"))
			expandOnLoad = "0";

		// The extended attribute must be present. "0" selects "self", in which case
		// renderScriptObject embeds the root nodes; any other value selects "newWindow".
		this.popOpenType = (dataExt.get("91438B41-3B64-4138-8C8A-119584F6823A")).equals("0") ? "self" : "newWindow";

		// Elements 12 to 14 are optional and trimmed. getDefaultText uses them as the popup table
		// id, the column matched in the WHERE clause, and the column selected as display text.
		if (tmp.length > 12) {
			this.popTableId = (tmp[12] == null) ? null : tmp[12].trim();
		}
		if (tmp.length > 13) {
			this.tableId = (tmp[13] == null) ? null : tmp[13].trim();
		}
		if (tmp.length > 14) {
			this.tableName = (tmp[14] == null) ? null : tmp[14].trim();
		}
	}

	public void setDefault(FormInstance form) {
		super.setDefault(form);
		FormCell formCell = form.getCell()[id];
		// The cell's text holds the configured default value; keyword and form-parameter
		// substitution run before the lookup.
		String defaultValue = formCell.getText();

		defaultValue = StringTool.replaceKeyWord(defaultValue, form);
		defaultValue = FormInstance.replaceParaValue(defaultValue, form);
		String defaultText = getDefaultText(defaultValue);

		// 按顺序将要素的默认值设置完成
		for (int i = 0; i < controls.size(); i++) {
			// Child controls receive their defaults before this cell's own value and text are
			// written below.
			controls.get(i).setDefault(form);
		}
		// 值与显示文本都存在时才设置默认值，否则清空
		if (!HussarString.isEmpty(defaultValue) && !HussarString.isEmpty(defaultText)) {
			// Value and text are stored only as a pair; if no text is found, for example because a
			// table setting is missing, both become "".
			form.getCell()[id].setValue(defaultValue);
			form.getCell()[id].setText(defaultText);
		} else {
			form.getCell()[id].setValue("");
			form.getCell()[id].setText("");
		}
	}

	private String getDefaultText(String defaultValue) {
		String defaultText = "";
		// All three table settings from setData are required; if any is empty, no query runs.
		if (HussarString.isEmpty(this.popTableId) || HussarString.isEmpty(this.tableId) || HussarString.isEmpty(this.tableName)) {

			return "";
		}
		StringBuffer sBuffer = new StringBuffer(64);

		try {

			// The first query maps popTableId to a table name through the system table info, with
			// single quotes doubled inside the literal.
			sBuffer.append("SELECT TABLENAME FROM dbo.JXD7_XT_SYSTABLEINFO WHERE TABLEID = '").append(this.popTableId.replace("'", "''")).append("'");
			Object popTableName = DbOper.executeQueryObject(sBuffer.toString());

			sBuffer.setLength(0);

			// 转义单引号, 防止SQL注入
			String escapedValue = String.valueOf(defaultValue).replace("'", "''");
			// Selects the tableName column of the first row in that table where the tableId column
			// equals the default value, with single quotes doubled. A null result or any exception
			// gives "".
			sBuffer.append("SELECT TOP 1 ").append(this.tableName).append(" FROM ").append(popTableName).append(" WHERE ").append(this.tableId).append("='").append(escapedValue).append("'");
			popTableName = DbOper.executeQueryObject(sBuffer.toString());
			if (popTableName != null) {
				defaultText = String.valueOf(popTableName);
			}

		} catch (Exception e) {

			e.printStackTrace();
			return "";
		}
		return defaultText;
	}

	/**
	 * 处理树节点
	 * 
	 * @param linkApp
	 *            关联的应用
	 * 
	 */
	private TreeNodeBean[] getNodeData(LinkApp linkApp) {
		// treeDao and linkApp are both set in renderInstanceValue. Without a linked app, a single
		// placeholder root with id "rootNode" and an error text is returned instead of querying.
		if (linkApp != null) {

			TreeNodeBean[] nodeArr = treeDao.getLinkAppRootNodeArray(linkApp, true, null, false);
			return nodeArr;
		} else {

			TreeNodeBean rootNode = new TreeNodeBean();
			rootNode.setId("rootNode");
			rootNode.setText("界面方案配置错误");
			rootNode.setChilds(null);

			TreeNodeBean[] nodeBeanArr = new TreeNodeBean[1];
			nodeBeanArr[0] = rootNode;
			return nodeBeanArr;
		}
	}

	/**
	 * 取得背景色
	 * 
	 * @return 背景色
	 */
	private String getBk() {
		try {
			return getStyleTextById(data.bkColorStyle);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 取得当前元素占据的区域大小，和当前元素的高度
	 * 
	 * @return
	 */
	private Map<String, String> dualCellHeightFun(FormInstance formIns) {
		Map<String, String> cellSizeMap = this.getCellSizes(formIns);

		String hightTemp = cellSizeMap.get("height");
		int tempSpanHeight = 0;

		// If the size unit is '%'
		if (hightTemp.indexOf("%") > 0) {
			// With a percentage height, the wrapper gets two points more than the input: "50%"
			// gives cellHight "50%" and map height "52%". Above 98, the wrapper keeps the value
			// and the input gets two less, so "99%" gives "97%" and "99%".
			String[] hightTempArr = hightTemp.split("%");
			// 判断是否为数字
			if (hightTempArr[0].trim().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")) {
				// The number is truncated toward zero, so "12.7%" counts as 12.
				tempSpanHeight = (int) Double.parseDouble(hightTempArr[0].trim());
				if (tempSpanHeight > 98) {
					// 处理高度超过98%的情况
					cellHight = (tempSpanHeight - 2) + "%";
				} else {
					// 处理div标签的高度.比input文本框的高度多2
					cellHight = tempSpanHeight + "%";
					tempSpanHeight += 2;
				}

				cellSizeMap.put("height", tempSpanHeight + "%");
			}
		}

		// If the size unit is 'px'
		if (tempSpanHeight == 0) {
			// 处理div标签和input标签的高度.比input文本框的高多2个像素
			cellHight = height + "px";
			// Reached for pixel heights, for non-numeric percentages, and for a percentage that
			// truncates to 0. With height 24, cellHight is "24px" and the map height is "26px".
			tempSpanHeight = height + 2;
			cellSizeMap.put("height", tempSpanHeight + "px");
		}

		return cellSizeMap;
	}

	/**
	 * 添加用户自定义的Css样式
	 */
	public void addUseDefineCssCls(String useDefineCssCls) {
		// Classes are joined with single spaces, so adding "a" then "b" gives "a b".
		if (this.useDefineCssCls.length() > 0) {
			this.useDefineCssCls.append(" ");
		}
		this.useDefineCssCls.append(useDefineCssCls);
	}

	public FormCell createCellInstance() {
		// The casts in renderScriptObject and renderInstanceValue rely on this type.
		return new MiniPopTreeIns();
	}

	public void renderInstanceValue(FormInstance form) {
		MiniPopTreeIns formCell = (MiniPopTreeIns) form.getCell(id);
		String appId_Real = this.appId;
		// A non-blank appID request parameter overrides the configured appId for this request.
		if (Global.getContext().getParameter("appID") != null && Global.getContext().getParameter("appID").trim().length() > 0) {
			appId_Real = Global.getContext().getParameter("appID");
		}
		// 获取关联应用
		if (appId_Real != null && appId_Real.length() != 0) {
			// A new TreeDao is created on each call and kept in the field that getNodeData uses.
			this.treeDao = new TreeDao(appId_Real);
			LinkApp linkApp = treeDao.getLinkApp();
			if (linkApp != null) {
				// 获取原有过滤条件
				String filter = linkApp.getFilter();
				if (filter == null)
					filter = "";
				// 查看是否有新的过滤条件增加
				if (Global.getContext().getParameter("treeRootNodeFilter") != null && Global.getContext().getParameter("treeRootNodeFilter").length() != 0 && new CheckClient().checkFilter(Global.getContext().getParameter("treeRootNodeFilter"))) {
					if (filter != null && filter.length() != 0)
						filter += " and ";
					filter += " (";
					filter += Global.getContext().getParameter("treeRootNodeFilter");
					filter += ")";
				}
				// 处理$''
				filter = (StringTool.replaceKeyWord(filter));
				// Keyword replacement has run on the combined filter before it is set on the link
				// app that the cell instance keeps.
				linkApp.setFilter(filter);// 把前台过来的过滤条件设为过滤条件
				formCell.setLinkApp(linkApp);
			}
		}
		formCell.setAppId(appId_Real);

		// 打开初始化层数
		String openLevelCount_Real = this.expandOnLoad;
		// A non-empty h_treeNodeOpenLevel parameter overrides the expansion level from setData.
		if (Global.getContext().getParameter("h_treeNodeOpenLevel") != null && Global.getContext().getParameter("h_treeNodeOpenLevel").length() != 0) {
			openLevelCount_Real = Global.getContext().getParameter("h_treeNodeOpenLevel");
		}
		formCell.setOpenLevelCount(openLevelCount_Real);

		// 是否可选
		boolean showCheckBox_Real = this.popShowCheckBox;
		// A non-empty h_treeShowCheckBox parameter overrides the checkbox flag: "1" turns it on
		// and any other value turns it off.
		if (Global.getContext().getParameter("h_treeShowCheckBox") != null && Global.getContext().getParameter("h_treeShowCheckBox").length() != 0) {
			if (Global.getContext().getParameter("h_treeShowCheckBox").equals("1")) {
				showCheckBox_Real = true;
			} else {
				showCheckBox_Real = false;
			}
		}
		formCell.setShowCheckBox(showCheckBox_Real);

		String popTableId_Real = this.popTableId;
		// 获取表id信息
		if (popTableId_Real == null || popTableId_Real.length() == 0) {
			popTableId_Real = Global.getContext().getParameter("tableID");
			if (popTableId_Real == null || popTableId_Real.length() == 0) {
				popTableId_Real = "";
			}
		}
		formCell.setPopTableId(popTableId_Real);
	}
}
