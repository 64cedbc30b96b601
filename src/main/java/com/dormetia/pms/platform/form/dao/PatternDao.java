/*
 * Loads form template definitions (header row, areas, cells with their extended attributes,
 * parameters, conditions, events, scripts and linked CSS) and the metadata behind list views,
 * info-show views, database views, drop-down options and uploaded files. Nearly every statement
 * comes from a PatternSql helper that getSqlHelper resolves by data source name; a few later
 * methods build SQL inline and quote values with escapeSql. Results come back through DbOper and
 * are copied onto model beans. Many readers log a failure together with its SQL, add a short note
 * to an optional StringBuffer, and return null rather than an empty list. The static logger is the
 * only shared state.
 */
package com.dormetia.pms.platform.form.dao;

import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.CellEventBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.model.ConditionBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.model.FileBean;
import com.dormetia.pms.platform.form.model.InfoShowColumn;
import com.dormetia.pms.platform.form.model.InfoShowProperty;
import com.dormetia.pms.platform.form.model.InfoShowStyle;
import com.dormetia.pms.platform.form.model.InfoShowTable;
import com.dormetia.pms.platform.form.model.ListExtendColumnData;
import com.dormetia.pms.platform.form.model.ListExtendData;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.model.ListStyleData;
import com.dormetia.pms.platform.form.model.PatternBean;
import com.dormetia.pms.platform.form.service.Align;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.PatternParameter;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.cell.Upload;
import com.dormetia.pms.platform.form.service.cell.easyui.ListExtend;
import com.dormetia.pms.platform.form.sql.PatternSql;
import com.dormetia.pms.platform.table.model.TableBean;
import com.dormetia.pms.platform.table.service.Table;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.RowSet;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class PatternDao {

    /**
     * Shared by every static and instance method; the static block below assigns it once when the
     * class loads.
     */
    private static Logger daoLogger = null;
    static {
        daoLogger = Logger.getLogger(PatternDao.class);
    }

    /**
     * Looks up the PatternSql implementation registered under "PatternSql" for the given data
     * source, so statements can differ by database. It is resolved again on every call; no helper
     * instance is cached in this class.
     */
    private static PatternSql getSqlHelper(String dataSourceName) {
        return (PatternSql) BeanFactory.getSqlInstance(PatternDao.class, "PatternSql", dataSourceName);
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Each single quote is doubled, so a'b becomes a''b before the caller wraps it in quotes.
        // A null input stays null, and string concatenation then writes the text null into the
        // statement.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only the ResultSet metadata is read, so the index table's column names and type names are
     * collected even when the table holds no rows. The TreeMap keeps the keys sorted by column
     * name. An empty or null table name returns null without running a query. If the query itself
     * fails, null is returned; if a metadata call fails partway, the entries collected so far are
     * returned.
     */
    public TreeMap getCellIndex(String dataSourceName, String dataUserName, String tableName, StringBuffer error) {
        TreeMap cellIndex = null;
        if (tableName == null || tableName.length() == 0) {
            return null;
        }
        String key;
        String columnTypeName;
        String sql = getSqlHelper(dataSourceName).getTableColumn(dataUserName, tableName);
        try {
            RowSet rs = DbOper.executeQuery(dataSourceName, sql);
            cellIndex = new TreeMap();
            // JDBC column positions are 1-based, so the loop runs from 1 through the column count
            // inclusive.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                key = rs.getMetaData().getColumnName(i);
                columnTypeName = rs.getMetaData().getColumnTypeName(i);
                cellIndex.put(key, new CellIndex(key, columnTypeName));
            }
            return cellIndex;
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版索引表结构失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append(new StringBuilder("读取模版索引表结构失败,").append("错误").append("为:").append(e.getMessage()).toString());
            }
        }
        return cellIndex;
    }

    /**
     * Builds a STYLECODE to Css map from the default data source; a repeated code replaces the
     * earlier entry. No rows give an empty map, and a SQLException gives null. Setting rs to null
     * in finally only drops the local reference.
     */
    public TreeMap getCssList() {
        TreeMap cssMap = new TreeMap();
        String sql = getSqlHelper("defaultds").getCssSql();
        RowSet rs = null;
        try {
            rs = DbOper.executeQuery("defaultds", sql);
            while ((rs != null) && rs.next()) {
                Css css = new Css();
                String styleCode = rs.getString("STYLECODE");
                css.setStylecode(styleCode);
                css.setStyletext(rs.getString("STYLETEXT"));
                cssMap.put(styleCode, css);
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
            return null;
        } finally {
            rs = null;
        }
        return cssMap;
    }

    public boolean isExist(String dataSourceName, String dataUserName, String tableName) {
        // Passes the existence check straight to DbOper without adding any logic.
        return DbOper.isExist(dataSourceName, dataUserName, tableName);
    }

    /**
     * 根据辅助信息，生成下拉选项
     * 
     * @param dataSourceName
     * @param assistInfo
     *            String 辅助信息
     * @return List of DropDownOptionBean 下拉选项
     */
    public List getdropDownOption(String dataSourceName, String assistInfo, String[] limitIdArr) {
        List options;
        if (assistInfo == null || "".equals(assistInfo)) {
            return null;
        }
        // refresh returns two parallel lists: index 0 holds display texts and index 1 holds the
        // option values at the same positions.
        ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(dataSourceName, assistInfo, limitIdArr);
        ArrayList[] result = bean.refresh();
        options = new ArrayList();

        // The loop length comes from the text list, so the value list must be at least as long.
        // For example, texts [A, B] with values [1, 2] give the options 1→A and 2→B.
        for (int i = 0; i < result[0].size(); i++) {
            DropDownOptionBean model = new DropDownOptionBean();
            model.setOptionValue((String) result[1].get(i));
            model.setOptionText((String) result[0].get(i));
            options.add(model);
        }
        // An empty result becomes null, so callers detect that there are no options by a null
        // check.
        if (options.isEmpty()) {
            options = null;
        }
        return options;
    }

    /**
     * 根据辅助信息，和值，去得显示值
     * 
     * @param assistInfo
     *            String 辅助信息
     * @param id
     *            String 值
     * @return String 显示值
     */
    public String getdropDownOptionValue(String dataSourceName, String assistInfo, String id) {
        if (assistInfo == null || "".equals(assistInfo)) {
            return null;
        }
        // The id itself is the fallback. If no option value matches, the raw id is returned
        // unchanged; for example, values [1, 2] with texts [A, B] map id 2 to B and leave id 3 as
        // 3.
        String rValue = id;
        ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(dataSourceName, assistInfo, null);
        ArrayList[] result = bean.refresh();
        // Every option is scanned without stopping early, so when a value repeats, the text of the
        // last match wins. id must not be null once at least one option exists.
        for (int i = 0; i < result[0].size(); i++) {
            if (id.equals(result[1].get(i))) {
                rValue = (String) result[0].get(i);
            }
        }
        return rValue;
    }

    public List getPatternArea(String patternId) {
        // Convenience overload for callers that do not collect error text.
        return getPatternArea(patternId, null);
    }

    /**
     * 获取模版的区域信息
     * 
     * @param patternId
     *            String 模版id
     * @param error
     *            StringBuffer 错误信息
     * @return List of CellBean 区域信息
     */
    public List getPatternArea(String patternId, StringBuffer error) {
        // First pass: group the extended attributes by CELLID into cellId → (attributeId → value).
        // A failure here is only logged, and the areas still load without extended attributes.
        Map<Integer, Map<String, String>> extAttrs = new HashMap<Integer, Map<String, String>>();
        String extAttrsSql = null;
        try {
            extAttrsSql = getSqlHelper("defaultds").getPatternCellExtAttrs(patternId);
            RowSet rs = DbOper.executeQuery("defaultds", extAttrsSql);
            while (rs.next()) {
                int cellId = rs.getInt("CELLID");
                String attributeId = rs.getString("ATTRIBUTEID");
                String attributeValue = rs.getString("ATTRIBUTEVALUE");
                // Rows for the same cell are merged into one inner map; a repeated attribute id
                // keeps the value from the last row.
                if (extAttrs.containsKey(cellId)) {
                    extAttrs.get(cellId).put(attributeId, attributeValue);
                } else {
                    Map<String, String> extAttr = new HashMap<String, String>();
                    extAttr.put(attributeId, attributeValue);
                    extAttrs.put(cellId, extAttr);
                }
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("获取表单元件扩展属性值失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(extAttrsSql).toString());
        }

        CellBean model;
        List cells = new ArrayList();
        // Second pass: read the area rows themselves. The grouped attributes are matched to each
        // area by its AREAID.
        String sql = getSqlHelper("defaultds").getPatternArea(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                model = new CellBean();
                model.cellId = rs.getInt("AREAID");
                model.cellName = rs.getString("AREANAME");
                // The ISQUERY column is stored as cellType and then drives limit: an area whose
                // ISQUERY is 1 gets limit 0, and any other value gets limit 1.
                model.cellType = rs.getInt("ISQUERY");
                model.fontStyle = rs.getString("AREASTYLE");
                model.x1 = rs.getInt("X1");
                model.y1 = rs.getInt("Y1");
                model.width = rs.getInt("AREAWIDTH");
                model.height = rs.getInt("AREAHEIGHT");
                // The numeric DWTYPE, CELLDWTYPE and NEEDSCROLL codes are translated through the
                // DataConst lookups rather than stored as raw integers.
                model.position = DataConst.CELL.POSITION.getValue(rs.getInt("DWTYPE"));
                model.childPosition = DataConst.CELL.POSITION.getValue(rs.getInt("CELLDWTYPE"));
                model.scroll = DataConst.CELL.SCROLL.getValue(rs.getInt("NEEDSCROLL"));
                model.limit = (model.cellType == 1) ? 0 : 1;
                model.widthScale = rs.getString("WIDTHSCALE");
                model.heightScale = rs.getString("HEIGHTSCALE");
                model.alignStyle = rs.getString("ALIGNSTYLE");
                // AREACELL, not AREAID, fills areaId; AREAID has already gone into cellId.
                model.areaId = rs.getInt("AREACELL");
                // 区域赋z值
                model.zIndex = rs.getString("ZINDEX");
                // 增加区域样式属性
                String araStyle = rs.getString("AREARSTYLE");
                // A NULL AREARSTYLE is stored as an empty string, so areaStyle is never null for
                // these beans.
                if (araStyle == null) {
                    araStyle = "";
                }
                model.areaStyle = araStyle;
                // 模版ID赋值
                model.patternId = patternId;
                // 获得单元格扩展属性值
                if (extAttrs.containsKey(model.cellId)) {
                    // The bean receives the grouped inner map itself; no copy is made.
                    model.extAttrs = extAttrs.get(model.cellId);
                }
                cells.add(model);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版区域表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版区域表失败！\n");
            }
        }
        // Both an empty result and a failure before the first row end as null.
        if (cells.size() == 0) {
            cells = null;
        }
        return cells;
    }

    public List getPatternParameter(String patternId) {
        // Convenience overload without an error buffer.
        return getPatternParameter(patternId, null);
    }

    /**
     * 获取模版的参数
     * 
     * @param patternId
     *            String 模版id
     * @return List of Form.patternParameter 参数列表
     */
    public List getPatternParameter(String patternId, StringBuffer error) {
        // Each row becomes one PatternParameter in query order. As with the other list readers, no
        // rows or a failing query give null rather than an empty list.
        List listResult = new ArrayList();
        PatternParameter paraItem;
        // 从数据库获取参数表
        String sql = null;
        int paraID;
        String paraName;
        int paraType;
        String paraValue;
        try {
            sql = getSqlHelper("defaultds").getPatternParameter(patternId);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                paraID = rs.getInt("PARAMETERID");
                paraName = rs.getString("PARAMETERNAME");
                paraType = rs.getInt("PARAMETERTYPE");
                paraValue = rs.getString("PARAMETERVALUE");
                paraItem = new PatternParameter(paraID, paraName, paraType, paraValue);
                listResult.add(paraItem);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取表单参数表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取表单参数表失败！\n");
            }
        }
        if (listResult.size() <= 0) {
            listResult = null;
        }
        return listResult;
    }

    public List getPatternCell(String patternId) {
        return getPatternCell(patternId, null);
    }

    /**
     * 获取元件信息
     * 
     * @param patternId
     *            String 模版id
     * @param error
     *            StringBuffer 错误信息
     * @return List of CellBean 元件信息
     */
    public List getPatternCell(String patternId, StringBuffer error) {
        // Uses the same two passes as getPatternArea: extended attributes grouped by CELLID first,
        // then one CellBean per cell row. A failure in the attribute pass is only logged.
        CellBean model;
        String temp;
        Map<Integer, Map<String, String>> extAttrs = new HashMap<Integer, Map<String, String>>();
        String extAttrsSql = null;
        try {
            extAttrsSql = getSqlHelper("defaultds").getPatternCellExtAttrs(patternId);
            RowSet rs = DbOper.executeQuery("defaultds", extAttrsSql);
            while (rs.next()) {
                int cellId = rs.getInt("CELLID");
                String attributeId = rs.getString("ATTRIBUTEID");
                String attributeValue = rs.getString("ATTRIBUTEVALUE");
                if (extAttrs.containsKey(cellId)) {
                    extAttrs.get(cellId).put(attributeId, attributeValue);
                } else {
                    Map<String, String> extAttr = new HashMap<String, String>();
                    extAttr.put(attributeId, attributeValue);
                    extAttrs.put(cellId, extAttr);
                }
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("获取表单元件扩展属性值失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(extAttrsSql).toString());
        }
        // 128 is only the starting capacity of the list and does not cap the number of cells.
        List cells = new ArrayList(128);
        String sql = null;
        try {
            sql = getSqlHelper("defaultds").getPatternCell(patternId);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                model = new CellBean();
                model.patternId = patternId;
                model.cellId = rs.getInt("CELLID");
                temp = rs.getString("CELLNAME");
                model.cellName = (temp == null) ? "" : temp;
                temp = rs.getString("CELLLABEL");
                model.cellLabel = (temp == null) ? "" : temp;
                // A non-zero extended type takes precedence for cellType, while cellBaseType
                // always keeps CELLTYPEID. For example, CELLTYPEID 3 with CELLEXTENDTYPEID 27
                // gives cellType 27 and cellBaseType 3; with an extended type of 0, both are 3.
                if (rs.getInt("CELLEXTENDTYPEID") != 0) {
                    model.cellType = rs.getInt("CELLEXTENDTYPEID");
                } else {
                    model.cellType = rs.getInt("CELLTYPEID");
                }
                model.cellBaseType = rs.getInt("CELLTYPEID");
                model.userCellType = rs.getString("USERCELLTYPEID");
                model.fontId2 = rs.getInt("FONTID2");
                model.areaId = rs.getInt("AREAID");
                model.x1 = rs.getInt("X1");
                model.y1 = rs.getInt("Y1");
                model.maxSize = rs.getInt("MAXSIZE");
                model.width = rs.getInt("WIDTH");
                model.height = rs.getInt("HEIGHT");
                temp = rs.getString("TEXTCOLORSTYLE");
                model.textColorStyle = (temp == null) ? "" : temp;
                temp = rs.getString("READBKCOLORSTYLE");
                model.readBkColorStyle = (temp == null) ? "" : temp;
                temp = rs.getString("BKCOLORSTYLE");
                model.bkColorStyle = (temp == null) ? "" : temp;
                model.alignStyle = rs.getString("ALIGNSTYLE");
                model.fontStyle = rs.getString("FONTSTYLE");
                model.borderStyle = rs.getString("BORDERCOLOR");
                model.isPrint = rs.getInt("ISPRINT");
                model.commwordType = rs.getString("COMMWORDTYPE");
                model.cellGroupInfo = rs.getString("CELLGROUPINFO");
                model.dtextNum = rs.getInt("DTEXTNUM");
                model.checkCondition = rs.getInt("CHECKCONDITION");
                temp = rs.getString("VALUEFIELD");
                // VALUEFIELD and TEXTFIELD are trimmed but stay null when the column is NULL,
                // unlike the label, colour and mean columns, which default to an empty string.
                model.valueField = (temp == null) ? null : temp.trim();
                temp = rs.getString("TEXTFIELD");
                model.textField = (temp == null) ? null : temp.trim();
                model.slaveSignCells = rs.getString("SLAVESIGNCELLS");
                temp = rs.getString("MEANID");
                model.fieldMeanId = (temp == null) ? "" : temp;
                temp = rs.getString("MEANTYPE");
                model.fieldMeanType = (temp == null) ? "" : temp;
                temp = rs.getString("MEANINFO");
                model.fieldMeanValue = (temp == null) ? "" : temp;
                temp = rs.getString("MEANDATASOURCENAME");
                model.meanDataSourceName = (temp == null) ? "" : temp;
                // VERIFYMEAN is parsed by BeanTool and is stored only when the result is a
                // non-empty array; it is parsed a second time for the assignment. Any parse or
                // cast failure is logged for that cell and the loop moves on to the next row.
                try {
                    Object verifymean = BeanTool.parse(rs.getString("VERIFYMEAN"));
                    if ((verifymean != null) && verifymean.getClass().isArray() && (((Object[]) verifymean).length > 0)) {
                        model.verifyMeans = (String[]) BeanTool.parse(rs.getString("VERIFYMEAN"));
                    }
                } catch (Exception exp) {
                    daoLogger.error(new StringBuilder("元件的校验字段含义读取错误。").append("cellId:").append(model.cellId).toString());
                    exp.printStackTrace();
                }
                temp = rs.getString("ASSITINFO");
                model.assitInfo = (temp == null) ? "" : temp;
                model.compareText = rs.getString("COMPARETEXT");
                model.compareTypeId = rs.getInt("COMPARETYPEID");
                model.lineWidth = rs.getInt("LINEWIDTH");
                model.limit = rs.getInt("LIMIT");
                // Every cell gets the scroll value looked up for code -2; no column of the row is
                // consulted.
                model.scroll = DataConst.CELL.SCROLL.getValue(-2);
                model.readonly = rs.getInt("READONLY");
                // getObject distinguishes SQL NULL, so both scale fields become an empty string
                // rather than null.
                model.widthScale = (rs.getObject("WIDTHSCALE") == null) ? "" : rs.getString("WIDTHSCALE");
                model.heightScale = (rs.getObject("HEIGHTSCALE") == null) ? "" : rs.getString("HEIGHTSCALE");
                model.isNeedSave = rs.getInt("ISNEEDSAVE");
                model.tableLinkId = rs.getString("TABLELINKID");
                model.LimitInfo = rs.getString("LIMITINFO");
                model.userDefinfo = rs.getString("USERDEFINFO");
                model.zIndex = rs.getString("ZINDEX");
                model.defaultValueTime = rs.getInt("DEFAULTVALUETIME");
                model.entityAttrId = rs.getInt("ENTITYATTRIBUTEID");
                // 获得单元格扩展属性值
                if (extAttrs.containsKey(model.cellId)) {
                    model.extAttrs = extAttrs.get(model.cellId);
                }
                cells.add(model);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版元件表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版元件表失败！\n");
            }
        }
        if (cells.size() == 0) {
            cells = null;
        }
        return cells;
    }

    /**
     * 获得表单元件扩展属性值
     * 
     * @param patternId
     *            String 模板Id
     * @param cellId
     *            String 元件Id
     * @return Map 属性值
     */
    public Map<String, String> getPatternCellAttributes1(String patternId, String cellId) {
        // Returns the attributes of a single cell as attributeId → value. Rows with an empty
        // attribute id are skipped. The method never returns null: a failure returns whatever was
        // gathered, possibly an empty map.
        Map<String, String> attributeMap = new HashMap<String, String>();
        String sql = null;
        try {
            sql = getSqlHelper("defaultds").getPatternCellAttributes(patternId, cellId);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                String attributeId = rs.getString("ATTRIBUTEID");
                String attributeValue = rs.getString("ATTRIBUTEVALUE");
                if (!StringTool.isEmpty(attributeId)) {
                    attributeMap.put(attributeId, attributeValue);
                }
            }
            return attributeMap;
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("获取表单上元件的所有属性值失败,").append("错误").append("为:").append(e.getMessage()).append("\n")
                    .append("sql为：").append(sql).toString());
        }
        return attributeMap;
    }

    public List getPatternCondition(String patternId) {
        return getPatternCondition(patternId, null);
    }

    /**
     * 获取条件规则
     * 
     * @param patternId
     *            模版的id
     * @param error
     *            StringBuffer 错误信息
     * @return List of ConditionBean 条件规则
     */
    public List getPatternCondition(String patternId, StringBuffer error) {
        ConditionBean model;
        // One ConditionBean per row. CONDITIONTYPE is translated through DataConst.CONDITION.TYPE,
        // while COMPARETYPE is kept as the raw integer. No rows or a failure give null.
        List cons = new ArrayList();
        String sql = getSqlHelper("defaultds").getPatternCondition(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                model = new ConditionBean();
                model.id = rs.getInt("CONDITIONID");
                model.patternId = patternId;
                model.name = rs.getString("CONDITIONNAME");
                model.operatorOne = rs.getString("OPERATORONE");
                model.operatorTwo = rs.getString("OPERATORTWO");
                model.type = DataConst.CONDITION.TYPE.getValue(rs.getInt("CONDITIONTYPE"));
                model.compareType = rs.getInt("COMPARETYPE");
                cons.add(model);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版条件表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版条件表失败！\n");
            }
        }
        if (cons.size() == 0) {
            cons = null;
        }
        return cons;
    }

    public PatternBean getPatternData(String patternId) {
        return getPatternData(patternId, null);
    }

    /**
     * 获取模版数据
     * 
     * @param patternId
     *            模版的id
     * @param error
     *            StringBuffer 错误信息
     * @return PatternBean 模版信息
     */
    public PatternBean getPatternData(String patternId, StringBuffer error) {
        PatternBean pattern = null;
        String sql = getSqlHelper("defaultds").getPatternData(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            // Only the first row is read; pattern stays null when the template id has no row or
            // the query fails.
            if (rs.next()) {
                pattern = new PatternBean();
                pattern.id = patternId;
                pattern.moduleId = rs.getString("MODULEID");
                pattern.name = rs.getString("PATTERNNAME");
                pattern.patternType = rs.getInt("PATTERNTYPE");
                pattern.sheetSize = rs.getInt("SHEETSIZE");
                pattern.width = rs.getInt("PATTERNWIDTH");
                // A NULL scale falls back to the integer size as text, for example PATTERNWIDTH
                // 800 gives widthScale "800".
                pattern.widthScale = (rs.getString("widthScale") == null) ? "" + rs.getInt("PATTERNWIDTH") : rs
                        .getString("widthScale");
                pattern.heightScale = (rs.getString("HEIGHTSCALE") == null) ? "" + rs.getInt("PATTERNHEIGHT") : rs
                        .getString("HEIGHTSCALE");
                pattern.height = rs.getInt("PATTERNHEIGHT");
                pattern.direct = rs.getInt("PATTERNDIRECT");
                // 将存入的int色码转换成#FFFFFF格式的色码
                int color = rs.getInt("BKCOLOR");
                StringBuffer sbColor = new StringBuffer(7);
                sbColor.append("#");
                // A byte below 16 gets a leading zero so each part is two digits; for example, 10
                // becomes 0a rather than a.
                if ((color % 256) < 16) {
                    sbColor.append("0");
                }
                sbColor.append(Integer.toHexString(color % 256));
                color = color >> 8;
                if ((color % 256) < 16) {
                    sbColor.append("0");
                }
                sbColor.append(Integer.toHexString(color % 256));
                color = color >> 8;
                // This last part is not reduced modulo 256, so the result is exactly seven
                // characters only for values from 0 to 0xFFFFFF.
                if (color < 16) {
                    sbColor.append("0");
                }
                sbColor.append(Integer.toHexString(color));

                pattern.color = sbColor.toString();
                pattern.pageCount = rs.getInt("PAGECOUNT");
                pattern.table = rs.getString("TABLENAME");
                pattern.dataSourceName = rs.getString("DATASOURCENAME");
                pattern.dataUserName = rs.getString("DATAUSERNAME");
                pattern.propertyPattern = rs.getString("SHEETPATTERNID");
                pattern.attachPattern = rs.getString("ATTACHPATTERNID");
                pattern.devType = rs.getInt("DEVTYPE");
                pattern.isAutoCenter = Align.create(rs.getInt("ISAUTOCENTER"));
                String modifyTime = rs.getString("CREATEDATE");
                // modifyTime is set only when CREATEDATE is present and non-empty; otherwise it
                // keeps the bean's default.
                if ((modifyTime != null) && (modifyTime.length() != 0)) {
                    pattern.modifyTime = DateTool.parseDate(modifyTime);
                }
                // 加载表单事件
                pattern.m_formEvents = StringTool.trim(rs.getString("FORM_EVENTS"));
                pattern.LimitInfo = rs.getString("LIMITINFO");
                // 模板关联面板
                pattern.linkViewId = rs.getString("LINKVIEWID");
                // 是否按绝对地址解析
                pattern.isAbsolute = rs.getInt("ISABSOLUTE");
                // screenMode 屏幕模式

                pattern.screenMode = rs.getInt("SCREENMODE");

                pattern.sjfs = rs.getInt("SJFS");

                pattern.usedLimitGroupIds = rs.getString("USEDLIMITGROUPIDS");
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版表失败！\n");
            }
        }
        return pattern;
    }

    public List getPatternEvent(String patternId, StringBuffer error) {
        // Each row carries the event, action and parameter columns together and becomes one
        // CellActionBean, so an action with several parameters yields several beans. There is no
        // overload without an error buffer here, but error may be null.
        CellActionBean model;
        List cellActions = new ArrayList();
        String sql = getSqlHelper("defaultds").getPatternEvent(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            // 填充单元格事件表数据
            while (rs.next()) {
                model = new CellActionBean();
                model.setCellId(rs.getInt("CELLID"));
                model.setEventId(rs.getInt("EVENTID"));
                model.setEventCode(rs.getString("EVENTCODE"));
                model.setActionOrder(rs.getInt("ACTIONORDER"));
                model.setId(rs.getString("ACTIONID"));
                model.setCode(rs.getString("ACTIONCODE"));
                model.setName(rs.getString("ACTIONNAME"));
                model.setParamOrder(rs.getInt("PARAMORDER"));
                model.setParamId(rs.getString("PARAMID"));
                model.setParamName(rs.getString("PARAMNAME"));
                String paramValue = rs.getString("PARAMVALUE");
                // A NULL PARAMVALUE is stored as an empty string, so the parameter value is never
                // null.
                if (paramValue == null) {
                    paramValue = "";
                }
                model.setParamValue(paramValue);
                model.setParamType(rs.getInt("PARAMTYPEID"));
                model.setDefaultValue(rs.getString("DEFAULTVALUE"));
                model.setDescription(rs.getString("PARAMDESCRIPTION"));
                cellActions.add(model);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版事件失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版事件失败！\n");
            }
        }
        if (cellActions.size() == 0) {
            cellActions = null;
        }
        return cellActions;
    }

    public List getPatternScript(String patternId) {
        return getPatternScript(patternId, null);
    }

    /**
     * 获取模版的脚本
     * 
     * @param patternId
     *            String 模版的id
     * @param error
     *            StringBuffer 错误信息
     * @return List of CellBean 脚本
     */
    public List getPatternScript(String patternId, StringBuffer error) {
        // CellBean is reused as a carrier for scripts: cellId -1 marks that the entry is not a
        // real cell, the package name goes into cellLabel, and the file path goes into assitInfo.
        List cells = new ArrayList();

        String sql = getSqlHelper("defaultds").getPatternScript(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                CellBean model = new CellBean();
                // Hyphens are removed from SID to form cellName; for example, a1-b2 becomes a1b2.
                model.cellName = StringTool.replace(rs.getString("SID"), "-", "");
                model.cellId = -1;
                model.cellLabel = rs.getString("PACKAGENAME");
                model.assitInfo = rs.getString("FILEPATH");
                cells.add(model);
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版脚本表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版脚本表失败！\n");
            }
        }
        if (cells.size() == 0) {
            cells = null;
        }
        return cells;
    }

    public List getPatternLinkedCss(String patternId) throws Exception {
        // Each linked stylesheet becomes a CellBean with cellId -1, and FILEPATH is copied into
        // assitInfo, cellName and cellLabel. Unlike the readers above, a SQLException is rethrown
        // to the caller instead of being logged.
        List cells = new ArrayList();

        String sql = getSqlHelper("defaultds").getPatternLinkedCss(patternId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                CellBean model = new CellBean();
                model.assitInfo = rs.getString("FILEPATH");
                model.cellName = model.assitInfo;
                model.cellId = -1;
                model.cellLabel = model.assitInfo;
                cells.add(model);
            }
        } catch (SQLException e) {
            throw (e);
        }
        if (cells.size() == 0) {
            cells = null;
        }
        return cells;
    }

    public List getScriptPattern(String scriptId) {
        return getScriptPattern(scriptId, null);
    }

    /**
     * 获取脚本使用的模版ID
     * 
     * @param scriptId
     *            脚本的id
     * @param error
     *            StringBuffer 错误信息
     * @return List of String 脚本使用的模版ID
     */
    public List getScriptPattern(String scriptId, StringBuffer error) {
        List patternIds = new ArrayList();
        String sql = getSqlHelper("defaultds").getScriptPattern(scriptId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                // String.valueOf turns a NULL PATTERNID into the four-character text null rather
                // than skipping the row.
                patternIds.add(String.valueOf(rs.getString("PATTERNID")));
            }
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("读取模版脚本表失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            if (error != null) {
                error.append("读取模版脚本表失败！\n");
            }
        }
        if (patternIds.size() == 0) {
            patternIds = null;
        }
        return patternIds;
    }

    public void modifyFormIndex(Form pattern, TreeMap index) {
        // The statement comes from the defaultds helper but runs against the form's own data
        // source. A failure is only logged, so the caller cannot tell whether the index was saved.
        String sql = getSqlHelper("defaultds").modifyFormIndex(pattern, index);
        try {
            DbOper.executeNonQuery(pattern.getDataSourceName(), sql);
        } catch (SQLException e) {
            StringBuffer logError = new StringBuffer(256);
            logError.append("保存表单索引失败,").append("错误").append("为:").append(e.getMessage()).append("\n").append("sql为：").append(sql);
            daoLogger.error(logError);
        }
    }

    public boolean deleteForm(Form form, String formInstanceId) throws SQLException {
        boolean isSuc = false;
        int patternType = form.getPatternType();
        String tableName = form.getIndexTable();
        String dataUserName = form.getDataUserName();
        // The primary key comes from the table definition; when the table is unknown or has no
        // key, SHEETID is used instead.
        TableBean table = Table.getTableByName(form.getDataSourceName(), dataUserName, tableName);
        String pkCol = null;
        if (table != null) {
            pkCol = table.getPkCol();
        }
        if ((pkCol == null) || (pkCol.length() == 0)) {
            pkCol = "SHEETID";
        }
        // All deletes are collected in one list: the index row first, then the text-table rows,
        // then whatever FormInstanceDao.deleteInstance appends. The list is executed in a single
        // executeNonQuery call.
        List sql = new ArrayList(64);
        sql.add(getSqlHelper(form.getDataSourceName()).deleteData(dataUserName, tableName, pkCol, formInstanceId));
        // List forms and forms without a text table skip the text-table delete.
        if ((patternType != Form.LISTFORM) && (form.isHasText())) {
            sql.add(getSqlHelper(form.getDataSourceName()).deleteData(dataUserName, form.getTextTable(), "SHEETID", formInstanceId));
        }
        FormInstanceDao dao = new FormInstanceDao();
        dao.deleteInstance(form, formInstanceId, sql);

        try {
            // true is returned only when the batch runs without error. A failure is logged and
            // rethrown, so false is never actually returned.
            DbOper.executeNonQuery(form.getDataSourceName(), sql);
            isSuc = true;
        } catch (SQLException e) {
            daoLogger.error(new StringBuilder("删除表单失败,").append("错误").append("为:").append(e.getMessage()).toString());
            throw e;
        }
        return isSuc;
    }

    /**
     * 根据关联表主键查询一条记录的指定列
     * 
     * @param tableId
     *            关联表的ID
     * @param sheetId
     *            记录的主键值
     * @return TreeMap
     */
    public TreeMap getColumnValueByTableId(String tableId, String sheetId) throws Exception {
        TreeMap columnValue = null;
        // Table metadata supplies the table name, key column and data source, so the row is read
        // from the table's own database rather than defaultds.
        TableBean tableBean = Table.getTable(tableId);
        String tableName = tableBean.getTableName();
        String keyColumn = tableBean.getPkCol();
        String dataSourceName = tableBean.getDataSourceName();
        String dataUserName = tableBean.getDataUserName();
        String sql = getSqlHelper(dataSourceName).getColumnValueSQL(dataUserName, tableName, sheetId, keyColumn);

        try {
            RowSet rs = DbOper.executeQuery(dataSourceName, sql);
            // Only the first row is read, keyed by column name in a TreeMap. The result is null
            // when no row exists or when an exception is caught and logged.
            if (rs.next()) {
                columnValue = new TreeMap();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String key = rs.getMetaData().getColumnName(i);
                    columnValue.put(key, rs.getObject(key));
                }
                return columnValue;
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getColumnValueByTableId(String tableId)报错：").append(e.getMessage()).toString());
        }
        return columnValue;
    }

    /**
     * 根据某表(idCol)的id值(idValue)查询另外一个字段(nameCol)的Value，一般用于有ID到NAME的含义转换
     * 
     * @param tableName
     *            表名
     * @param nameCol
     *            显示字段名
     * @param idCol
     *            查询字段名
     * @param idValue
     *            查询字段名的value
     * @return String
     */
    public String getNameById(String dataSourceName, String dataUserName, String tableName, String nameCol, String idCol,
            String idValue) {
        // The id is the fallback result. When a row is found, nameCol's value replaces it even if
        // that value is NULL. For example, idCol ID = 7 with nameCol NAME = Alice returns Alice,
        // and a missing row returns 7.
        String result = idValue;
        String sql = getSqlHelper(dataSourceName).getNameByIdSQL(dataUserName, tableName, nameCol, idCol, idValue);
        try {
            RowSet rs = DbOper.executeQuery(dataSourceName, sql);
            if (rs.next()) {
                result = rs.getString(nameCol);
            }
            rs.close();
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getNameById(String tableName, String nameCol, String idCol, String idValue)报错：").append(e
                    .getMessage()).toString());
        }
        return result;
    }

    /**
     * 根据视图ID获取视图的查询字段和条件
     * 
     * @param viewId
     *            视图的ID
     * @return String[]
     */
    public String[] getViewInfo(String viewId) {
        String sql = getSqlHelper("defaultds").getViewInfo(viewId);
        // Slot 0 receives the FROM list and slot 1 the filter. Both stay null when the view has no
        // row or any exception is caught.
        String[] viewInfo = new String[2];
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs.next()) {
                // 从后台VIEWFIELDINFO列中的值解析出视图的查询字段
                String tableName = "";
                String filter = "";
                String temp = rs.getString("VIEWFIELDINFO");
                // strToArray yields one entry per table: element 0 is the table id, element 1 the
                // table name and element 2 the alias.
                Object[] tempArr1 = StringTool.strToArray(temp);

                for (int i = 0; i < tempArr1.length; i++) {
                    Object[] tempArr2 = (Object[]) tempArr1[i];

                    if (tempArr2.length >= 2) {
                        // The comma depends on the entry's position, not on how many entries were
                        // actually written, so a skipped first entry still leaves a leading comma
                        // before the next one.
                        if (i > 0) {
                            tableName += ",";
                        }
                        TableBean tableBean = Table.getTable((String) tempArr2[0]);
                        // The data user name is concatenated directly before the table name with
                        // no separator, then a space and the alias follow.
                        tableName += tableBean.getDataUserName();
                        tableName += tempArr2[1];
                        tableName += (" ");
                        tableName += tempArr2[2];
                    }
                }
                viewInfo[0] = tableName;

                // 从后台VIEWCONDITION列中的值解析出视图的条件限制
                temp = rs.getString("VIEWCONDITION");
                tempArr1 = StringTool.strToArray(temp);

                // With several elements, the first is skipped and the rest are joined with and; a
                // single element is used on its own. For example, [x, a=1, b=2] gives a=1 and b=2,
                // and [a=1] gives a=1.
                if (tempArr1.length > 1) {
                    for (int i = 1; i < tempArr1.length; i++) {
                        if (i > 1) {
                            filter += (" and ");
                        }
                        filter += (String) tempArr1[i];
                    }
                } else if (tempArr1.length == 1) {
                    filter = (String) tempArr1[0];
                }
                viewInfo[1] = filter;
            }
            rs.close();
        } catch (Exception e) {
            daoLogger.error(e.getMessage());
        }
        return viewInfo;
    }

    /**
     * 根据视图ID获取视图的查询语句
     * 
     * @param viewId
     *            视图的ID
     * @return String
     */
    public String getViewSql(String viewId, String mainTableName, String pkColumn) {
        String sql = getSqlHelper("defaultds").getViewInfo(viewId);
        // Builds a complete SELECT for the view from the same VIEWFIELDINFO and VIEWCONDITION
        // layout that getViewInfo reads. An empty string is returned when the view has no row;
        // after a caught exception, the text built so far is returned.
        StringBuffer viewSql = new StringBuffer();
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs.next()) {
                // 从后台VIEWFIELDINFO列中的值解析出视图的查询字段
                String tableName = "";
                viewSql.append("select ");

                String temp = rs.getString("VIEWFIELDINFO");
                Object[] tempArr1 = StringTool.strToArray(temp);

                for (int i = 0; i < tempArr1.length; i++) {
                    Object[] tempArr2 = (Object[]) tempArr1[i];

                    if (tempArr2.length >= 4) {
                        if (i > 0) {
                            tableName += ",";
                        }
                        TableBean tableBean = Table.getTable((String) tempArr2[0]);
                        tableName += tableBean.getDataUserName();
                        tableName += tempArr2[1];
                        tableName += (" ");
                        tableName += tempArr2[2];

                        // Elements from index 3 onward are [column, alias] pairs, each written as
                        // tableAlias.column as alias. For example, [T1, ORDERS, o, [ID, ORDER_ID]]
                        // gives o.ID as ORDER_ID.
                        for (int j = 3; j < tempArr2.length; j++) {
                            String[] tempArr3 = (String[]) tempArr2[j];

                            // For every table after the first, each field gets a leading comma;
                            // for the first table, only its second and later fields do. This keeps
                            // the select list free of a leading comma.
                            if (i > 0) {
                                viewSql.append(",");
                            } else if (j > 3) {
                                viewSql.append(",");
                            }
                            viewSql.append(tempArr2[2]);
                            viewSql.append(".");
                            viewSql.append(tempArr3[0]);
                            viewSql.append(" as ");
                            viewSql.append(tempArr3[1]);
                        }
                        // When this entry is the main table, its key column is added as
                        // alias.pkColumn so the record key is always selected.
                        if (viewSql.length() > 1 && tempArr2[1].equals(mainTableName)) {
                            viewSql.append(",").append(tempArr2[2]).append(".").append(pkColumn);
                        }
                    }
                }

                viewSql.append(" from ");
                viewSql.append(tableName);

                // where is written even if VIEWCONDITION produces no terms; the condition follows
                // the same skip-first joining rule as in getViewInfo.
                viewSql.append(" where ");
                // 从后台VIEWCONDITION列中的值解析出视图的条件限制
                temp = rs.getString("VIEWCONDITION");
                tempArr1 = StringTool.strToArray(temp);

                if (tempArr1.length > 1) {
                    for (int i = 1; i < tempArr1.length; i++) {
                        if (i > 1) {
                            viewSql.append(" and ");
                        }
                        viewSql.append((String) tempArr1[i]);
                    }
                } else if (tempArr1.length == 1) {
                    viewSql.append((String) tempArr1[0]);
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewSql.toString();
    }

    /**
     * 获取关联表的字段列表
     * 
     * @param tableId
     * @return List of InfoShowColumn
     */
    public List getColumnInfo(String tableId) {
        String sql = getSqlHelper("defaultds").getColumnInfoSql(tableId);
        // Always returns a list (empty after a failure), each entry holding only the id, name and
        // type columns.
        List list = new ArrayList();
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            InfoShowColumn column = null;
            while (rs.next()) {
                column = new InfoShowColumn();
                column.setColumnId(rs.getString("COLUMNID"));
                column.setColumnName(rs.getString("COLUMNNAME"));
                column.setColumnType(rs.getString("COLUMNTYPE"));
                list.add(column);
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getColumnInfo(String tableId)报错：").append(sql).append(",").append(e.getMessage()).toString());
        }
        return list;
    }

    /**
     * 根据项目情况ID取得表样内容的展现情况
     * 
     * @param styleId
     *            String
     * @return 展现对象
     */
    public InfoShowTable getInfoShowTableByStyleId(String styleId) {
        InfoShowTable table = null;
        String sql = getSqlHelper("defaultds").getInfoShowTableByStyleIdSQL(styleId);

        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            // One row supplies both the table and its style. The table is created with an empty id
            // that setTableId then overwrites.
            if (rs.next()) {
                table = new InfoShowTable("");
                table.setTableId(rs.getString("TABLEID"));
                table.setTableName(rs.getString("TABLENAME"));
                table.setDataSourceName(rs.getString("DATASOURCENAME"));
                table.setDataUserName(rs.getString("DATAUSERNAME"));

                InfoShowStyle style = new InfoShowStyle(styleId);
                style.setIsDefault(rs.getInt("ISDEFAULT"));
                style.setIsTwoColumn(rs.getInt("ISTWOCOLUMN"));
                style.setRowHeight(rs.getInt("ROWHEIGHT"));
                style.setStyleName(rs.getString("PROJECTNAME"));
                // A NULL PROJECTTYPE becomes style type 0.
                style.setStyleType((rs.getObject("PROJECTTYPE") == null) ? 0 : rs.getInt("PROJECTTYPE"));
                style.setTitleWidth(rs.getInt("TITLEWIDTH"));
                style.setTableId(rs.getString("TABLEID"));
                style.setAttStyleId(rs.getString("ATTPROJECTID"));
                table.setInfoShowStyle(style);
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getInfoShowTableByStyleId(String styleId)报错：").append(e.getMessage()).toString());
        }

        // Columns are loaded by a separate query, and only when the style was found; otherwise
        // null is returned with no column lookup.
        if (table != null) {
            List columns = getInfoShowColumn(table.getTableId(), styleId);
            table.setColumns(columns);
        }

        return table;
    }

    /**
     * 根据项目情况ID获取项目情况信息
     * 
     * @param styleId
     *            String
     * @return InfoShowStyle 展现类型定义
     */
    public InfoShowStyle getInfoShowStyle(String styleId) {
        // Reads the style by its own id. It also fills the attachment table, column and COLID
        // fields that getInfoShowTableByStyleId does not set.
        InfoShowStyle style = null;
        String sql = getSqlHelper("defaultds").getInfoShowStyleSql(styleId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs.next()) {
                style = new InfoShowStyle(styleId);
                style.setIsDefault(rs.getInt("ISDEFAULT"));
                style.setIsTwoColumn(rs.getInt("ISTWOCOLUMN"));
                style.setRowHeight(rs.getInt("ROWHEIGHT"));
                style.setStyleName(rs.getString("PROJECTNAME"));
                style.setStyleType((rs.getObject("PROJECTTYPE") == null) ? 0 : rs.getInt("PROJECTTYPE"));
                style.setTitleWidth(rs.getInt("TITLEWIDTH"));
                style.setTableId(rs.getString("TABLEID"));
                style.setAttStyleId(rs.getString("ATTPROJECTID"));
                style.setColId(rs.getString("COLID"));
                style.setAttachTable(rs.getString("ATTACHTABLE"));
                style.setAttachCol(rs.getString("ATTACHCOL"));
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getInfoShowStyle(String styleId)报错：").append(e.getMessage()).toString());
        }
        return style;
    }

    /**
     * 根据关联表ID获取项目情况信息
     * 
     * @param tableId
     *            关联表ID
     * @return InfoShowStyle 展现类型定义
     */
    public InfoShowStyle getInfoShowStyleDefault(String tableId) {
        // Finds a table's style by table id. The style id comes from PROJECTID, and the table id
        // is the argument rather than a column.
        InfoShowStyle style = null;
        String sql = getSqlHelper("defaultds").getInfoShowStyleDefaultSql(tableId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs.next()) {
                // 由于需要区分styleId是否传进来，所以初始化调用方法
                style = new InfoShowStyle("");
                style.setStyleId(rs.getString("PROJECTID"));
                style.setIsDefault(rs.getInt("ISDEFAULT"));
                style.setIsTwoColumn(rs.getInt("ISTWOCOLUMN"));
                style.setRowHeight(rs.getInt("ROWHEIGHT"));
                style.setStyleName(rs.getString("PROJECTNAME"));
                style.setStyleType((rs.getObject("PROJECTTYPE") == null) ? 0 : rs.getInt("PROJECTTYPE"));
                style.setTitleWidth(rs.getInt("TITLEWIDTH"));
                style.setAttStyleId(rs.getString("ATTPROJECTID"));
                style.setColId(rs.getString("COLID"));
                style.setAttachTable(rs.getString("ATTACHTABLE"));
                style.setAttachCol(rs.getString("ATTACHCOL"));

                style.setTableId(tableId);
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getInfoShowStyle(String styleId)报错：").append(e.getMessage()).toString());
        }
        return style;
    }

    /**
     * 取得关联表的字段内容的展现情况
     * 
     * @param tableId
     *            关联表ID
     * @param styleId
     *            String
     * @return List
     */
    public List getInfoShowColumn(String tableId, String styleId) {
        String sql = getSqlHelper("defaultds").getInfoShowColumnSql(tableId, styleId);
        // Always returns a list; a caught exception stops reading, leaving the columns gathered up
        // to that row.
        List list = new ArrayList();
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            InfoShowColumn column = null;
            InfoShowProperty property = null;

            Object o;
            while ((rs != null) && rs.next()) {
                column = new InfoShowColumn();
                column.setColumnId(rs.getString("COLUMNID"));
                column.setTableId(rs.getString("TABLEID"));
                column.setRowHeight(rs.getInt("ROWHEIGHT"));
                // ALLOWNULL 1 defers to PALLOWNULL, while any other value is kept as is. For
                // example, ALLOWNULL 1 with PALLOWNULL 0 gives 0, and ALLOWNULL 0 gives 0 without
                // looking at PALLOWNULL.
                column.setAllowNull(rs.getInt("ALLOWNULL") == 1 ? rs.getInt("PALLOWNULL") : rs.getInt("ALLOWNULL"));
                column.setColumnLength(rs.getInt("COLUMNLENGTH"));

                String showName = rs.getString("COLUMNNAME");
                o = rs.getString("SHOWNAME");
                // A non-empty SHOWNAME replaces COLUMNNAME as the displayed name.
                if (o != null && o.toString().length() != 0) {
                    showName = o.toString();
                }
                column.setColumnName(showName);
                column.setColumnType(rs.getString("COLUMNTYPE"));
                // A property is attached only when the column has a COLMEANID; multi-select
                // defaults to 0.
                if (rs.getString("COLMEANID") != null) {
                    property = new InfoShowProperty(rs.getString("COLMEANID"));
                    property.setDataSourceName(rs.getString("DATASOURCENAME"));
                    property.setPropertyName(rs.getString("MEANNAME"));
                    String meanType = rs.getString("MEANTYPE");
                    property.setPropertyType(meanType);
                    String assitInfo = rs.getString("ASSITINFO");
                    property.setAssitInfo(assitInfo);
                    property.setAllowMulSel(0);
                    // For IDStringPicker, the fourth element of the parsed ASSITINFO array is read
                    // as the multi-select flag. For example, [a, b, c, 1] gives 1, and an array of
                    // three or fewer elements keeps 0.
                    if (meanType != null && meanType.equals("IDStringPicker") && assitInfo != null && !assitInfo.equals("")) {
                        Object[] temp = StringTool.strToArray(assitInfo);
                        if (temp.length > 3) {
                            property.setAllowMulSel(Integer.parseInt((String) temp[3]));
                        }
                    }
                    column.setInfoShowProperty(property);
                }
                column.setIsReadOnly(rs.getInt("ISREADONLY"));
                column.setIsVisible(rs.getInt("ISVISIBLE"));
                column.setShowOrder(rs.getInt("SHOWORDER"));
                o = rs.getObject("ISWHOLEROW");
                int isWholeRow = 0;
                // ISWHOLEROW is parsed from its text form. NULL or empty gives 0, and non-numeric
                // text throws, which the outer catch turns into an early return of the list.
                if (o != null && o.toString().length() != 0) {
                    isWholeRow = Integer.parseInt(o.toString());
                }
                column.setIsWholeRow(isWholeRow);
                o = rs.getObject("DEFAULTVALUE");
                String defaultValue = "";
                if (o != null && o.toString().length() != 0) {
                    defaultValue = o.toString();
                }
                column.setDefaultValue(defaultValue);
                list.add(column);
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getInfoShowColumn(String tableId)报错：").append(e.getMessage()).toString());
        }
        return list;
    }

    /**
     * 根据表的ID和业务记录ID返回一条记录结果集
     * 
     * @param tableId
     *            表ID
     * @param sheetId
     *            业务记录ID
     * @param attColId
     *            tableList表中attachColumn字段值
     * @return TreeMap 一条记录结果集
     */
    public TreeMap getAttachColumnValueByTableId(String tableId, String sheetId, String attColId) throws Exception {
        String columns = "";
        String blobColumn = "";
        // Every non-BLOB, non-IMAGE column goes into a comma-separated select list. For example,
        // NAME, PHOTO (BLOB) and AGE give columns "NAME, AGE" and blobColumn PHOTO. If several
        // binary columns exist, only the last one is kept.
        List columnList = getColumnInfo(tableId);
        InfoShowColumn column;
        for (int i = 0; i < columnList.size(); i++) {
            column = (InfoShowColumn) columnList.get(i);
            if (column.getColumnType().toUpperCase().equals("BLOB") || column.getColumnType().toUpperCase().equals("IMAGE")) {
                blobColumn = column.getColumnId();
            } else {
                if (columns.length() == 0) {
                    columns = column.getColumnId();
                } else {
                    columns += ", " + column.getColumnId();
                }
            }
        }

        TreeMap columnValue = null;
        TableBean tableBean = Table.getTable(tableId);
        String dataSourceName = tableBean.getDataSourceName();
        String dataUsreName = tableBean.getDataUserName();
        String tableName = tableBean.getTableName();
        String sql = getSqlHelper(dataSourceName).getColumnValueSQL(dataUsreName, tableName, sheetId, columns, attColId);
        try {
            RowSet rs = DbOper.executeQuery(dataSourceName, sql);
            // The first query reads the regular columns of the first matching row into a TreeMap
            // keyed by column name.
            if (rs.next()) {
                columnValue = new TreeMap();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String key = rs.getMetaData().getColumnName(i);
                    columnValue.put(key, rs.getObject(key));
                }
            }
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("getAttachColumnValueByTableId(String tableId)报错：").append(sql).append(",").append(e
                    .getMessage()).toString());
        }

        // A second query fetches the binary column as bytes. They are decoded with the platform
        // default charset and added only when the first query produced a row.
        if (blobColumn.length() != 0) {
            sql = getSqlHelper(dataSourceName).getColumnValueSQL(dataUsreName, tableName, sheetId, blobColumn, attColId);
            try {
                byte[] bcontent = DbOper.getPictureData(dataSourceName, sql);
                if ((bcontent != null) && (columnValue != null)) {
                    String content = new String(bcontent);
                    columnValue.put(blobColumn, content);
                }
            } catch (SQLException e) {
                daoLogger.error(new StringBuilder("getAttachColumnValueByTableId(String tableId)报错：").append(sql).append(",").append(e
                        .getMessage()).toString());
            }
        }
        return columnValue;
    }

    public boolean saveInfoShowTable(InfoShowTable table) {
        // Returns true whenever the statement runs without throwing, whatever the affected row
        // count.
        boolean isSuc = false;
        String sql = getSqlHelper(table.getDataSourceName()).getSaveInfoShowSql(table);
        try {
            DbOper.executeNonQuery(table.getDataSourceName(), sql);
            isSuc = true;
        } catch (Exception e) {
            daoLogger.error(new StringBuilder("saveInfoShowTable(InfoShowTable table)报错：").append(e.getMessage()).toString());
        }
        return isSuc;
    }

    // ***********************列表展现***********************//

    /**
     * 取得列表展现的样式
     * 
     * @param styleId
     *            String
     * @return ListStyleData 列表展现的样式
     */
    public ListStyleData getListStyle(String styleId) {
        String sql = getSqlHelper("defaultds").getListStyle(styleId);
        // Reads the first matching style row; null when none exists or the query fails.
        ListStyleData style = null;
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if ((rs != null) && rs.next()) {
                style = new ListStyleData();
                style.setStyleId(styleId);
                style.setStyleName(rs.getString("STYLENAME"));
                style.setTableId(rs.getString("TABLEID"));
                style.setOrderField(rs.getString("ORDERFIELD"));
                style.setFilterSql(rs.getString("FILTERSQL"));
                style.setHeaderSort(rs.getInt("HEADERSORT"));
                style.setPageDataSize(rs.getInt("PAGEDATASIZE"));
                style.setAllowPage(rs.getInt("ALLOWPAGE"));
                style.setLoadData(rs.getInt("ISLOADDATA"));
                style.setLinkViewId(rs.getString("LINKVIEWID"));
                style.setIsAutoHeight(rs.getInt("ISAUTOHEIGHT"));
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
        }
        return style;
    }

    /**
     * 取得列表展现列的样式信息
     * 
     * @param styleId
     *            String
     * @param isView
     *            是否是视图
     * @param tableID
     *            视图的ID
     * @return List
     */
    public List getListStyleColumn(String styleId, int isView, String tableID) {
        String sql = "";
        List list = new ArrayList();
        ListStyleColumnData styleColumn = null;
        // Holds the view field aliases that appear in the view condition, with a comma before and
        // after each name, for example ",TOTAL,AMOUNT,".
        String strViewConditionFields = ",";

        if (1 == isView) {
            try {
                sql = getSqlHelper("defaultds").getViewInfo(tableID);
                RowSet rs = DbOper.executeQuery("defaultds", sql);
                if ((rs != null) && rs.next()) {
                    String fieldInfo = rs.getString("VIEWFIELDINFO");
                    String condition = rs.getString("VIEWCONDITION");
                    Object[] arrField = StringTool.strToArray(fieldInfo);

                    if (arrField != null) {
                        for (int i = 0; i < arrField.length; i++) {
                            Object[] tableItem = (Object[]) arrField[i];

                            String strTableBM = (String) tableItem[2];

                            for (int j = 3; j < tableItem.length; j++) {
                                Object[] fieldItem = (Object[]) tableItem[j];

                                String strTemp = strTableBM + "." + (String) fieldItem[0];
                                String strViewField = (String) fieldItem[1];

                                // A field counts as constrained when "alias.column followed by a
                                // space, or a space followed by alias.column", appears in the
                                // condition text. A NULL condition marks every field.
                                if ((condition == null) || (condition.indexOf("\"" + strTemp + " ") >= 0) || (condition
                                        .indexOf(" " + strTemp + "\"") >= 0)) {
                                    strViewConditionFields += strViewField + ",";
                                }
                            }
                        }
                    }
                }
            } catch (SQLException exp) {
                daoLogger.error(exp);
            }
        }

        // The event list is loaded once, before the loop, so EVENTINFO ids are resolved without a
        // query per column.
        List listEvent = getEvent();
        try {
            sql = getSqlHelper("defaultds").getListStyleColumn(styleId);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            String columnId;
            String strEventInfo;
            if (rs != null) {
                while (rs.next()) {
                    styleColumn = new ListStyleColumnData();
                    styleColumn.setStyleId(styleId);
                    columnId = StringTool.nullToStr(rs.getString("COLUMNID"));
                    styleColumn.setColumnId(columnId);
                    // The text after " AS " becomes the alias, for example o.AMT AS TOTAL gives
                    // TOTAL. Without " AS " past position 0, the whole column id is used.
                    if (columnId.indexOf(" AS ") > 0) {
                        styleColumn.setAsName(columnId.split(" AS ")[1]);
                    } else {
                        styleColumn.setAsName(columnId);
                    }
                    styleColumn.setShowName(StringTool.nullToStr(rs.getString("SHOWNAME")));
                    styleColumn.setShowOrder(rs.getInt("SHOWORDER"));
                    styleColumn.setHAlign(rs.getInt("HALIGN"));
                    styleColumn.setCellStyle(rs.getInt("CELLSTYLE"));

                    styleColumn.setColumnType(rs.getInt("COLUMNTYPE"));
                    styleColumn.setColumnWidth(rs.getString("COLUMNWIDTH"));
                    styleColumn.setMeanId(rs.getString("MEANID"));
                    styleColumn.setVerifyMeans((String[]) BeanTool.parse(rs.getString("VERIFYMEAN")));
                    styleColumn.setEventArg(rs.getString("EVENTARG"));
                    styleColumn.setAssitInfo(rs.getString("ASSITINFO"));
                    strEventInfo = rs.getString("EVENTINFO");
                    styleColumn.setEventInfo(strEventInfo);
                    // EVENTINFO holds an event id; the first event with that id supplies eventName
                    // from its code.
                    if ((strEventInfo != null) && (strEventInfo.length() > 0)) {
                        for (int i = 0; i < listEvent.size(); i++) {
                            CellEventBean oneEvent = (CellEventBean) listEvent.get(i);

                            if (strEventInfo.equals(String.valueOf(oneEvent.getEventId()))) {
                                styleColumn.setEventName(oneEvent.getEventCode());
                                break;
                            }
                        }
                    }

                    // The surrounding commas make this a whole-name match: ",TOTAL," does not
                    // match a column named TOT.
                    if (strViewConditionFields.indexOf("," + columnId + ",") >= 0) {
                        styleColumn.setDataLimit(1);
                    }

                    list.add(styleColumn);
                }
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
        }

        return list;
    }

    /**
     * 返回满足条件的数据条数
     * 
     * @param query
     *            查询条件
     * @return int
     */
    public int getDataCount(String dataSourceName, String dataUserName, String tableName, String query) throws Exception {
        int count = 0;
        String sql = getSqlHelper(dataSourceName).getDataCount(dataUserName, tableName, query);
        try {
            // The scalar is parsed from its text form, and a null result leaves 0. A SQLException
            // is logged with its statement and rethrown.
            Object o = DbOper.executeQueryObject(dataSourceName, sql);
            if (o != null) {
                count = Integer.parseInt(o.toString());
            }
        } catch (SQLException exp) {
            daoLogger.error(sql);
            daoLogger.error(exp);
            throw exp;
        }

        return count;
    }

    public int getDataCount(ListStyle style) throws Exception {
        // Unpacks the style's data source, user, table and query into the four-argument form.
        return getDataCount(style.getDataSourceName(), style.getDataUserName(), style.getTableName(), style.getQuery());
    }

    /**
     * 返回列表展现数据信息
     * 
     * @param style
     * @return List
     */
    public List getAllListData(ListStyle style) {
        List list;
        String sql = getSqlHelper(style.getDataSourceName()).getAllListData(style);
        try {
            // Any failure becomes null with nothing logged, unlike getPageListData below.
            list = DbOper.executeList(style.getDataSourceName(), sql);
        } catch (Exception exp) {
            list = null;
        }
        return list;
    }

    /**
     * 返回列表展现分页后的数据
     * 
     * @param style
     * @return List
     */
    public List getPageListData(ListStyle style) {
        List list;
        // Same as getAllListData but with the helper's paged statement. A failure is logged with
        // its SQL and the method returns null.
        String sql = getSqlHelper(style.getDataSourceName()).getPageListData(style);
        try {
            list = DbOper.executeList(style.getDataSourceName(), sql);
        } catch (Exception exp) {
            daoLogger.error(new StringBuilder("读取模版元件表失败,").append("错误").append("为:").append(exp.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString(), exp);
            exp.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 返回事件列表
     * 
     * @return List
     */
    public List getEvent() {
        // Always returns a list, empty after a failure. getListStyleColumn matches EVENTINFO
        // against the ids in this list.
        List list = new ArrayList();
        CellEventBean event = null;
        String sql = getSqlHelper("defaultds").getEvent();
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            while (rs.next()) {
                event = new CellEventBean();
                event.setEventCode(rs.getString("EVENTCODE"));
                event.setEventName(rs.getString("EVENTNAME"));
                event.setEventId(rs.getInt("EVENTID"));
                list.add(event);
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
        }

        return list;
    }

    /**
     * 保存用户上传的附件
     * 
     * @return 是否保存成功
     */
    public boolean saveCommonsFile(String newFileId, String ext, String userid, FileItem fileItem, String sheetid, String path,
            String imgUploadMark) throws Exception {
        boolean isSuccess = false;
        try {
            // In database mode, the file content is streamed into defaultds together with its
            // record, and no file is written to disk.
            if (Upload.IS_SAVE_DB) {
                String sql = getSqlHelper("defaultds").saveCommonsFileToDbSql(newFileId, ext, userid, fileItem, sheetid);
                isSuccess = DbOper.updatePicture("defaultds", sql, fileItem.getInputStream(), fileItem.getSize());

            } else {
                String savepath = Global.getConfig("upload.tempDir");
                String fileFoldspath = "";
                // path为空或以/开头时，在配置的上传目录下生成路径
                if (path.startsWith("/") || path.equals("")) {
                    // 取配置文件的路径
                    if (savepath.startsWith("/")) {
                        savepath = Global.getPath() + savepath;
                    }
                    if (!savepath.endsWith("/")) {
                        savepath += "/";
                    }
                    // 根据配置文件路径规则生成路径
                    savepath = savepath.replaceAll("(\\\\)|(//)", "/");
                    savepath = savepath.replaceAll("(//)", "/");
                    savepath += path;
                    savepath = savepath.replaceAll("(//)", "/");
                    if (!savepath.endsWith("/")) {
                        savepath += "/";
                    }
                    fileFoldspath = savepath;
                } else {
                    savepath = path;
                    if (!savepath.endsWith("/")) {
                        savepath += "/";
                    }
                    fileFoldspath = savepath;
                }

                File file = null;
                String filePath = "";
                String fName = "";
                String reName = null;
                // 文件是否根据上传的文件名保存
                if ("1".equals(Global.getConfig("isSaveByName"))) {
                    int begin = Math.max(fileItem.getName().lastIndexOf("\\"), fileItem.getName().lastIndexOf("/"));
                    fName = fileItem.getName().substring(begin + 1, fileItem.getName().length());
                    filePath = savepath + fName;

                } else {
                    reName = newFileId;
                    if (ext != null && ext.length() != 0) {
                        reName = reName + "." + ext;
                    }
                    savepath += reName;
                    filePath = savepath;
                }

                file = (File) BeanFactory.getClass("File", new String[] { filePath });
                // 如果文件名相同，在尾部增加（1）（2）....的方式
                if ("1".equals(Global.getConfig("isSaveByName"))) {
                    // On a clash, a counter is inserted before the extension, such as a(1).txt and
                    // then a(2).txt. Each try starts from the original name, so suffixes do not
                    // accumulate. In this mode reName stays null unless a clash occurred, and that
                    // value is what saveCommonsFileSql receives.
                    int m = 1;
                    while (file.exists() && file.isFile()) {
                        String receivedFile = fName;
                        int index = receivedFile.lastIndexOf(".");
                        if (index == -1) {
                            reName = receivedFile + "(" + m + ")";
                        } else {
                            reName = receivedFile.substring(0, index) + "(" + m + ")" + receivedFile.substring(index);
                        }
                        filePath = savepath + reName;
                        file = (File) BeanFactory.getClass("File", new String[] { filePath });
                        m++;
                    }
                }

                File fileFolds = (File) BeanFactory.getClass("File", new String[] { fileFoldspath });
                // A relative folder is refused before any directory is created or any row is
                // written.
                if (!fileFolds.isAbsolute()) {
                    throw new Exception("创建目录 ： " + fileFoldspath + " 失败 ！");
                }
                // 保存文件记录
                String sql = getSqlHelper("defaultds")
                        .saveCommonsFileSql(newFileId, ext, userid, fileItem, sheetid, fileFoldspath, reName);

                // Order matters: the folders are created, the file is written, and only then is
                // the record inserted. A failed insert therefore leaves the written file on disk.
                if (!fileFolds.isDirectory()) {
                    fileFolds.mkdirs();
                }
                // 写文件
                fileItem.write(file);
                // 保存文件数据
                isSuccess = (DbOper.executeNonQuery("defaultds", sql) > 0);
            }
        } catch (Exception e) {
            // Every failure is logged by its message and rethrown, so the caller sees the original
            // exception.
            daoLogger.error(e.getMessage());
            throw e;
        }
        return isSuccess;
    }

    /**
     * 保存已存到磁盘的文件记录
     * 
     * @param fileBean
     * @return boolean
     * @throws Exception
     */
    public boolean saveDiskFile(FileBean fileBean) throws Exception {
        // Records the metadata of a file that was already written elsewhere; nothing is written to
        // disk here. Success means at least one row was affected.
        String fileId = fileBean.getFileId();
        String localFileName = fileBean.getFileName();
        String contentType = fileBean.getContentType();
        String createUserId = fileBean.getCreater();
        long streamSize = fileBean.getFileLength();

        String folderPath = fileBean.getSavedFilePath();
        String saveFileName = fileBean.getSavedFileName();

        boolean isSuccess = false;
        String sql = getSqlHelper("defaultds").saveDiskFileSql(fileId, localFileName, contentType, createUserId, streamSize, null,
                folderPath, saveFileName);
        try {
            isSuccess = DbOper.executeNonQuery("defaultds", sql) > 0;
        } catch (Exception exp) {
            throw exp;
        }

        return isSuccess;
    }

    /**
     * 将文件保存到数据库
     * 
     * @param fileBean
     * @return boolean
     * @throws Exception
     */
    public boolean saveDbFile(FileBean fileBean) throws Exception {
        // Streams the file content into defaultds alongside its record. The success flag is
        // whatever updatePicture reports, and failures are rethrown.
        String fileId = fileBean.getFileId();
        String localFileName = fileBean.getFileName();
        String contentType = fileBean.getContentType();
        String createUserId = fileBean.getCreater();
        long streamSize = fileBean.getFileLength();
        InputStream fileStream = fileBean.getFileStream();

        boolean isSuccess = false;
        String sql = getSqlHelper("defaultds").saveDbFileSql(fileId, localFileName, contentType, createUserId, streamSize, null);
        try {
            isSuccess = DbOper.updatePicture("defaultds", sql, fileStream, streamSize);
        } catch (Exception exp) {
            throw exp;
        }

        return isSuccess;
    }

    /**
     * 保存用户上传的附件
     * 
     * @return 是否保存成功
     */
    public boolean saveCommonsFile(String newFileId, String ext, String userid, FileItem fileItem, String sheetid, String path)
            throws Exception {
        // Overload that passes null for imgUploadMark.
        return saveCommonsFile(newFileId, ext, userid, fileItem, sheetid, path, null);
    }

    /**
     * 删除用户上传的附件
     * 
     * @param fileId
     *            附件的Id
     * @return 是否删除成功
     */
    public boolean delCommonsFile(String fileId) {
        // Returns true whenever the helper's delete statement runs without throwing, even if no
        // row matched. Failures are logged and return false.
        String sql = getSqlHelper("defaultds").delCommonsFileSql(fileId);

        try {
            DbOper.executeNonQuery("defaultds", sql);
            return true;
        } catch (Exception e) {
            daoLogger.error(e.getMessage());
            return false;
        }
    }

    /**
     * 获得用户上传的附件信息
     * 
     * @param fileId
     *            String
     * @return FileBean
     * @throws Exception
     */
    public FileBean getFile(String fileId) throws Exception {
        // Reads only the name and content type into a new bean; the file content is not loaded.
        FileBean file = new FileBean();
        String sql = getSqlHelper("defaultds").getFile(fileId);
        try {
            Map map = DbOper.executeMap("defaultds", sql);
            file.setFileId(fileId);
            file.setFileName((String) map.get("FILENAME"));
            file.setContentType((String) map.get("CONTENTTYPE"));
        } catch (SQLException exp) {
            throw exp;
        }
        return file;
    }

    /**
     * 获得用户上传的附件信息
     * 
     * @param fileId
     *            String
     * @return FileBean
     * @throws Exception
     */
    public FileBean getDbFile(String fileId) throws Exception {
        FileBean file = new FileBean();
        String sql = getSqlHelper("defaultds").getFile(fileId);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs != null && rs.next()) {
                file.setFileId(fileId);
                file.setFileName(rs.getString("FILENAME"));
                file.setContentType(rs.getString("CONTENTTYPE"));
                // A three-column result already carries FILEDATA and is streamed from the same
                // row. Otherwise a second query loads the bytes by id and wraps them in memory.
                // When no row matches, the bean comes back with no fields set.
                if (rs.getMetaData().getColumnCount() == 3) {
                    file.setFileStream(rs.getBinaryStream("FILEDATA"));
                } else {
                    StringBuffer fileSql = new StringBuffer();
                    fileSql.append("SELECT FILEDATA FROM [SFILE].JXD7_PM_FILE");
                    fileSql.append(" WHERE ID='").append(escapeSql(fileId)).append("'");
                    byte[] fileContent = DbOper.getPictureData(fileSql.toString());
                    file.setFileStream(new ByteArrayInputStream(fileContent));
                }
            }
        } catch (SQLException exp) {
            throw exp;
        }
        return file;
    }

    /**
     * 根据模版含义名获取元件值
     * 
     * @param patternId
     *            String 模版Id
     * @param field
     *            String 元件含义
     * @param sheetId
     *            String 表单实例ID
     * @return String 元件值
     */
    public String getCellValueByPatternField(String patternId, String field, String sheetId) {

        // Locates the cell bound to the field, then reads its value for one form instance. Every
        // failure, including a missing pattern, row or value, ends as an empty string.
        String sql = getSqlHelper("defaultds").getCellIdByPatternField(patternId, field);
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if (rs.next()) {
                String tableName = "";
                PatternBean patternBean = getPatternData(patternId);
                if (patternBean == null) {
                    return "";
                } else {
                    tableName = patternBean.table;
                }
                RowSet tempRs;
                // A non-empty VALUEFIELD means the value is stored as a column of the main table.
                // Otherwise it is stored in the companion table named with a _TEXT suffix, for
                // example ORDERFORM_TEXT, and looked up by SHEETID and CELLID. A NULL VALUEFIELD
                // ends in the catch and yields an empty string.
                if (rs.getString("VALUEFIELD").length() > 0) {
                    tempRs = DbOper.executeQuery(patternBean.dataSourceName,
                            "SELECT " + rs.getString("VALUEFIELD") + " FROM " + patternBean.dataUserName + tableName
                            + " WHERE SHEETID='" + escapeSql(sheetId) + "'");
                } else {
                    tempRs = DbOper.executeQuery(patternBean.dataSourceName,
                            "SELECT CELLVALUE FROM " + patternBean.dataUserName + tableName
                            + "_TEXT WHERE SHEETID='" + escapeSql(sheetId) + "' AND CELLID='" + rs.getString("CELLID") + "'");
                }
                if (tempRs.next()) {
                    return tempRs.getString(1);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 根据表单版本号获取版本ID
     * 
     * @param formVersion
     *            String 表单版本号
     * @return String 表单版本ID
     * @throws SQLException
     */
    public String getVersionId(String formVersion) throws SQLException {
        String formVersionId = null;
        // Only versions that are currently active are considered: a start time unset or not after
        // now, an end time unset, empty or not before now, and not marked deleted. Times are
        // compared against DateTool.getNow as text, and the highest VERSIONID is ordered first.
        String sql = "SELECT PATTERNID FROM [S].JXD7_PM_PATTERN WHERE PATTERNVERSION='" + escapeSql(formVersion)
        + "' AND (STARTUPTIME IS NULL OR STARTUPTIME<='" + DateTool.getNow() + "')"
        + " AND (TERMINATE IS NULL OR TERMINATE='' OR TERMINATE>='" + DateTool.getNow() + "') AND DATASTATUSID<>"
        + DataStatus.DELETE + " ORDER BY VERSIONID DESC";
        try {
            formVersionId = (String) DbOper.executeQueryObject("defaultds", sql);
        } catch (SQLException exp) {
            daoLogger.error(new StringBuilder("读取表单版本编码失败,").append("错误").append("为:\n").append("sql为：").append(sql).toString());
            throw exp;
        }
        return formVersionId;
    }

    /**
     * 根据UserId获取SIGNIMGURL
     * 
     * @param userId
     *            String 用户Id
     * @return String signImgUrl
     * @throws SQLException
     */
    public String getUserSignImgUrl(String userId) throws SQLException {
        String userSignImgUrl = null;
        // Reads a single value from the user table; null when the value is absent. Failures are
        // logged and rethrown.
        String sql = "SELECT SIGNIMGURL FROM [S].JXD7_XT_USER WHERE USERID='" + escapeSql(userId) + "'";
        try {
            userSignImgUrl = (String) DbOper.executeQueryObject("defaultds", sql);
        } catch (SQLException exp) {
            daoLogger.error(new StringBuilder("读取表单版本编码失败,").append("错误").append("为:\n").append("sql为：").append(sql).toString());
            throw exp;
        }
        return userSignImgUrl;
    }

    public void deleteFile(String formInstanceId) throws SQLException {
        StringBuffer sql = new StringBuffer(256);
        // The disk file of every record for the instance is removed first, by joining PATH and
        // REALFILENAME; saveCommonsFile stores folders with a trailing slash. The records are then
        // deleted with the same buffer reused.
        sql.append("SELECT PATH,REALFILENAME FROM [SFILE].JXD7_PM_FILE WHERE SHEETID='").append(escapeSql(formInstanceId)).append("'");
        RowSet rs = DbOper.executeQuery(sql.toString());
        while (rs.next()) {
            String savepath = rs.getString("PATH") + rs.getString("REALFILENAME");
            File file = (File) BeanFactory.getClass("File", new String[] { savepath });
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
        sql.setLength(0);
        sql.append("DELETE FROM [SFILE].JXD7_PM_FILE WHERE SHEETID='").append(escapeSql(formInstanceId)).append("'");
        DbOper.executeNonQuery(sql.toString());
    }

    /**
     * 得到结果集Data的Sql语句
     * 
     * @param style
     * @return String
     */
    public String getAllSQLData(ListStyle style) {
        // Returns only the statement text; nothing is executed.
        return getSqlHelper(style.getDataSourceName()).getAllListData(style);
    }

    /**
     * 根据参数得到结果集Data的Sql语句
     * 
     * @param style
     * @param param
     * @return String
     */
    public String getAllSQLData(ListStyle style, Map param) {
        // Same as the single-argument form, but the helper also receives the parameter map.
        return getSqlHelper(style.getDataSourceName()).getAllListData(style, param);
    }

    /**
     * 取得列表展现的样式
     * 
     * @param styleId
     *            String
     * @return ListExtendData 扩展列表展现的样式
     */
    public ListExtendData getListExtend(String styleId) {
        String sql = getSqlHelper("defaultds").getListExtend(styleId);
        // Reads the first matching extended-list style row; null when none exists or the query
        // fails.
        ListExtendData style = null;
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            if ((rs != null) && rs.next()) {
                style = new ListExtendData();
                style.setStyleId(styleId);
                style.setStyleName(rs.getString("STYLENAME"));
                style.setTableId(rs.getString("TABLEID"));
                style.setNewLine(rs.getInt("NEWLINE"));
                style.setPkField(rs.getString("PKFIELD"));
                style.setAllowPage(rs.getInt("ALLOWPAGE"));
                style.setPageSize(rs.getInt("PAGESIZE"));
                style.setOptionalPage(rs.getString("OPTIONALPAGE"));
                style.setMutiColSort(rs.getInt("MUTICOLSORT"));
                style.setSortWay(rs.getString("SORTWAY"));
                style.setSqlInfo(rs.getString("SQLINFO"));
                style.setSortWay(rs.getString("SORTWAY"));
                style.setLoadData(rs.getInt("ISLOADDATA"));
                style.setServerSort(rs.getInt("SERVERSORT"));
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
        }
        return style;
    }

    /**
     * 取得列表展现列的样式信息
     * 
     * @param styleId
     *            String
     * @param isView
     *            是否是视图
     * @param tableID
     *            视图的ID
     * @return List
     */
    public List<ListExtendColumnData> getListExtendColumn(String styleId, int isView, String tableID) {
        String sql = "";
        List<ListExtendColumnData> list = new ArrayList<ListExtendColumnData>();
        ListExtendColumnData styleColumn = null;
        String strViewConditionFields = ",";

        if (1 == isView) {
            try {
                sql = getSqlHelper("defaultds").getViewInfo(tableID);
                RowSet rs = DbOper.executeQuery("defaultds", sql);
                if ((rs != null) && rs.next()) {
                    String fieldInfo = rs.getString("VIEWFIELDINFO");
                    String condition = rs.getString("VIEWCONDITION");
                    Object[] arrField = StringTool.strToArray(fieldInfo);

                    if (arrField != null) {
                        for (int i = 0; i < arrField.length; i++) {
                            Object[] tableItem = (Object[]) arrField[i];

                            String strTableBM = (String) tableItem[2];

                            for (int j = 3; j < tableItem.length; j++) {
                                Object[] fieldItem = (Object[]) tableItem[j];

                                String strTemp = strTableBM + "." + (String) fieldItem[0];
                                String strViewField = (String) fieldItem[1];

                                if ((condition == null) || (condition.indexOf("\"" + strTemp + " ") >= 0) || (condition
                                        .indexOf(" " + strTemp + "\"") >= 0)) {
                                    strViewConditionFields += strViewField + ",";
                                }
                            }
                        }
                    }
                }
            } catch (SQLException exp) {
                daoLogger.error(exp);
            }
        }

        try {
            // One ListExtendColumnData per row; replaceKeyWord rewrites the column id before it is
            // stored.
            sql = getSqlHelper("defaultds").getListExtendColumn(styleId);
            RowSet rs = DbOper.executeQuery("defaultds", sql);
            String columnId;
            if (rs != null) {
                while (rs.next()) {
                    styleColumn = new ListExtendColumnData();
                    styleColumn.setStyleId(styleId);
                    columnId = StringTool.nullToStr(rs.getString("COLUMNID"));// 如果关键字返回的时候也需要加[]符号，如:"[CELLVALUE]"
                    columnId = StringTool.replaceKeyWord(columnId);
                    styleColumn.setColumnId(columnId);
                    styleColumn.setColumnTitle(StringTool.nullToStr(rs.getString("COLUMNTITLE")));
                    styleColumn.setColumnType(rs.getInt("COLUMNTYPE"));
                    styleColumn.setFreezen(rs.getInt("FREEZEN"));
                    styleColumn.setTitleAlign(rs.getInt("TITLEALIGN"));
                    styleColumn.setDataAlign(rs.getInt("DATAALIGN"));
                    styleColumn.setColumnWidth(rs.getInt("COLUMNWIDTH"));
                    styleColumn.setEditOption(rs.getString("EDITOPTION"));
                    styleColumn.setOptionType(rs.getInt("OPTIONTYPE"));
                    styleColumn.setVerifyMean(rs.getString("VERIFYMEAN"));
                    list.add(styleColumn);
                }
            }
        } catch (SQLException exp) {
            daoLogger.error(exp);
        }

        return list;
    }

    /**
     * 返回列表展现分页后的数据
     * 
     * @param listExtend
     * @return List
     */
    public List getExtendPageListData(ListExtend listExtend) {
        List list;
        // The paged statement runs on the list's own data source. A failure is logged with its SQL
        // and returns null.
        String sql = getSqlHelper(listExtend.getDataSourceName()).getExtendPageListData(listExtend);
        try {
            list = DbOper.executeList(listExtend.getDataSourceName(), sql);
        } catch (Exception exp) {
            daoLogger.error(new StringBuilder("读取模版元件表失败,").append("错误").append("为:").append(exp.getMessage()).append("\n").append(
                    "sql为：").append(sql).toString());
            exp.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * 返回列表展现数据信息
     * 
     * @param style
     * @return List
     */
    public List getExtendAllListData(ListExtend style) {
        List list;
        // Any failure becomes null with nothing logged.
        String sql = getSqlHelper(style.getDataSourceName()).getExtendAllListData(style);
        try {
            list = DbOper.executeList(style.getDataSourceName(), sql);
        } catch (Exception exp) {
            list = null;
        }
        return list;
    }

    public int getDefSQLDataCount(String sql, String query) {
        int nCount = 0;

        // A null or blank statement returns 0 without touching the database.
        if (sql == null || sql.trim().equals("")) {
            return nCount;
        }

        StringBuffer sb = new StringBuffer();

        // The caller's statement becomes a derived table named _t. For example, SELECT * FROM A
        // with query X=1 gives SELECT count(*) as cnt FROM (SELECT * FROM A) _t WHERE X=1. An
        // empty query leaves a bare WHERE, which fails and returns 0. The count always runs on
        // defaultds.
        sb.append("SELECT count(*) as cnt FROM (").append(sql).append(") _t");
        sb.append(" WHERE ").append(StringTool.replaceKeyWord(query));
        try {
            RowSet rs = DbOper.executeQuery("defaultds", sb.toString());
            if (rs != null && rs.next()) {
                nCount = rs.getInt("cnt");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nCount;
    }

    /**
     * 图片上传往JXD7_PM_FILE表中存入图片的高和宽
     * 
     * @param fileId
     * @param width
     * @param height
     * @throws SQLException
     */
    public void updateImgWidAndHeight(String fileId, String width, String height) throws SQLException {
        // Width and height are written as quoted text for one file id. A failure is logged with
        // the statement and rethrown.
        String sqlString = "UPDATE JXD7_PM_FILE" + " SET IMGWIDTH = '" + escapeSql(width) + "',IMGHEIGHT = '" + escapeSql(height)
        + "' WHERE ID = '" + escapeSql(fileId) + "'";

        try {
            DbOper.executeNonQuery(sqlString);
        } catch (SQLException e) {
            daoLogger.error("更新图片长宽错误" + sqlString);
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 获取图片长宽
     * 
     * @param fileId
     *            图片的fileId
     * @return 如下格式`15,10`前面是图片宽度,后面是图片高度
     */
    public String getImgWidAndHeight(String fileId) {
        StringBuilder sb = new StringBuilder();
        // Returns width,height, with NULL parts as 0. For example, IMGWIDTH 15 and IMGHEIGHT NULL
        // give 15,0. A missing row or a failure gives an empty string.
        String sqlString = "SELECT IMGWIDTH,IMGHEIGHT from [S].JXD7_PM_FILE WHERE ID = '" + escapeSql(fileId) + "'";

        try {
            RowSet rs = DbOper.executeQuery(sqlString);
            if (rs.next()) {
                String w = rs.getString("IMGWIDTH");
                String h = rs.getString("IMGHEIGHT");
                sb.append(w == null ? 0 : w);
                sb.append(",");
                sb.append(h == null ? 0 : h);
            }
        } catch (SQLException e) {
            daoLogger.error("获取图片尺寸错误" + sqlString, e);
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * 根据样式编码，取出本表单使用的样式数据
     * 
     * @param styleCode
     *            所有样式代码
     * @return String 本表单使用的样式数据
     * @throws SQLException 
     */
    public String getStyleByCode(String[] styleCode) throws SQLException {
        StringBuffer sql = new StringBuffer();
        StringBuffer styleBuffer = new StringBuffer();
        // The texts are concatenated in STYLECODE order, and each one is closed with ; when it
        // lacks one. For example, color:red followed by width:1px; gives color:red;width:1px;.
        // Empty texts are skipped.
        sql.append("SELECT STYLECODE,STYLENAME,STYLETEXT FROM ").append("[S].JXD7_PM_STYLE where STYLECODE in (")
        .append(DbOper.toInSql(styleCode)).append(") ORDER BY STYLECODE");
        RowSet rs = DbOper.executeQuery(sql.toString());
        while (rs.next()) {
            String style = rs.getString("STYLETEXT");
            if (style != null && style.length() > 0) {
                styleBuffer.append(style);
                if (style.charAt(style.length() - 1) != ';') {
                    styleBuffer.append(";");
                }
            }
        }
        return styleBuffer.toString();
    }

    /**
     * 获取元件扩展属性值
     * 
     * @param id
     *            属性Id
     * @param pattenid
     *            模版Id
     * @return 属性值
     * @throws SQLException
     */
    public static String getExtAttribute(String id, String pattenid) throws SQLException {
        String retStr = "";
        // The attribute is matched by id and template only, not by cell. An empty string is
        // returned when no value is found.
        String sql = " SELECT ATTRIBUTEVALUE FROM JXD7_PM_CELLATTRIBUTE WHERE ATTRIBUTEID = '" + escapeSql(id) + "' AND PATTERNID= '"
        + escapeSql(pattenid) + "' ";

        Object obj = DbOper.executeQueryObject(sql);
        if (obj != null) {
            retStr = obj.toString();
        }
        return retStr;
    }

    public static boolean updateNeedDel(String[] fileIds) {
        List<String> sqlList = new ArrayList<String>();
        boolean flag = false;
        // One update per file id is collected and sent as a single batch. The result is true when
        // the reported row count is positive; a failure is logged and gives false.
        for (int i = 0; i < fileIds.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE JXD7_PM_FILE SET NEEDDEL = '").append("unNeedDel").append("' WHERE ID = '").append(escapeSql(fileIds[i]))
            .append("'");
            sqlList.add(sb.toString());
        }
        try {
            int row = DbOper.executeNonQuery(sqlList);
            if (row > 0) {
                flag = true;
            }
        } catch (Exception e) {
            daoLogger.error("执行Update SQL出错！");
            e.printStackTrace();
        }

        return flag;
    }
}
