/*
 * Renders a form tree cell: setData reads the design-time CellBean into display flags, a load mode
 * and tree options, and renderInstanceValue copies those options into a per-request MiniTreeIns,
 * letting request parameters override them. renderHtml and renderScriptObject then read that
 * instance to emit the ul element and the client script, which embeds the initial node JSON. In
 * the shown code, the instance's LinkApp is set only in renderInstanceValue, right after treeDao
 * is assigned, so renderInstanceValue must run before renderScriptObject. The static
 * getChildNodeList and getRootNodeList load nodes apart from any form instance, each with its own
 * TreeDao.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.dao.TreeDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.minicell.ins.MiniTreeIns;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 树控件　树控件在model阶段并不加载数据；在instance 阶段才加载数据，且总是根据当前定义加载
 * 
 */
public class MiniTree extends MiniCell implements ICell {

	private static final long serialVersionUID = 1;
	// 是否显示CheckBOx
	private boolean showCheckBox;
	// 是否子父级联勾选
	private boolean autoCheckParent = false;
	// 是否级联勾选子节点
	private boolean checkRecursive = true;
	// 加载节点时节点展开状态
	private String expandOnLoad;
	// 一次加载所有数据
	private boolean createAllNode;
	// 是否显示树节点图标
	private boolean showTreeIcon = true;
	// 是否显示虚拟树线
	private boolean showTreeLines = true;
	// 是否显示展开按钮
	private boolean showExpandButtons = true;
	// 是否双击树节点时展开/折叠节点
	private boolean expandOnDblClick = false;
	// 是否单击树节点时展开/折叠节点
	private boolean expandOnNodeClick = false;
	// 数据url
	private String treeLoadUrl;
	// 数据加载方式 inter/url 默认为inter即内部数据加载，url为从url加载
	private String dataLoadType = "inter";

	/**
	 * Assigned in renderInstanceValue from the resolved app id and read by getNodeData, so it
	 * holds the DAO from the latest renderInstanceValue call.
	 */
	private TreeDao treeDao = null;

	// 是否增加根节点
	private boolean addRootNode = false;
	// 根节点名称
	private String rootNodeName;
	// 树控件所对应的app的标识
	private String appId;

	public MiniTree(Form pattern) {
		super(pattern);
	}

	/**
	 * Per-request options (expand level, checkbox and cascade flags) come from the MiniTreeIns
	 * filled by renderInstanceValue, while icon, line, button and click options come from this
	 * model's fields set in setData.
	 */
	@Override
	protected String renderHtml(FormInstance form) throws Exception {
		// 从FormInstance中取到实例缓存的数据;
		MiniTreeIns formCell = (MiniTreeIns) form.getCell(id);
		// 打开级别
		String expandOnLoad = formCell.getOpenLevelCount();
		// 是否显示复选框
		boolean showCheckBox = formCell.isShowCheckBox();
		// 是否子父级联勾选
		boolean autoCheckParent = formCell.isAutoCheckParent();
		// 是否级联勾选子节点
		boolean checkRecursive = formCell.isCheckRecursive();

		// 创建ul
		MiniDom treeDom = new MiniDom("ul");
		// 赋miniID
		treeDom.add("id", this.getCellId());
		// 设定class
		treeDom.add("class", "mini-tree");
		// 是否显示树节点图标
		treeDom.add("showTreeIcon", String.valueOf(this.showTreeIcon));
		// 是否显示虚拟树线
		treeDom.add("showTreeLines", String.valueOf(this.showTreeLines));
		// 是否展开按钮
		treeDom.add("showExpandButtons", String.valueOf(this.showExpandButtons));
		// 是否双击树节点时展开/折叠节点
		treeDom.add("expandOnDblClick", String.valueOf(this.expandOnDblClick));
		// 是否单击树节点时展开/折叠节点
		treeDom.add("expandOnNodeClick", String.valueOf(this.expandOnNodeClick));
		// 是否级联勾选子节点
		treeDom.add("checkRecursive", String.valueOf(checkRecursive));
		// 是否子父级联勾选
		treeDom.add("autoCheckParent", String.valueOf(autoCheckParent));
		// 初始化时展开的级别
		treeDom.add("expandOnLoad", expandOnLoad);
		// 是否显示CheckBox
		treeDom.add("showCheckBox", String.valueOf(showCheckBox));
		// allowSelect is always the inverse of showCheckBox, so a tree with checkboxes does not
		// select nodes on click; showCheckBox true gives allowSelect "false".
		if (showCheckBox) {
			// 显示复选框时不允许选中节点
			treeDom.add("allowSelect", "false");
		} else {
			// 不显示复选框时允许选中节点
			treeDom.add("allowSelect", "true");
		}
		// Limits are added as attributes, while position, size and the merged tree style become
		// inline style entries.
		treeDom.add(getCellLimits(form));
		treeDom.addStyle(getCellPositions(form));
		treeDom.addStyle(getCellSizes(form));
		// 字体和背景色等样式
		treeDom.addStyle(getStyleOfTree());

		// These names tell the client tree which properties of the node JSON, built from
		// TreeNodeBean objects, hold text, id, parent, children and icon; they are set only in
		// inter mode.
		if (dataLoadType.equals("inter")) { // 内部数据加载，实体构造等
			treeDom.add("textField", "text");// 文本信息字段
			treeDom.add("idField", "id");// id字段
			treeDom.add("parentField", "parentId");// 父字段
			treeDom.add("nodesField", "childs");// nodes字段
			// 图标地址的字段名称
			treeDom.add("imgField", "miniIconSrc");
		}

		StringBuffer buffer = new StringBuffer(1024);
		treeDom.render(buffer);
		return buffer.toString();
	}

	/**
	 * Builds a script that constructs the client tree object, registers it with defaultForm, opens
	 * levels, sets the border width, appends event script and, in url mode, starts a load from
	 * treeLoadUrl.
	 */
	@Override
	protected String renderScriptObject(FormInstance formIns) throws Exception {

		MiniTreeIns formCell = (MiniTreeIns) formIns.getCell(id);

		String appId = formCell.getAppId();// 得到树绑定表的标示
		// 打开级别
		String expandOnLoad = formCell.getOpenLevelCount();
		// 是否显示复选框
		boolean showCheckBox = formCell.isShowCheckBox();
		// 是否一次加载所有数据
		boolean createAllNode = formCell.isCreateAllNode();
		// 是否子父级联勾选
		boolean autoCheckParent = formCell.isAutoCheckParent();
		// 是否级联勾选子节点
		boolean checkRecursive = formCell.isCheckRecursive();
		// 是否增加根节点
		boolean addRootNode = formCell.isAddRootNode();
		// 根节点名称
		String rootNodeName = formCell.getRootNodeName();

		LinkApp linkApp = formCell.getLinkApp();
		// 树节点数据初始化，是个JSOn对像
		JSONArray jsonArray;
		// url mode embeds no nodes, because the client fetches them through the load call at the
		// end of this script; inter mode without a LinkApp also gets an empty array.
		if (dataLoadType.equals("url")) {
			jsonArray = new JSONArray();// 当数据采用动态加载时，
		} else if (linkApp != null) {
			// 根据关联应用加载树节点数据
			jsonArray = JSONArray.fromObject(getNodeData(linkApp,
					createAllNode, addRootNode, rootNodeName));
		} else {
			jsonArray = new JSONArray();
		}
		// 构造树控件的客户端脚本
		StringBuffer script = new StringBuffer();
		script.append(" var miniTree_").append(this.id);
		script.append(" = new com.dormetia.pms.platform.form.miniCell.Tree({");
		script.append("id:\"").append(this.id).append("\",");
		script.append("miniid:\"").append(this.getCellId()).append("\",");
		// appId is escaped because it may come from the appID request parameter; the other quoted
		// values here are booleans or the fixed mode strings.
		script.append("_appId:\"").append(escapeScriptString(appId)).append("\",");
		script.append("_showCheckBox:\"").append(showCheckBox).append("\",");
		script.append("_checkParent:\"").append(autoCheckParent).append("\",");
		script.append("_checkChildren:\"").append(checkRecursive).append("\",");
		// _createAllNode is emitted as a bare boolean, while the other flags are quoted strings
		// such as "true".
		script.append("_createAllNode:").append(createAllNode).append(",");
		script.append("_dataLoadType:\"").append(dataLoadType).append("\"");
		// The node array is passed as the constructor's second argument, after the options object.
		script.append("},").append(jsonArray.toString()).append(");\r\n");
		script.append("defaultForm.addChild(miniTree_").append(this.id)
				.append(");\r\n ");
		// 折叠默认节点
		// 打开级别0 折叠到根 1：打开根 2：打开两层 3：打开3层...
		if (jsonArray.size() > 0 && Integer.parseInt(expandOnLoad) > 0) {
			// openNode runs only when nodes exist and the level parses above zero; level 2 emits
			// miniTree_<id>.openNode(2);. The level string must parse as an integer, or parseInt
			// throws.
			script.append("miniTree_")
					.append(this.id)
					.append(new StringBuilder(".openNode(").append(expandOnLoad)
							.append(");\r\n ").toString());
		}
		// The cell's lineWidth is also set inline as a pixel border width on the created element.
		if (this.data.lineWidth > 0) {
			script.append("document.getElementById(\"").append(getCellId())
					.append("\").style.borderWidth=\"").append(this.data.lineWidth)
					.append("px\" ;\r\n");
		}
		script.append(this.getEventScript(formIns));
		if (dataLoadType.equals("url")) {
			script.append(
					new StringBuilder("defaultForm.getCellById(")
							.append(getId()).append(").getDom()").append(
							".load(\"").append(treeLoadUrl).append("\");\r\n")
							.toString());
		}
		return script.toString();
	}

	// 转义后放入脚本的双引号字符串中
	private static String escapeScriptString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("<", "\\x3c").replace("\r", "\\r")
				.replace("\n", "\\n");
	}

	/**
	 * readAttributesExt fills dataExt, whose keyed entries give the display flags and the load
	 * url. Icon, line and button flags default on unless the value is "0", and the click-expand
	 * flags are on only for "1".
	 */
	@Override
	public void setData(CellBean model) throws Exception {
		// 要什么数据，就在这里取什么数据，应该事先确定当前对像是什么类型的对像,在这里指定数据。为了效率，先只拿字符串。

		super.setData(model);
		this.readAttributesExt();
		// 树是否显示图标
		showTreeIcon = !dataExt.get("8D116732-52EB-4F4C-9382-6055B7DB6927")
				.equals("0");
		// 是否显示树线
		showTreeLines = !dataExt.get("26EEF71A-316D-4C9B-B102-1FC547E1B6AF")
				.equals("0");
		// 是否显示展开按钮没有0表示default值是1
		showExpandButtons = !dataExt.get("B364D645-3862-4024-B24F-BAC346F441AE")
				.equals("0");
		// 是否双击展开，取值为1表示双击展开
		expandOnDblClick = dataExt.get("2BE6274B-C23D-43DB-AB04-78947D460B1D")
				.equals("1");
		// 是否单击展开，取值为1表示单击展开
		expandOnNodeClick = dataExt.get("0C39BCAB-1373-4BAD-B4DC-1AF0C1BD3FB1")
				.equals("1");
		// 是否有数据URL
		treeLoadUrl = dataExt.get("1C4E1AEB-69A3-4D8D-8C57-E5AF1610B918");
		// A non-blank url switches to url mode; a whitespace-only value counts as blank and keeps
		// inter mode.
		if (treeLoadUrl != null && treeLoadUrl.trim().length() > 0) {// 是否是动态加载
																		// URL
			dataLoadType = "url";
		} else {
			dataLoadType = "inter";
		}
		// 控件树的初始化参数
		String[] tmp = (String[]) StringTool.strToArray(this.data.assitInfo);
		// assitInfo entries are positional: 0 checkbox, 1 add root node, 2 load all nodes, 4 root
		// name, 5 link info, 8 expand level, 10 check parent, 11 check children. Entries 8, 10 and
		// 11 are read only if the array is long enough.
		this.showCheckBox = tmp[0].equals("1");
		this.createAllNode = tmp[2].equals("1");

		// 取关联信息中冒号之后的部分作为 appid
		int tag = tmp[5].indexOf(":");
		// Keeps the text after the first colon, so "x:abc" gives abc; with no colon, indexOf
		// returns -1 and the whole string is kept.
		this.appId = tmp[5].substring(tag + 1, tmp[5].length());

		// 默认展开级别，未设置时为0
		this.expandOnLoad = (tmp.length > 8) ? tmp[8] : "0";
		// 展开级别为-1时按0处理，避免渲染时数值转换出错
		if (expandOnLoad.equals("-1")) {
			// Level 0 means collapsed to the root, so renderScriptObject emits no openNode call
			// for it.
			expandOnLoad = "0";
		}
		// 是否子父级联勾选,默认为不勾选
		if (tmp.length > 10 && tmp[10].equals("1")) {
			// Only an explicit "1" enables parent cascading; otherwise the field keeps its false
			// default.
			this.autoCheckParent = true;
		}
		// 是否级联勾选子节点，默认为勾选
		if (tmp.length > 11 && tmp[11].equals("0")) {
			// Only an explicit "0" disables child cascading; otherwise the field keeps its true
			// default.
			this.checkRecursive = false;
		}

		// 是否增加根节点
		if (tmp[1].equals("1")) {
			// When entry 1 is not "1", addRootNode and rootNodeName keep their previous values.
			this.addRootNode = true;
			// 根节点名称，有的没有设计默认值，没有就取“增加根节点”
			if (tmp[4].length() != 0) {
				// 树根节点
				this.rootNodeName = tmp[4];
			} else {
				this.rootNodeName = "增加根节点";
			}
		}
	}

	/**
	 * Merges border, font and color style text into a property map for addStyle. When lineWidth is
	 * above zero the border style is solid, and width and color defaults are added only if the
	 * border text has no border-width, border-color or border: shorthand; lineWidth 2 with no
	 * border text gives border-width 2px and border-color #a5acb5.
	 */
	private Map<String, String> getStyleOfTree() {
		Map<String, String> resultMap = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		// 指定的边框样式并在线边框样式中
		sb.append(this.getBorderStyle());
		if (data.lineWidth > 0) {
			resultMap.put("border-style", "solid");
			if (sb.toString().indexOf("border-width") < 0
					&& sb.toString().indexOf("border:") < 0) {
				resultMap.put("border-width", data.lineWidth + "px");
			}
			if (sb.toString().indexOf("border-color") < 0
					&& sb.toString().indexOf("border:") < 0) {
				resultMap.put("border-color", "#a5acb5");
			}
		}
		sb.append(this.getFontStyle());
		if (data.bkColorStyle != null)
			sb.append(getTreeStyle(data.bkColorStyle));
		if (data.textColorStyle != null)
			sb.append(getTreeStyle(data.textColorStyle));
		// Each declaration is split into name and value, and later entries overwrite earlier keys,
		// including the border defaults put above.
		String[] dataArr = sb.toString().split(";");
		for (String sub : dataArr) {
			if (sub != null && sub.trim().length() > 0) {
				String[] subArr = sub.split(":");
				resultMap.put(subArr[0], subArr[1]);
			}
		}
		return resultMap;
	}

	/**
	 * A failed style lookup yields empty text, so a bad style id drops that style instead of
	 * failing the render.
	 */
	private String getTreeStyle(String StyleData) {
		try {
			return this.getStyleTextById(StyleData);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * With addRootNode, the fetched nodes go under one synthetic root with id rootNode, so the
	 * client gets a single-element array whose text is rootNodeName.
	 */
	private TreeNodeBean[] getNodeData(LinkApp linkApp, boolean createAllNode,
			boolean addRootNode, String rootNodeName) {
		TreeNodeBean[] nodeArr = treeDao.getLinkAppRootNodeArray(linkApp,
				createAllNode, null, false);
		if (addRootNode) {
			TreeNodeBean rootNode = new TreeNodeBean();
			rootNode.setId("rootNode");
			rootNode.setObjectId("TreeRootNodeIdNull");
			rootNode.setText(rootNodeName);
			rootNode.setChilds(nodeArr);
			return new TreeNodeBean[] { rootNode };
		} else {
			return nodeArr;
		}
	}

	/**
	 * 查询指定节点的子节点<br>
	 * 分组节点（isGroup为"1"）以父节点对象ID查询，并以当前节点对象ID作为分组ID
	 * 
	 * @param appid 控件关联应用编号
	 * @param treeid 树编号
	 * @param objectId 当前节点对象ID
	 * @param isGroup 是否是分组节点
	 * @param parentObjectId 父节点对象ID
	 * @param tableId 数据对应表的编号
	 * @param id 节点编号
	 * @param linkId 关联编号
	 * @return 子节点集合
	 */
	public static TreeNodeBean[] getChildNodeList(String appid, String treeid,
			String objectId, String isGroup, String parentObjectId,
			String tableId, String id, String linkId) {
		// For a group node, isGroup "1" with objectId G and parentObjectId P queries object P with
		// group id G; otherwise objectId is used with an empty group id. treeid must parse as an
		// integer.
		TreeDao treeDao = new TreeDao(appid);
		LinkApp treeLinkApp = treeDao.getLinkApp();
		String objId = objectId;
		String gid = "";
		if (isGroup != null && "1".equals(isGroup)) {
			gid = objectId;
			objId = parentObjectId;
		}

		return treeDao.getLinkAppTableNodeArray(appid, treeLinkApp
				.getDataSourceName(), tableId, linkId, objId, Integer
				.parseInt(treeid), isGroup, gid, null, null, id, false);
	}

	/**
	 * 获取树根节点数据
	 * 
	 * @param appId
	 *            树关联应用标识
	 * @param createAllNode
	 *            是否一次加载所有节点
	 * @return 返回根节点集合
	 */
	public static TreeNodeBean[] getRootNodeList(String appId,
			boolean createAllNode) {
		// Uses a fresh TreeDao and the stored LinkApp filter, without the request filter merge
		// done in renderInstanceValue.
		TreeDao treeDao = new TreeDao(appId);
		LinkApp treeLinkApp = treeDao.getLinkApp();

		return treeDao.getLinkAppRootNodeArray(treeLinkApp,
				createAllNode, null, false);
	}

	@Override
	public FormCell createCellInstance() {
		// renderInstanceValue and both render methods cast form.getCell(id) to this type.
		return new MiniTreeIns();
	}

	/**
	 * Each h_ parameter, when non-empty, overrides the design value; boolean ones become true only
	 * for "1", so "0" or any other text turns them off.
	 */
	@Override
	public void renderInstanceValue(FormInstance form) {
		MiniTreeIns formCell = (MiniTreeIns) form.getCell(id);
		String appId_Real = this.appId;
		// A non-blank appID request parameter replaces the designed app id. With no app id, no
		// TreeDao or LinkApp is set here, and the stored app id is null or empty.
		if (Global.getContext().getParameter("appID") != null
				&& Global.getContext().getParameter("appID").trim().length() > 0) {
			appId_Real = Global.getContext().getParameter("appID");
		}
		if (appId_Real == null || appId_Real.length() == 0) {

		} else {
			treeDao = new TreeDao(appId_Real);
			LinkApp linkApp = treeDao.getLinkApp();
			if (linkApp != null) {
				String filter = linkApp.getFilter();

				if (filter == null) {
					filter = "";
				}
				// The root filter parameter is used only if CheckClient.checkFilter accepts it,
				// and it is wrapped in parentheses and joined with and; filter a=1 with parameter
				// b=2 gives "a=1 and  (b=2)".
				if (Global.getContext().getParameter("treeRootNodeFilter") != null
						&& Global.getContext().getParameter(
								"treeRootNodeFilter").length() != 0
						&& new CheckClient().checkFilter(Global.getContext().getParameter("treeRootNodeFilter"))) {
					if (filter != null && filter.length() != 0) {
						filter = filter + " and ";
					}
					filter = filter + " (";
					filter = filter
							+ Global.getContext().getParameter(
									"treeRootNodeFilter");
					filter = filter + ")";
				}
				// The combined filter passes through StringTool.replaceKeyWord and is stored on
				// the LinkApp that the instance keeps for getNodeData.
				linkApp.setFilter(StringTool.replaceKeyWord(filter));
				formCell.setLinkApp(linkApp);
			}

		}
		formCell.setAppId(appId_Real);
		// The expand level falls back to the design value, which setData has already normalised
		// from -1 to 0.
		String openLevelCount_Real = expandOnLoad;
		if (Global.getContext().getParameter("h_treeNodeOpenLevel") != null
				&& Global.getContext().getParameter("h_treeNodeOpenLevel")
						.length() != 0) {
			openLevelCount_Real = Global.getContext().getParameter(
					"h_treeNodeOpenLevel");
			formCell.setOpenLevelCount(openLevelCount_Real); // 对于当前模式，初始化树的层级，根据穿过来的参数调整展现的内容
		}
		formCell.setOpenLevelCount(openLevelCount_Real);
		boolean showCheckBox_Real = showCheckBox;
		if (Global.getContext().getParameter("h_treeShowCheckBox") != null
				&& Global.getContext().getParameter("h_treeShowCheckBox")
						.length() != 0) {
			if (Global.getContext().getParameter("h_treeShowCheckBox").equals(
					"1")) {
				showCheckBox_Real = true;
			} else {
				showCheckBox_Real = false;
			}
		}
		formCell.setShowCheckBox(showCheckBox_Real);
		boolean createAllNode_Real = createAllNode;
		if (Global.getContext().getParameter("h_createAllNode") != null
				&& Global.getContext().getParameter("h_createAllNode").length() != 0) {
			if (Global.getContext().getParameter("h_createAllNode")
					.equals("1")) {
				createAllNode_Real = true;
			} else {
				createAllNode_Real = false;
			}
		}
		formCell.setCreateAllNode(createAllNode_Real);
		boolean autoCheckParent_Real = autoCheckParent;
		if (Global.getContext().getParameter("h_checkParent") != null
				&& Global.getContext().getParameter("h_checkParent").length() != 0) {
			if (Global.getContext().getParameter("h_checkParent").equals("1")) {
				autoCheckParent_Real = true;
			} else {
				autoCheckParent_Real = false;
			}
		}
		formCell.setAutoCheckParent(autoCheckParent_Real);
		boolean checkRecursive_Real = checkRecursive;
		if (Global.getContext().getParameter("h_checkRecursive") != null
				&& Global.getContext().getParameter("h_checkRecursive")
						.length() != 0) {
			if (Global.getContext().getParameter("h_checkRecursive").equals("1")) {
				checkRecursive_Real = true;
			} else {
				checkRecursive_Real = false;
			}
		}
		formCell.setCheckRecursive(checkRecursive_Real);
		boolean addRootNode_Real = addRootNode;
		if (Global.getContext().getParameter("h_addRootNode") != null
				&& Global.getContext().getParameter("h_addRootNode").length() != 0) {
			if (Global.getContext().getParameter("h_addRootNode").equals("1")) {
				addRootNode_Real = true;
			} else {
				addRootNode_Real = false;
			}
		}
		formCell.setAddRootNode(addRootNode_Real);
		// The name is stored even when no root node is added; getNodeData uses it only when
		// addRootNode is true.
		String rootNodeName_Real = this.rootNodeName;
		if (Global.getContext().getParameter("h_rootNodeName") != null
				&& Global.getContext().getParameter("h_rootNodeName").length() != 0) {
			rootNodeName_Real = Global.getContext().getParameter(
					"h_rootNodeName");
		}
		formCell.setRootNodeName(rootNodeName_Real);
	}
}
