/*
 * Renders a tab control form cell as HTML plus an inline script. setData parses the cell's
 * assist-info rows into layout settings and a list of TabPage entries. render then writes the
 * container markup from outTabContainer and the script from outScript, which builds a client-side
 * TabControl and adds each tab. render depends on setData having filled tabPages, jsName, startPos
 * and the orientation flag, and it calls renderVisible first so a hidden cell's style is prefixed
 * before any markup is written.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.TabPage;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class TabPageCell extends CommonCell
{
    private static final long serialVersionUID = 1L;

    private String assitInfo;
    private String cssStyle;
    /**
     * TabPage entries in assist-info row order, filled only by setData; outScript uses each
     * entry's position in this list as its TABID.
     */
    private ArrayList tabPages;
    private String jsName;
    /**
     * Set to the assist-info row index i of the last row whose default flag is "1"; stays 0 when
     * no row is flagged.
     */
    private int defaultPageIndex;
    private boolean isTitleHorizontal;
    /**
     * Pixel offset of the tab strip, taken from the second entry of a short layout row; it shifts
     * the strip from the left when titles are horizontal and from the top when they are vertical.
     */
    private int startPos;

    /**
     * Marks the form as old-pattern; the defaults are the first page selected, horizontal titles
     * and no strip offset.
     */
    public TabPageCell(Form pattern)
    {
        super(pattern);
        pattern.setOldPattern(true);
        this.tagName = "TabPage";
        this.defaultPageIndex = 0;
        this.isTitleHorizontal = true;
        this.startPos = 0;
    }

    public void setData(CellBean model) throws Exception
    {
        // A null model leaves every field as the constructor set it, so tabPages stays null and
        // outScript would fail on it.
        if (model == null)
            return;
        super.setData(model);
        this.id = model.cellId;
        this.width = model.width;
        this.height = model.height;
        this.assitInfo = model.assitInfo;
        // Absolute position at (x1, y1); renderVisible may later prepend display:none.
        this.cssStyle = ("overflow:no;position:absolute;top:" + model.y1 + "px;left:" + model.x1 + "px;");

        // Rows with one or two entries hold layout settings (title orientation, start position);
        // rows with more than four entries describe a tab page.
        Object[] infos = StringTool
                .strToArray(StringTool.replaceKeyWord(model.assitInfo));
        this.tabPages = new ArrayList();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                String[] tmp = (String[]) infos[i];
                // A row of one or two entries sets layout: a first entry of "1" makes titles
                // vertical, and a non-empty second entry goes through Integer.parseInt, so a
                // non-number throws out of setData. For example, ["1","40"] gives vertical titles
                // offset 40px.
                if ((tmp != null) && (tmp.length > 0) && (tmp.length < 3)) {
                    if ((tmp.length > 0) && (tmp[0].equals("1"))) {
                        this.isTitleHorizontal = false;
                    }
                    if ((tmp.length > 1) && (!tmp[1].equals(""))) {
                        this.startPos = Integer.parseInt(tmp[1]);
                    }
                }
                // Tab row layout is [0] load-now, [1] scroll, [2] title, [3] default, [4] url, and
                // entries beyond index 4 are ignored. Rows of three or four entries match neither
                // branch and are skipped.
                if ((tmp != null) && (tmp.length > 4)) {
                    TabPage tabPage = new TabPage();
                    tabPage.setTitle(tmp[2]);
                    String url = tmp[4];
                    tabPage.setUrl(url);
                    tabPage.setEnableScroll(tmp[1].equals("1"));
                    tabPage.setLoadNow(tmp[0].equals("1"));
                    tabPage.setDefault(tmp[3].equals("1"));
                    if (tmp[3].equals("1")) {
                        this.defaultPageIndex = i;
                    }
                    this.tabPages.add(tabPage);
                }
            }
        }

        // Serves as the JS variable name and as the prefix of every element id, e.g. id 7 gives
        // TabPage_7_tabList.
        this.jsName = ("TabPage_" + this.id);
    }

    public void render(FormInstance form)
            throws IOException
    {
        renderVisible(form);
        // Any exception from writing or from event and script registration is caught and only
        // printed to standard output, so whatever was already written stays in the writer.
        try {
            Writer renderHtml = form.getRenderHtml();
            renderHtml.write(outTabContainer());
            renderHtml.write(outScript(form));

            renderEvent(form);
            renderScriptObject(form);
        } catch (Exception e) {
            System.out.println("发生错误：" + e.getMessage());
        }
    }

    protected void renderScriptObject(FormInstance form)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("defaultForm.addChild(").append(this.jsName).append(")");
        // The key is derived from the cell id, which gives each tab cell its own registration
        // entry.
        form.addScript("form_obj_cell_" + this.id, sb.toString());
    }

    protected void renderVisible(FormInstance form)
            throws IOException
    {
        // Bounds-check the id against the form's cell array; a missing or visible FormCell leaves
        // the style unchanged.
        if ((form.getCell() != null) && (this.id < form.getCell().length)) {
            FormCell formCell = form.getCell()[this.id];
            if ((formCell != null) && (!formCell.isVisible()))
                this.cssStyle = ("display:none;" + this.cssStyle);
        }
    }

    public String outTabContainer()
    {
        String oWidth = this.width + "px";
        String oHeight = this.height + "px";
        // widthScale replaces the pixel width whenever it is non-empty; heightScale replaces the
        // height unless it is empty or "0".
        if ((this.widthScale != null) && (this.widthScale.length() != 0))
            oWidth = this.widthScale;
        if ((this.heightScale != null) && (this.heightScale.length() != 0) && (!this.heightScale.equals("0")))
        {
            oHeight = this.heightScale;
        }
        StringBuffer buffer = new StringBuffer();

        buffer.append("<div id=\"TabPageDiv_" + this.id + "\"\n");
        String aStyle = "width:" + oWidth + "; height:" + oHeight + ";align:left;" + this.cssStyle;
        buffer.append(" style=\"" + aStyle + "\">\n");

        buffer.append("<table cellpadding=0 cellspacing=0 width=100% height=100%>");
        // Horizontal titles put a 25px-high strip above the panel, with the TR as the tab list;
        // vertical titles put a 25px-wide column to its left, with the table as the tab list. The
        // empty table of startPos height precedes the list in both layouts.
        if (this.isTitleHorizontal) {
            buffer.append("<tr style='width:100%;height:25px;' >");
            buffer.append("<td style='width:100%;height:25px;padding:0' >");
            buffer.append("<div id=\"" + this.jsName + "_tabContainer\" style=\"padding-left:30px;width:100%;height:25;\">\n");
            buffer.append("<table style=\"width:25px;height:" + this.startPos + "px;table-layout:fixed;position:absolute;top:0;left:0\"></table>");
            buffer.append("<table border=0 cellspacing=0 style='width:100%;height:25px;table-layout:fixed;position:absolute;top:0;left:" + this.startPos + "' cellpadding=0>\n");
            buffer.append("<TR id=\"" + this.jsName + "_tabList\" class='tab_head' >\n");
        } else {
            buffer.append("<tr style='width:25px;height:100%;' >");
            buffer.append("<td style='width:25px;height:100%;padding:0' >");
            buffer.append("<div id=\"" + this.jsName + "_tabContainer\" style=\"height:25;\">\n");
            buffer.append("<table style=\"width:25px;height:" + this.startPos + "px;table-layout:fixed;position:absolute;top:0;left:0\"></table>");
            buffer.append("<table id=\"" + this.jsName + "_tabList\" border=0 cellspacing=0 style='width:25px;table-layout:fixed;position:absolute;top:" + this.startPos + ";left:0' cellpadding=0>\n");
            buffer.append("<TR class='tab_head' >\n");
        }
        buffer.append("<td >&nbsp;</td></TR>\n");
        buffer.append("</table>\n");
        buffer.append("</div>\n");

        if (this.isTitleHorizontal) {
            buffer.append("</td>");
            buffer.append("</tr>");
            buffer.append("<tr>");
            buffer.append("<td style='padding:0' height=100%>");
        } else {
            buffer.append("</td>");
            buffer.append("<td style='padding:0'>");
        }
        buffer.append("<TABLE");

        // A "border" class name, when present, supplies the border look and only the width is set
        // inline; otherwise an inline solid border in the cell line color is used.
        String borderStyle = (String) this.classNames.get("border");
        if (!StringTool.isEmpty(borderStyle)) {
            buffer.append(" class=").append(borderStyle);
            buffer.append(" style=\"border-width:");
            buffer.append(this.border).append("px;border-style:solid;\"");
        } else {
            buffer.append(" style=\"border:");
            buffer.append(this.border).append("px");
            buffer.append(" solid ").append(SheetConstants.CELL.LINECOLOR).append("\"");
        }

        buffer.append(" width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n");

        // Left empty here; outScript passes this element to init as the work panel.
        buffer.append("<TBODY id=\"" + this.jsName + "_workPanel\"></TBODY>\n");

        buffer.append("</TABLE>\n");

        if (this.isTitleHorizontal) {
            buffer.append("</td>");
            buffer.append("</tr>");
            buffer.append("</table>");
        } else {
            buffer.append("</td>");
            buffer.append("</tr>");
            buffer.append("</table>");
        }

        // Records the container div id in a hidden input.
        buffer.append("<input type=hidden id='TabCellId' value='TabPageDiv_" + this.id + "'/>");
        buffer.append("</div>");
        return buffer.toString();
    }

    public String outScript(FormInstance form)
    {
        StringBuffer buffer = new StringBuffer();

        String height1 = "";
        // Unlike outTabContainer, a heightScale of "0" is used as is here.
        if ((this.heightScale != null) && (!this.heightScale.equals("")))
            height1 = this.heightScale;
        else {
            height1 = String.valueOf(this.height);
        }
        buffer.append("<input type='hidden' id='" + this.jsName + "_HEIGHT' value='" + height1 + "'>\n");

        buffer.append("<script>\n");
        buffer.append("var " + this.jsName + " = new com.dormetia.pms.platform.form.cell.TabControl({");
        buffer.append("id:" + this.id);
        buffer.append(",typeName:'TabControl'");
        buffer.append(",showName:\"" + this.cellName + "\"");
        buffer.append(",isTitleHorizontal:" + this.isTitleHorizontal);
        buffer.append(",tagId:document.getElementById(\"TabPageDiv_" + this.id + "\")");
        buffer.append(",divId:" + this.data.areaId);
        buffer.append(",userDefinfo:" + ("'" + StringTool.toJson(this.userDefinfo) + "'"));
        // limit is emitted only when a FormCell exists for this id.
        if ((form.getCell() != null) && (this.id < form.getCell().length) && (form.getCell()[this.id] != null)) {
            buffer.append(",limit:" + form.getCell()[this.id].getLimit());
        }

        buffer.append(",needSave:false");
        buffer.append(",defaultPageIndex:" + this.defaultPageIndex);
        buffer.append("});\n");
        // init looks up the elements by the ids outTabContainer wrote, so this script has to be
        // written after that markup, as render does.
        buffer.append(this.jsName + ".init(document.getElementById(\"TabPageDiv_" + this.id + "\"),document.getElementById(\"" + this.jsName + "_tabContainer\"), document.getElementById(\"" + this.jsName + "_tabList\"), document.getElementById(\"" + this.jsName + "_workPanel\"),\"" + this.jsName + "\");\n");

        // Tabs are added 100 ms after init rather than immediately.
        buffer.append("setTimeout(function(){");
        // Position in tabPages of the last default tab, 0 if none. Unlike defaultPageIndex it
        // skips layout rows, e.g. a layout row followed by a default tab gives topTab 0 but
        // defaultPageIndex 1.
        int topTab = 0;
        for (int i = 0; i < this.tabPages.size(); i++) {
            TabPage tabPage = (TabPage) this.tabPages.get(i);
            String title = tabPage.getTitle();
            String scroll = "auto";
            if (!tabPage.isEnableScroll()) {
                scroll = "no";
            }
            String url = tabPage.getUrl();
            if (tabPage.isDefault()) {
                topTab = i;
                url = tabPage.getUrl();
            }

            // The tab's list position is appended as TABID, e.g. at i=2, "a.jsp?x=1" becomes
            // "a.jsp?x=1&TABID=2" and "b.jsp" becomes "b.jsp?TABID=2"; keywords are then replaced
            // using the form.
            if (url.indexOf("?") != -1)
                url = url + "&TABID=" + i;
            else {
                url = url + "?TABID=" + i;
            }

            url = StringTool.replaceKeyWord(url, form);

            // addTab receives the JSON-escaped title, the header image under Global.getName(), the
            // escaped url, load-now as "1" or "0", and scroll as "auto" or "no".
            buffer.append(this.jsName + ".addTab(\"" + StringTool.toJson(title) + "\",\"" + Global.getName() + "/pms/platform/image/Tab_header1.gif\",\"" + StringTool.toJson(url) + "\",\"" + (tabPage.isLoadNow() ? "1" : "0") + "\",\"" + scroll + "\");\n");
        }
        buffer.append(this.jsName + ".setPanelsHidden();\n");
        // Selection runs only when at least one tab exists, because topTab would otherwise point
        // at no tab.
        if (this.tabPages.size() > 0) {
            buffer.append(this.jsName + ".setSelectedIndex(" + topTab + ", null, true)");
        }

        this.tabPages.size();

        buffer.append("},100);");
        buffer.append("</script>\n");
        return buffer.toString();
    }

    /**
     * Delegates to CommonCell with no extra handling.
     */
    public void addEvent(CellActionBean cellAction)
    {
        super.addEvent(cellAction);
    }

    /**
     * Event output comes entirely from CommonCell; render calls this after the script has been
     * written.
     */
    protected void renderEvent(FormInstance form)
    {
        super.renderEvent(form);
    }

    public String getCssStyle()
    {
        return this.cssStyle;
    }

    public void setCssStyle(String cssStyle) {
        this.cssStyle = cssStyle;
    }
}
