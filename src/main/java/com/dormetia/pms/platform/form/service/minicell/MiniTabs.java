/*
 * Builds a tab control cell from its form model and renders it as both HTML and client script.
 * setData parses the model's assist info into tab page records and layout flags, and reads two
 * extended settings for arrow position and the navigation menu. renderHtml emits the "mini-tabs"
 * div with size, style classes, limits and the current cell value. renderScriptObject emits a
 * script that creates the client Tabs object and adds each tab with its URL tagged by a TABID.
 * setData must run before either render method, because jsName, tabPages and defaultPageIndex are
 * only set there.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.TabPage;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MiniTabs extends MiniCell implements ICell {

	private static Logger log = Logger.getLogger(MiniTabs.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Holds only "right" or "side", as mapped by setArrowPosition.
	 */
	private String arrowPosition = "side"; // 向左还是向右
	private String showNavMenu = "false"; // 是否显示下拉菜单

	private String assitInfo;
	private ArrayList tabPages;
	private String jsName;
	/**
	 * Index of the assist-info row whose default flag is "1", counted over all rows and not just
	 * the tab rows. The last such row wins, and it stays 0 if no row is flagged.
	 */
	private int defaultPageIndex;
	/**
	 * Set to false when a short row of one or two fields starts with "1"; startPos comes from the
	 * second field of such a row.
	 */
	private boolean isTitleHorizontal;
	private int startPos;
	/**
	 * Space-separated style ids collected by renderHtml; each render call appends to it again.
	 */
	private StringBuffer useDefineCssCls = new StringBuffer(100);

	public MiniTabs(Form pattern){
		super(pattern);
		defaultPageIndex = 0;
		isTitleHorizontal = true;
		startPos = 0;
	}

	public void setData(CellBean model) throws Exception{
		super.setData(model);
		// readAttributesExt has to run first so that dataExt holds the extended settings read
		// below. An absent entry or any value other than "1" keeps the default.
		readAttributesExt();
		setArrowPosition(dataExt.get("1C91D78E-94FD-4F7F-ABB0-FA5AF640E4F7"));
		setShowNavMenu(dataExt.get("860F5528-428C-488B-A499-79E9F8924352"));
		this.id = model.cellId;
		this.assitInfo = model.assitInfo;
		// Each element is a String[] row. For example ["1","5"] gives vertical titles and startPos
		// 5, while ["1","0","Orders","1","list.do"] becomes a tab titled Orders that loads at
		// once, does not scroll, is the default and opens list.do.
		Object[] infos = StringTool.strToArray(model.assitInfo);
		tabPages = new ArrayList();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				String[] tmp = (String[]) infos[i];
				// 是不是右上角加数值的设计方式
				if (tmp != null && tmp.length > 0 && tmp.length < 3) {
					if (tmp.length > 0 && tmp[0].equals("1")) {
						isTitleHorizontal = false;
					}

					if (tmp.length > 1 && !tmp[1].equals("")) {
						// A non-numeric value throws NumberFormatException out of setData.
						startPos = Integer.parseInt(tmp[1]);
					}
				}

				// Rows of five or more fields are tabs, in the order load-now, scroll, title,
				// default, url. Rows of three or four fields add nothing.
				if (tmp != null && tmp.length > 4) {
					TabPage tabPage = new TabPage();
					tabPage.setTitle(tmp[2]);

					String url = tmp[4];
					tabPage.setUrl(url);

					tabPage.setEnableScroll(tmp[1].equals("1"));
					tabPage.setLoadNow(tmp[0].equals("1"));
					tabPage.setDefault(tmp[3].equals("1"));
					if (tmp[3].equals("1")) defaultPageIndex = i;
					tabPages.add(tabPage);
				}
			}
		}

		// Client variable name, made unique per page by the cell id.
		jsName = "TabPage_" + id;
	}

	protected String renderHtml(FormInstance form) throws Exception {
		MiniDom tabDom = new MiniDom("div");

		tabDom.add("id", getCellId());
		tabDom.add("class", "mini-tabs");

		tabDom.add("arrowPosition", arrowPosition);
		tabDom.add("showNavMenu", showNavMenu);

		tabDom.add("borderStyle", getBorderStyle());
		tabDom.add("bodyStyle", this.getbkColorStyle());

		tabDom.add("height", getHeight());

		tabDom.add("width", getWidth());

		tabDom.add(getCellLimits(form));
		tabDom.addStyle(getCellPositions(form));
		// Each non-empty style id becomes a class on the div and is also recorded through
		// addUseDefineCssCls.
		if (data.textColorStyle != null && data.textColorStyle.length() != 0) {
			tabDom.addClass("text", data.textColorStyle);
			addUseDefineCssCls(data.textColorStyle);
		}
		if (data.alignStyle != null && data.alignStyle.length() != 0) {
			tabDom.addClass("align", data.alignStyle);
			addUseDefineCssCls(data.alignStyle);
		}
		if (data.fontStyle != null && data.fontStyle.length() != 0) {
			tabDom.addClass("font", data.fontStyle);
			addUseDefineCssCls(data.fontStyle);
		}
		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0) {
			tabDom.addClass("bgColorStyle", data.bkColorStyle);
			addUseDefineCssCls(data.bkColorStyle);
		}

		String cellValue = null;
		FormCell[] formCell = form.getCell();

		// The bounds check skips the value when the runtime cell array is shorter than id or has
		// no entry at that position.
		if (id < formCell.length && formCell[id] != null) {
			cellValue = formCell[id].getValue();
			if (cellValue != null && cellValue.length() != 0) {
				tabDom.add("value", cellValue);
			}
		}

		StringBuffer buffer = new StringBuffer(1024);
		tabDom.render(buffer);

		return buffer.toString();
	}

	protected String renderScriptObject(FormInstance form) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("var ").append(jsName).append(" = new com.dormetia.pms.platform.form.miniCell.Tabs({");
		sb.append("id:").append(id);
		sb.append(",typeName:'TabControl'");
		sb.append(",showName:\"").append(cellName).append("\"");
		sb.append(",isTitleHorizontal:").append(isTitleHorizontal);
		sb.append(",tagId:\"").append(this.getCellId()).append("\"");
		sb.append(",divId:").append(data.areaId);
		// userDefinfo is serialised to JSON and placed inside single quotes.
		sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
		if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null) {
			sb.append(",limit:").append(form.getCell()[id].getLimit());
		}
		sb.append(",needSave:false");
		sb.append(",miniid:");
		sb.append("'" + this.getCellId() + "'");
		sb.append(",defaultPageIndex:").append(defaultPageIndex);
		sb.append("});\n");

		String title;
		String url;
		String scroll;

		int topTab = 0;

		for (int i = 0; i < tabPages.size(); i++) {
			TabPage tabPage = (TabPage)tabPages.get(i);

			title = tabPage.getTitle();

			scroll = "auto";
			if (!tabPage.isEnableScroll()) {
				scroll = "no";
			}

			url = tabPage.getUrl();
			if (tabPage.isDefault()) {
				topTab = i;
				url = tabPage.getUrl();
			}
			// With a query string the id is appended using "&", otherwise with "?". For example,
			// tab 2 turns "list.do?x=1" into "list.do?x=1&TABID=2" and "list.do" into
			// "list.do?TABID=2". Keywords are then replaced with values from the form.
			if (url.indexOf("?") != -1)
				url += "&TABID=" + i;
			else {
				url = url + "?TABID=" + i;
			}
			url = StringTool.replaceKeyWord(url, form);

			// The addTab arguments are the title, a header image under the Global.getName() path,
			// the JSON-escaped URL, "1" or "0" for load-now, and "auto" or "no" for scrolling.
			sb.append(jsName).append(".addTab(\"").append(title).append("\",\"")
				.append(com.dormetia.pms.platform.base.Global.getName())
				.append("/pms/platform/image/Tab_header1.gif\",\"").append(StringTool.toJson(url)).append("\",\"")
				.append(tabPage.isLoadNow() ? "1" : "0").append("\",\"")
				.append(scroll).append("\");\n");
		}
		// setDefault runs only after all tabs are added, so the client can select
		// defaultPageIndex.
		sb.append(jsName).append(".setDefault();\n");

		sb.append("defaultForm.addChild(").append(jsName).append(");");

		sb.append(getEventScript(form));

		return sb.toString();
	}

	public void addUseDefineCssCls(String useDefineCssCls) {
		// Adds a separator only between ids, so "a" then "b" gives "a b".
		if (this.useDefineCssCls.length() > 0) {
			this.useDefineCssCls.append(" ");
		}
		this.useDefineCssCls.append(useDefineCssCls);
	}

	/**
	 * Returns "" when there is no background style id, or when the lookup throws; the failure is
	 * logged at info level.
	 */
	public String getbkColorStyle() {
		try {
			if (data.bkColorStyle == null) return "";
			return this.getStyleTextById(data.bkColorStyle);
		}
		catch (Exception e) {
			log.info("读取元件边框样式失败！", e);
			return "";
		}
	}


	public String getArrowPosition() {
		return arrowPosition;
	}

	//左右
	public void setArrowPosition(String arrowPosition) {
		// Only the exact string "1" selects "right". The literal comes first, so null falls
		// through to "side".
		if("1".equals(arrowPosition)){
			this.arrowPosition = "right";
		}else{
			this.arrowPosition ="side";
		}
	}
	//是否显示tabs列表
	public String getShowNavMenu() {
		return showNavMenu;
	}
	//是否显示 1显示 其他不显示
	public void setShowNavMenu(String showNavMenu) {
		// Only the exact string "1" gives "true"; null or anything else gives "false".
		if("1".equals(showNavMenu)){
			this.showNavMenu = "true";
		}else{
			this.showNavMenu ="false";
		}
	}
}
