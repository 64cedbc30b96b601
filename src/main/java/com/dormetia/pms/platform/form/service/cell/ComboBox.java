/*
 * Builds a form combo-box cell from two children: a Text input, and an HtmlSelect that is
 * configured only for single-select combos. It also emits the browser-side script objects that
 * drive the cell. setData parses flags from the field mean value and assist info strings, then
 * configures the children, so it must run before addEvent and render, which read those flags.
 * addEvent wires the text input to client ComboBox functions, and render draws the children and
 * then adds a script that builds a ComboBoxColumnMean and a client ComboBox. The static refresh
 * methods build a ComboBoxColumnMeanBean and return its option lists, with configuration flags
 * choosing which path runs.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.hussar.core.base72.GlobalSql;
import com.dormetia.pms.platform.Rubbish.IDStringPicker;
import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.Map;

public class ComboBox extends DynamicCell
{
    private static final long serialVersionUID = 1L;
    /**
     * All three flag constants hold "1"; a position in the parsed mean value turns its flag on
     * only when it equals that exact text.
     */
    protected static String EDIT = "1";
    protected static String MULTI = "1";
    protected static String PYJS = "1";

    protected Text text;
    protected HtmlSelect select;
    /**
     * False makes the text input readonly and opens the select on focus; true leaves it editable
     * and opens the select on double click.
     */
    protected boolean isEditable;
    protected boolean isMulti = false;
    protected boolean isPyjs = false;
    protected boolean isAddNullOption = false;
    /**
     * Raw field mean value, later copied into the select's assist info.
     */
    protected String optionInfo;
    protected String fieldMeanValue;
    /**
     * When true the text input is hidden and the select is shown; otherwise the select is hidden.
     */
    protected boolean isShowSelect;

    public ComboBox(Form pattern)
    {
        super(pattern);
        pattern.setOldPattern(true);
        this.setPattern(pattern);
        text = (Text) BeanFactory.getClass("Text", new Object[] { pattern });
        select = (HtmlSelect) BeanFactory.getClass("HtmlSelect", new Object[] { pattern });
        isEditable = false;
        optionInfo = "";
        isShowSelect = false;
    }

    public String getValueAttribute()
    {
        return "cv";
    }

    public void setData(CellBean model) throws Exception
    {
        // Flags are set only for positions present, so a four-entry array sets isEditable and
        // isMulti from positions 2 and 3, while isPyjs and isAddNullOption keep their earlier
        // values.
        if (model.fieldMeanValue != null && model.fieldMeanValue.length() != 0)
        {
            Object[] assitInfos = StringTool.strToArray(model.fieldMeanValue);
            optionInfo = model.fieldMeanValue;
            if (assitInfos.length > 2)
            {
                isEditable = assitInfos[2].equals(EDIT);
            }
            if (assitInfos.length > 3)
            {
                isMulti = assitInfos[3].equals(MULTI);
            }
            if (assitInfos.length > 4)
            {
                isPyjs = assitInfos[4].equals(PYJS);
            }
            if (assitInfos.length > 5)
            {
                isAddNullOption = (assitInfos[5].equals("1"));
            }
        }
        // Only the first entry of the assist info matters here: "1" shows the select.
        if (!(model.assitInfo == null || model.assitInfo.equals("")))
        {
            Object[] assitInfo = StringTool.strToArray(model.assitInfo);
            if (assitInfo != null && assitInfo.length > 0 && (((String) assitInfo[0]).equals("1")))
            {
                isShowSelect = true;
            }
        }
        meanDataSourceName = model.meanDataSourceName;
        fieldMeanValue = model.fieldMeanValue;

        super.setData(model);

        text.setParentControls(this);
        text.setData(model);
        text.setReadonly(!isEditable);
        attributes.put("title", "");
        // Multi-select combos leave the select child unconfigured and work through the text input
        // alone.
        if (!isMulti)
        {
            select.setData(model);
            // The select gets a distinct id derived from this cell's, so cellId "12" gives
            // "12select".
            select.setCellId(cellId + "select");
            // The select's assist info is set to the field mean value, which it uses in place of
            // the cell's own assist info.
            select.getData().assitInfo = optionInfo;
            if (isShowSelect)
            {
                text.getStyle().put("visibility", "hidden");
            }
            else
            {
                select.getStyle().put("visibility", "hidden");
            }
            select.setBelongSelect(this);
            select.setParentControls(this);
            select.setAddNullOption(isAddNullOption);
        }
        text.setParentControls(this);
    }

    public void render(FormInstance form) throws Exception
    {
        // Children are rendered before the script, which looks up the rendered tag by id.
        this.renderChild(form);
        this.renderScriptObject(form);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
        text.setVisible(visible);
    }

    public void addEvent(CellActionBean action)
    {
        if (isEditable)
        {
            text.addEvent(
                    "ondblclick", "com.dormetia.pms.platform.form.cell.ComboBox.showSelect("
                    + text.getCellId() + "," + id + ")");
        }
        else
        {
            text.addEvent(
                    "onfocus", "com.dormetia.pms.platform.form.cell.ComboBox.showSelect("
                    + text.getCellId() + "," + id + ")");
        }
        // A "[NOSAVE]" label blanks both labels and skips the doChange handler, so edits are not
        // reported through it.
        if (label != null && label.equals("[NOSAVE]"))
        {
            text.label = "";
            label = "";
        }
        else
        {
            text.addEvent("onchange", "doChange(this)");
        }
        // Only single-select combos sync the text back from the select on blur.
        if (!isMulti)
        {
            text.addEvent(
                    "onblur", "com.dormetia.pms.platform.form.cell.ComboBox.showSelectText("
                    + text.getCellId() + ", sender)");
        }
        // The caller's action is attached after the built-in handlers.
        text.addEvent(action);
    }

    protected void renderScriptObject(FormInstance form)
    {
        StringBuffer sb = new StringBuffer();

        ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(
                meanDataSourceName, fieldMeanValue, getLimitInfoArray());
        sb.append("var cmbMean" + id);
        sb.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");
        // meanStart marks the spot just after "({", so a leading comma can be dropped: with empty
        // assistInfo and data source "ds", the buffer holds ",dataSourceName:\"ds\"", and removing
        // the comma gives {dataSourceName:"ds"}.
        int meanStart = sb.length();
        if (!"".equals(bean.assistInfo))
        {
            sb.append("assistInfo:" + bean.assistInfo);
        }
        if (!"".equals(bean.dataSourceName))
        {
            sb.append(",dataSourceName:\"" + bean.dataSourceName + "\"");
        }
        // fillMode is emitted only when it differs from the list mode, which the client presumably
        // treats as the default.
        if (bean.fillMode != ComboBoxColumnMeanBean.FILLMODE_LIST)
        {
            sb.append(",fillMode:" + bean.fillMode);
        }
        if (!"".equals(bean.id))
        {
            sb.append(",id:\"" + bean.id + "\"");
        }
        if (!"".equals(bean.moduleName))
        {
            sb.append(",moduleName:\"" + bean.moduleName + "\"");
        }
        if (!"".equals(bean.name))
        {
            sb.append(",name:\"" + bean.name + "\"");
        }
        if (sb.length() > meanStart && sb.charAt(meanStart) == ',')
        {
            sb.deleteCharAt(meanStart);
        }
        sb.append("});\r\n");
        sb.append("defaultForm.addChild(");
        sb.append("new com.dormetia.pms.platform.form.cell.ComboBox({");
        sb.append("id:" + id);
        sb.append(",tagId:" + "document.getElementById(\"cellId" + id + "\")");
        sb.append(",isShowSelect:" + isShowSelect);
        sb.append(",divId:" + data.areaId);
        sb.append(",userDefinfo:" + "'" + StringTool.toJson(userDefinfo) + "'");
        sb.append(",bgColorStyle:'" + data.bkColorStyle + "'");
        sb.append(",readOnlyBgColorStyle:'" + data.readBkColorStyle + "'");
        sb.append(",showName:\"" + cellName + "\"");
        // The limit is added only when the form's cell array covers this id and holds an entry
        // there.
        if (form.getCell() != null && id < form.getCell().length && form.getCell()[id] != null)
        {
            sb.append(",limit:" + form.getCell()[id].getLimit());
        }
        sb.append(",needSave:");
        sb.append(isNeedSave());
        sb.append("}, cmbMean" + id + "));");
        // Reads as isMulti and either (a new form with default time not 1) or (an empty value with
        // default time 1 and an enabled cell); the label then becomes the escaped default.
        if (isMulti
                && (DataModify.NEW.is(form.getModify()) && getDefaultValueTime() != 1 || StringTool
                                .isEmpty(form.getCellValue(id)) && getDefaultValueTime() == 1
                                && form.getCell()[id].isEnabled()))
        {
            String defaultValue = label;
            sb.append("defaultForm.getCellById(").append(id).append(").setDefault(").append(StringTool.replaceKeyWord(defaultValue))
                            .append(");");
        }
        // Editable cells with a positive maxSize get a client-side length check on blur.
        if (isEditable && data.maxSize > 0)
            sb.append("defaultForm.getCellById(")
                            .append(id)
                            .append(")." + "getTag().attachEvent(\"onblur\",function(){CheckSize(")
                            .append(cellId)
                            .append(",")
                            .append(data.maxSize).append(")})");
        form.addScript("form_obj_cell_" + id, sb.toString());
    }

    public String getFieldMeanValue()
    {
        return this.fieldMeanValue;
    }

    public static ArrayList[] refresh(String dataSourceName, String assistInfo)
    {
        // In safe mode this overload ignores the client-supplied assist info and returns null.
        if ("1".equals(Global.getConfig("isSafeMode")))
            return null;
        ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(
                dataSourceName, assistInfo, null);
        return bean.refresh();
    }

    public static ArrayList[] refresh(String dataSourceName, String assistInfo,
            String formId, int cellId) throws Exception
    {
        // Throws when defenseSQLInjection equals "true" in any letter case, before any other
        // argument is looked at.
        String defenseSQLInjection = Global.getConfig("defenseSQLInjection");
        if ("true".equalsIgnoreCase(defenseSQLInjection))
        {
            throw new Exception("\u542f\u7528\u9632sql\u6ce8\u5165\u65f6\uff0c\u7981\u6b62\u8c03\u7528\u8be5\u65b9\u6cd5\uff01");
        }
        // When not in safe mode, or when cellId is -1, this delegates to the two-argument
        // overload, which still returns null in safe mode.
        if (!"1".equals(Global.getConfig("isSafeMode")) || cellId == -1)
            return refresh(dataSourceName, assistInfo);
        // In safe mode the query comes from the cell's stored mean value, and the client's assist
        // info contributes only its filter.
        IDStringPicker idStringPicker = new IDStringPicker();
        String fieldMeanValue = idStringPicker.getFieldMeanValue(formId, cellId);
        ComboBoxColumnMeanBean beanCell = new ComboBoxColumnMeanBean(
                dataSourceName, fieldMeanValue, null);
        ComboBoxColumnMeanBean beanClient = new ComboBoxColumnMeanBean(
                dataSourceName, assistInfo, null);
        CheckClient check = new CheckClient();

        // A filter rejected by CheckClient yields null instead of options.
        if (!check.checkFilter(beanClient.filter))
        {

            return null;
        }
        else
        {
            // Append the client filter, without its first six characters, to the cell's own filter
            if (beanClient.filter != null && !beanClient.filter.equals(""))
            {
                // A cell filter " where a=1" and a client filter " where b=2" give " where a=1 and
                // ( b=2)".
                beanCell.filter += " and (";
                beanCell.filter += beanClient.filter.substring(6);
                beanCell.filter += ")";
            }
            return beanCell.refresh();
        }

    }

    public static ArrayList[] refreshByQueryParam(String dataSourceName,
            String formId, int cellId, Map<String, Object> queryParam)
            throws Exception
    {
        IDStringPicker idStringPicker = new IDStringPicker();
        String fieldMeanValue = idStringPicker.getFieldMeanValue(formId, cellId);
        ComboBoxColumnMeanBean beanCell = new ComboBoxColumnMeanBean(
                dataSourceName, fieldMeanValue, null);
        // A non-empty query SQL replaces the bean's filter entirely; an empty one leaves the
        // filter taken from the mean value in place.
        String filterSql = GlobalSql.getQuerySql(queryParam);
        if (!StringTool.isEmpty(filterSql))
        {
            beanCell.filter = " where " + filterSql;
        }
        return beanCell.refresh();
    }

    /**
     * Refreshes the options of the mean identified by meanId, filtered by the query parameters.
     * @param dataSourceName
     * @param meanId
     * @param queryParam
     * @return
     * @throws Exception 
     */
    public static ArrayList[] refreshByQueryParam(String dataSourceName,
            String meanId, Map<String, Object> queryParam)
            throws Exception
    {
        IDStringPicker idStringPicker = new IDStringPicker();
        // The mean is looked up by its own id rather than by form and cell.
        String fieldMeanValue = idStringPicker.getFieldMeanValue(meanId);
        ComboBoxColumnMeanBean beanCell = new ComboBoxColumnMeanBean(
                dataSourceName, fieldMeanValue, null);
        String filterSql = GlobalSql.getQuerySql(queryParam);
        if (!StringTool.isEmpty(filterSql))
        {
            beanCell.filter = " where " + filterSql;
        }
        return beanCell.refresh();
    }
}
