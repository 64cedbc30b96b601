/*
 * Renders a form cell that shows linked-application data as a tree on the client. setData reads
 * design-time settings from the '|'-separated assitInfo string into fields. renderInstanceValue
 * resolves the linked app and request-parameter overrides into the cell's TreeIns instance and
 * creates treeDao. render writes an empty container div and registers a script that builds the
 * client tree from that instance, so renderInstanceValue must run first. The static helpers fetch
 * root or child node arrays for an app id without a Tree instance.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.TreeDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.ins.TreeIns;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.Writer;
import java.util.List;

/*
 * 树控件，用于显示树形结构
 */

public class Tree extends CommonCell {
	private static final long serialVersionUID = 1L;
	private LinkApp linkApp;
	/**
	 * Name of the client-side script variable, "Tree_" + id; nodeToHtml builds the same "Tree_" +
	 * id prefix directly for its handlers.
	 */
	private String jsLinkName;
	/**
	 * Appended verbatim as a script expression in outScript, so it must be valid script text.
	 */
	private String clickText;
	private String dblClickText;
	/**
	 * Kept as a string; the value "0" suppresses the openNode call in outScript.
	 */
	private String openLevelCount; //初始展开级别数
	private boolean showCheckBox; //是否允许多选，true:时 每个节点前有复选框
	/**
	 * Passed to TreeDao when loading root nodes, both in getRootNodeArray callers and in
	 * outScript.
	 */
	private boolean createAllNode;// true:表示需要把无分类关联到根节点 false:表示不需要
	private boolean checkedParent = false; // true:表示勾选子节点时 勾选上级节点 false:表示反之
	private boolean checkedChild = true; // true:表示勾选上级节点是 勾选所有子节点 false:表示反之

	/**
	 * Only set true in setData when item 1 is "1"; it then makes outScript emit the extra
	 * root-node properties.
	 */
	private boolean addRootNode = false;// 是否增加根节点
	private String addRootNodeName;// 增加的根节点名称

	/**
	 * Assigned only in renderInstanceValue, for the resolved app id; outScript uses it only when
	 * the instance has a linked app, which is set in that same step.
	 */
	private TreeDao treeDao = null;
	/**
	 * Text after the first ':' of item 5; with no ':' indexOf gives -1 and the whole item is kept.
	 */
	private String appId; // 关联应用Id

	public Tree(Form pattern) {
		super(pattern);
		// The pattern is flagged as old-style and the cell renders as a div.
		pattern.setOldPattern(true);
		tagName = "div";
	}
	
	/**
	 * 根据节点GUID 取子节点信息
	 * @param appId
	 * @param tableId
	 * @param linkId
	 * @param sheetId
	 * @param nodeGuid
	 * @param cellId
	 * @param isGroup
	 * @param gId
	 * @return 按树节点要求组装好的数组
	 */
	public static TreeNodeBean[] getChildNodeArray(String appId, String tableId, String linkId,
			String sheetId, String nodeGuid, int cellId, String isGroup, String gId) {
		// The linked app only supplies the data source name; nodeGuid selects whose children are
		// loaded, and the script buffer is local and discarded.
		TreeDao dao = new TreeDao(appId);
		LinkApp linkApp = dao.getLinkApp();
		StringBuffer script = new StringBuffer();
		return dao.getLinkAppTableNodeArray(appId, linkApp.getDataSourceName(),
				tableId, linkId, sheetId, cellId, isGroup, gId, null, script,
				nodeGuid, false);
	}

	/**
	 * 获取指定ID的应用的根节点数组
	 * @param appId
	 */
	public static TreeNodeBean[] getRootNodeArray(String appId,boolean createAllNode) {
		TreeDao dao = new TreeDao(appId); 
		LinkApp lkapp = dao.getLinkApp();
		// No linked app for this id gives null rather than an empty array.
		if(lkapp == null){
			return null;
		}		
		StringBuffer script = new StringBuffer();
		return dao.getLinkAppRootNodeArray(lkapp, createAllNode, script, false);
	}
	/**
	 * 在属于TAB页里获取不同关联应用的信息.
	 * @param appId
	 */
	public static List getChildTableInTabPage(String appId, String tableId){
		// Delegates directly to TreeDao with no extra processing.
		return TreeDao.getLinkAppTableNodeInfo(appId, tableId);
	}
	
	@Override
	public void setData(CellBean model) throws Exception {
		// 数据单元为null时不做处理
		if (model == null) {
			return;
		}
		super.setData(model);
		id = data.cellId;
		// The tag id is the cell prefix followed by the numeric cell id.
		setCellId(cellPrefix + id); // 设定要素的标签ID
		// A non-empty width scale other than "0" replaces the pixel width, e.g. width 200 gives
		// "200px", but widthScale "50%" gives "50%"; height follows the same rule.
		String oWidth = width + "px";
		if (model.widthScale != null && model.widthScale.length() != 0
				&& !model.widthScale.equals("0")) {
			oWidth = model.widthScale;
		}
		style.put("width", oWidth);
		String oHeight = height + "px";
		if (model.heightScale != null && model.heightScale.length() != 0
				&& !model.heightScale.equals("0")) {
			oHeight = model.heightScale;
		}
		style.put("height", oHeight);
		setStyle();
		setClassName();
		// modifyTime is only parsed when a create date is present.
		if (data.createDate != null && data.createDate.length() != 0) {
			modifyTime = DateTool.parseDate(data.createDate);
		}
		// 特殊属性
		/*
		 * 以|分隔的各项：0 是否多选，1 是否增加根节点，2 是否创建全部节点，4 根节点名称，
		 * 5 关联应用(类型:Id)，6 单击节点时触发的函数，7 颜色，8 初始展开级别数，
		 * 9 双击节点时触发的函数，10 勾选子节点时勾选上级，11 勾选上级时勾选子节点
		 */
		String[] tmp = (String[]) StringTool.strToArray(data.assitInfo);
		// Items 0 to 7 are required: a shorter array throws an index error and a non-numeric item
		// 7 throws NumberFormatException, in both cases before any of the fields below are set.
		int color = Integer.parseInt(tmp[7]);
		StringBuffer sbColor = new StringBuffer(7);
		sbColor.append("#");
		// Bytes are appended from low to high, e.g. 33023 has low byte 255 ("ff"), middle byte 128
		// ("80") and high part 0 ("00"), giving "#ff8000".
		sbColor
				.append((color % 256) == 0 ? "00" : java.lang.Integer
						.toHexString(color % 256));
		sbColor.append(((color >> 8) % 256) == 0 ? "00" : java.lang.Integer
				.toHexString((color >> 8) % 256));
		sbColor.append((color >> 16) == 0 ? "00" : java.lang.Integer
				.toHexString(color >> 16));

		// Only the exact value "1" enables checkboxes; the same holds for item 2.
		this.showCheckBox = tmp[0].equals("1");

		createAllNode = tmp[2].equals("1");
		int tag = tmp[5].indexOf(":");
		this.jsLinkName = "Tree_" + id;
		appId = tmp[5].substring(tag + 1, tmp[5].length());
		this.clickText = tmp[6];
		// Items 8 and 9 are optional: without them the double-click text is empty and the open
		// level is "0".
		this.dblClickText = (tmp.length > 9) ? tmp[9] : "";
		this.openLevelCount = (tmp.length > 8) ? tmp[8] : "0";

		// checkedParent starts false and only "1" turns it on; checkedChild starts true and only
		// "0" turns it off, so any other value keeps the default.
		if (tmp.length > 10) {
			if (tmp[10].equals("1")) {
				this.checkedParent = true;
			}
		}
		if (tmp.length > 11) {
			if (tmp[11].equals("0")) {
				this.checkedChild = false;
			}
		}

		/*
		 * 是否增加根节点
		 */
		if (tmp[1].equals("1")) {
			addRootNode = true;
			// An empty item 4 falls back to the default root node name.
			if (tmp[4].length() != 0) {
				addRootNodeName = tmp[4];
			} else {
				addRootNodeName = "增加根节点";
			}
		}
	}

	@Override
	public void render(FormInstance form) throws Exception {
		// The base class renders first; the container and script are only produced when assitInfo
		// is non-null.
		super.render(form);
		String assitInfo = data.assitInfo;
		if (assitInfo != null) {
			String[] tmp = (String[]) StringTool.strToArray(assitInfo);
			String sql = tmp[5];
			String bgColor = tmp[7];
			int color = Integer.parseInt(bgColor);
			StringBuffer sbColor = new StringBuffer(7);
			sbColor.append("#");
			sbColor
					.append((color % 256) == 0 ? "00" : java.lang.Integer
							.toHexString(color % 256));
			sbColor.append(((color >> 8) % 256) == 0 ? "00"
					: java.lang.Integer.toHexString((color >> 8) % 256));
			sbColor.append((color >> 16) == 0 ? "00" : java.lang.Integer
					.toHexString(color >> 16));
			// Exceptions from writing or script registration are caught and printed, so
			// renderEvent below still runs.
			try {
				StringBuffer script = new StringBuffer();
				script.append("var nodeInfo={};");
				Writer renderHtml = form.getRenderHtml();
				// The div is written before the script is registered, since the script refers to
				// it by tagId.
				renderHtml.write(outContainer(script));
				this.renderScriptObject(form);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
		renderEvent(form);
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		// Registered under "form_obj_cell_" + id, so each cell adds one script entry, which also
		// adds the tree object to defaultForm.
		StringBuffer sb = new StringBuffer();
		StringBuffer script = new StringBuffer();
		script.append("var nodeInfo={};");
		sb.append(outScript(script, form));
		sb.append("defaultForm.addChild(").append(jsLinkName).append(");");
		form.addScript("form_obj_cell_" + id, sb.toString());
	}

	/**
	 * The div id "treeDiv_" + id matches the tagId emitted in outScript; a height scale replaces
	 * the pixel height and is also written as an attribute.
	 */
	private String outContainer(StringBuffer script) {
		String oWidth = width + "px";
		String oHeight = height + "px";

		StringBuffer sb = new StringBuffer();
		sb.append("<div id='treeDiv_").append(id).append("'");
		if (this.heightScale != null && this.heightScale.length() != 0
				&& !this.heightScale.equals("0")) {
			sb.append(" heightScale=").append(this.heightScale);
			oHeight = this.heightScale;
		}
		sb.append(" style='width:");
		if (this.widthScale != null && this.widthScale.length() != 0
				&& !this.widthScale.equals("0")) {
			sb.append(this.widthScale);
		} else {
			sb.append(oWidth);
		}
		sb.append(";height:").append(oHeight).append(";left:").append(left)
				.append("px;top:").append(top).append(
						"px;overflow:auto;position:").append(position).append(
						";border-width: ").append(data.lineWidth).append(
						"px; border-style: solid;box-sizing:content-box'");
		sb.append(" class='").append(data.borderStyle).append(" ");
		sb.append(data.bkColorStyle).append("'");
		sb.append(">");
		sb.append("</div>");
		return sb.toString();
	}

	private String outContent(StringBuffer script) {
		if (this.linkApp == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		this.linkApp.setJsName(this.jsLinkName);
		this.linkApp.setCellId(this.id);

		String content = "";
		treeDao.getLinkAppRootNodeArray(this.linkApp,
				this.createAllNode, script, true);

		sb.append(content);
		return sb.toString();
	}

	/**
	 * Open level, checkbox flag and linked app are read from the TreeIns instance, so request
	 * overrides apply here; the cast requires the instance made by createCellInstance.
	 */
	private String outScript(StringBuffer script, FormInstance form) {
		/*
		 * 从实例取初始展开级别数、是否显示多选框和关联应用
		 */
		TreeIns formCell = (TreeIns)form.getCell(this.id);
		String openLevelCount = formCell.getOpenLevelCount();
		boolean showCheckBox = formCell.isShowCheckBox();
		
		LinkApp linkApp = formCell.getLinkApp();
		
		if(linkApp != null){
			// Root node data is appended to the script buffer after "var nodeInfo={};" and later
			// embedded inside the init call.
			treeDao.getLinkAppRootNodeArray(linkApp, createAllNode, script, true);
		}
		
		
		// Without a linked app, init receives an empty app id and no root node data.
		String appID = (linkApp == null) ? "" : linkApp.getAppId();
		StringBuffer sb = new StringBuffer();
		sb.append("\n var ").append(this.jsLinkName).append(
				" = new com.dormetia.pms.platform.form.cell.Tree({id:");
		sb.append(id).append(",tagId:").append("treeDiv_").append(id);
		sb.append(",typeName:'").append("Tree").append("'");
		sb.append(",showName:\"").append(cellName).append("\"");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:");
		sb.append("'").append(StringTool.toJson(userDefinfo)).append("'");
		sb.append(",needSave:false");
		// limit is only emitted when the form's cell array has an entry at this id.
		if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null) {
			sb.append(",limit:");
			sb.append(form.getCell()[id].getLimit());
		}
		sb.append(",showCheckBox:").append(showCheckBox);
		// The open level is escaped with replaceHTML before being quoted into the script.
		sb.append(",openLevel:'").append(StringTool.replaceHTML(openLevelCount))
				.append("'");
		sb.append(",createAllNode:").append(this.createAllNode);
		// 勾选联动：主节点激活子节点，子节点不影响主节点
		sb.append(",checkedParent:").append(this.checkedParent);
		sb.append(",checkedChild:").append(this.checkedChild);

		sb.append(",textColorStyle:'").append(data.textColorStyle).append("'");
		sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle)
				.append("'");
		// 是否增加根节点
		if (addRootNode) {
			sb.append(",addRootNode:").append(this.addRootNode);
			sb.append(",addRootNodeName:\"").append(this.addRootNodeName)
					.append("\"");
			if (linkApp != null && linkApp.getTableId() != null){
				sb.append(",linkAppTableId:\"").append(linkApp.getTableId()).append("\"");
			}else{
				sb.append(",linkAppTableId:\"").append("").append("\"");
			}
				
			// 生成一个随机Id
			sb.append(",addRootNodeId:\"").append(Guid.create()).append("\"");
		}

		sb.append("});");
		// init receives the app id and the accumulated script, inside double quotes.
		sb.append("\n ").append(this.jsLinkName).append(".init('").append(
				appID).append("',\"").append(script).append("\");");
		if (this.clickText != null && this.clickText.length() != 0) {
			sb.append("\n ").append(this.jsLinkName).append(".clickText = ")
					.append(this.clickText);
		}
		if (this.dblClickText != null && this.dblClickText.length() != 0) {
			sb.append("\n ").append(this.jsLinkName).append(".dblClickText = ")
					.append(this.dblClickText);
		}
		// The open level is checked after the override from the instance, so a request value of
		// "0" also skips openNode.
		if ((openLevelCount != null) && !openLevelCount.equals("0")) {
			sb.append("\n").append(this.jsLinkName).append(".openNode('")
					.append(StringTool.replaceHTML(openLevelCount)).append("');");
		}
		return sb.toString();
	}

	/**
	 * Concatenates the markup of each node in order; null or empty input gives "".
	 */
	private String nodeToHtml(TreeNodeBean[] node) {
		if (node == null || node.length == 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < node.length; i++) {
			sb.append(nodeToHtml(node[i]));
		}
		return sb.toString();
	}

	/**
	 * Each node becomes a table whose first row holds the expander, icon and text; children go in
	 * a hidden second row.
	 */
	private String nodeToHtml(TreeNodeBean node) {
		if (node == null) {
			return "";
		}
		TreeNodeBean[] childNodes = node.getChilds();

		StringBuffer str = new StringBuffer();
		str.append("<TABLE id=\"");
		str.append(node.getId());
		str.append("\" cellSpacing=\"0\" cellPadding=\"0\">");
		str.append("<TR>");
		str.append("<TD class=\"tree_item_cell\">");
		str.append("<DIV  class=\"");
		// A null child array marks the node non-expandable, but an empty array still gets the
		// collapsed class with no child row.
		if (childNodes == null) {
			str.append("tree_item_nonexpandable");
		} else {
			str.append("tree_item_collapsed");
		}
		str.append("\" id=\"expander\" onclick=");
		str.append("window.COMPcreateEvent();Tree_" + id + ".getChildNodes();");
		str.append(">");
		str.append("</DIV>");
		str.append("<DIV  class=\"tree_item_icon\" id=\"icon\" onclick=\"");
		str.append("Tree_" + id + ".MouseClick(this);");
		str.append("\">");
		str.append("<IMG height=\"16\" src=\"");
		str.append(node.getIconSrc());
		str.append("\" width=\"16\" />");
		str.append("</DIV>");
		str.append("<DIV  class=\"tree_item_text\" id=\"text\" ondblclick=\"");
		str.append("Tree_" + id + ".MouseDBlClick(this);");
		str.append("\" onclick=\"");
		str.append("Tree_" + id + ".MouseClick(this);");
		str.append("\"");
		str.append(">");
		// Uses the design-time flag, not the per-request override stored in TreeIns.
		if (this.showCheckBox) {
			str.append("<INPUT id=\"tree_item_checkbox_");
			str.append(node.getId());
			str
					.append("\" style=\"MARGIN-TOP: -4px; MARGIN-LEFT: -4px\" onclick=\"Tree_");
			str.append(this.id);
			str
					.append(".checkBoxClick(this)\" type=\"checkbox\" nodeId=\"");
			str.append(node.getId());
			str.append("\" value=\"on\" ");
			if (node.isChecked()) {
				str.append(" checked ");
			}
			if (node.isDisabled()) {
				str.append(" disabled ");
			}
			str.append(" />");
		}
		str.append("<SPAN>");
		str.append(node.getText());
		str.append("</SPAN>");
		str.append("</DIV>");
		str.append("</TD>");
		str.append("</TR>");
		// Children are rendered recursively, so nesting depth follows the node hierarchy.
		if (childNodes != null && childNodes.length > 0) {
			str.append("<TR style=\"display:none;\">");
			str.append("<TD class=\"tree_childNodes\">");
			for (int i = 0; i < childNodes.length; i++) {
				str.append(this.nodeToHtml(childNodes[i]));
			}
			str.append("</TD>");
			str.append("</TR>");
		}
		str.append("</TABLE>");
		return str.toString();
	}

	@Override
	protected void setBorder(int lineWidth) {
		border = lineWidth;
		if (border > 0) {
			style.put("border-width", border + "px");
			style.put("border-style", "solid");
			style.put("border-color", SheetConstants.CELL.LINECOLOR);

			style.remove("border");
			setWidth(width - 2 * lineWidth);
			setHeight(height - 2 * lineWidth);
		} else {
			if (border == 0) {
				style.put("border", "0px");
				style.remove("border-width");
				style.remove("border-style");
				style.remove("border-color");
			}
		}
	}

	@Override
	public FormCell createCellInstance() {
		// The render methods cast form.getCell(id) to this type.
		return new TreeIns();
	}

	@Override
	public void renderInstanceValue(FormInstance form) {
		TreeIns formCell = (TreeIns)form.getCell(this.id);
		
		// An empty design-time app id falls back to the "appID" request parameter.
		String appId_Real = this.appId;
		if (appId_Real.length() == 0) {
			appId_Real = Global.getContext().getParameter("appID");
		}
		if (appId_Real != null && appId_Real.length() != 0) {
			this.treeDao = new TreeDao(appId_Real);
			LinkApp linkApp = this.treeDao.getLinkApp();
			
			if(linkApp != null){
				linkApp.setJsName(this.jsLinkName);
				linkApp.setCellId(this.id);
				String filter = linkApp.getFilter();
				if (filter == null) {
					filter = "";
				}
				// A non-empty treeRootNodeFilter that passes checkFilter is added in parentheses,
				// joined with "and" when a filter exists, e.g. "a=1" plus "b=2" gives "a=1 and
				// (b=2)".
				if (Global.getContext().getParameter("treeRootNodeFilter") != null
						&& Global.getContext().getParameter("treeRootNodeFilter").length() != 0
						&& new CheckClient().checkFilter(Global.getContext().getParameter("treeRootNodeFilter"))) {
					if (filter != null && filter.length() != 0) {
						filter += " and ";
					}
					filter += " (";
					filter += Global.getContext().getParameter("treeRootNodeFilter");
					filter += ")";
				}
				linkApp.setFilter(StringTool.replaceKeyWord(filter));
				// The instance only receives a linked app when one was found; otherwise its
				// existing value is kept.
				formCell.setLinkApp(linkApp);				
			}			
		}
		
		String openLevelCount_Real = this.openLevelCount; // 初始展开级别数
		// A non-empty h_treeNodeOpenLevel parameter replaces the design-time open level.
		if (Global.getContext().getParameter("h_treeNodeOpenLevel") != null
				&& Global.getContext().getParameter("h_treeNodeOpenLevel").length() != 0) {
			openLevelCount_Real = Global.getContext().getParameter(
					"h_treeNodeOpenLevel"); // 将userdefine覆盖默认属性
		}
		formCell.setOpenLevelCount(openLevelCount_Real);
		
		boolean showCheckBox_Real  = this.showCheckBox; // 是否显示多选框
		// "1" forces checkboxes on and any other non-empty value forces them off; an absent or
		// empty parameter keeps the design-time value.
		if (Global.getContext().getParameter("h_treeShowCheckBox") != null
				&& Global.getContext().getParameter("h_treeShowCheckBox").length() != 0) {
			if (Global.getContext().getParameter("h_treeShowCheckBox").equals("1")) {
				showCheckBox_Real = true; // userdefine覆盖
			} else {
				showCheckBox_Real = false;
			}
		}
		formCell.setShowCheckBox(showCheckBox_Real);
	}
}
