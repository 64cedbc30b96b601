/*
 * Renders a form cell as a jQuery EasyUI datagrid by emitting page HTML and JavaScript. setData
 * copies position, size, style id and the extended attribute map from a CellBean; render then
 * loads column and style definitions through ListExtend and builds JavaScript column literals,
 * with per-column editor options from getEditOption and addValidType. render next writes a
 * positioned div with an empty table and calls renderScriptObject, which registers a constructor
 * call carrying all grid options and then calls renderEvent for the event handlers. setData must
 * run before render, since the later steps read cellAttribute, styleId, width, height, top and
 * left. fieldInfo, frozenColumns and checkBoxOption accumulate during render and are not reset
 * there.
 */
package com.dormetia.pms.platform.form.service.cell.easyui;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.hussar.core.form72.dao.CellProjectDao;
import com.dormetia.hussar.core.form72.po.FormCellMeanPo;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.model.ListExtendColumnData;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.cell.CommonCell;
import com.dormetia.pms.platform.form.service.cell.Dom;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class EasyUIDataGrid extends CommonCell{
    private static final long serialVersionUID = 1L;
    
    /**
     * Each of these GUID-like strings is a key into cellAttribute, the cell's extended attribute
     * map; renderScriptObject looks each one up and writes the value into the datagrid option of
     * the matching name, so a key with no value is written as the text null.
     */
    private static final String GAIN_DATA_METHOD = "C2FB33DF-7150-4B7D-9A68-977D9B3615B3";
    
    private static final String SINGLE_SELECT = "9E283100-3272-4328-940F-D7C673D66886";
    
    private static final String ROW_NUMBER = "B509AE2D-8F7F-4A68-B81C-EBDA742DA024";
    
    private static final String SHOW_FOOTER = "BF9C332A-5D7E-40BC-BD77-0F122105C5C2";
    
    private static final String CHECK_ON_SELECT = "E4918977-70D3-476D-A252-2BD9CBA9DA28";
    
    /**
     * Unlike most keys, this one is written only when its value is non-null and not blank, and the
     * value is emitted unquoted as a number.
     */
    private static final String SCROLLBAR_SIZE = "EFC66352-9DB4-4703-8D13-E7DEDA74E166";
    
    private static final String AUTO_ROW_HEIGHT = "6E5A88E5-57E9-49FB-9290-F725BFD279BC";
    
    private static final String TITLE = "37C993CA-9A9F-4BE4-9CA5-49335D03317D";
    
    private static final String PAGE_POSITION = "5433B89A-AEBD-4C46-A6B9-47C37C07CBBA";
    
    private static final String SHOW_HEADER = "30EBB0D5-5259-40C1-9CBC-7B9A2BB4D5C6";
    
    private static final String SELECT_ON_CHECK = "2FBCA945-EB20-4BB5-A0AD-2C7490EDAE8A";
    
    private static final String COLLAPSIBLE = "0BDD0304-4D5C-4AAD-A430-9D8A33F5AF8E";
    
    /**
     * Its value is written unquoted, so it is taken as a JavaScript expression; like
     * SCROLLBAR_SIZE it is skipped when missing or blank.
     */
    private static final String VIEW_MODE = "2E54D099-F552-40CA-8C84-CD0263206B83";
    
    /**
     * The toolbar value is wrapped in single quotes, so the client receives it as a string such as
     * a selector, not as an array of buttons.
     */
    private static final String TOOLBAR ="6995E6F8-6B52-411C-9E2A-B1D6E3D4417A";

    // 是否加载数据，默认加载数据
    private boolean isLoadData = true;

    // 宽
    private int width;

    // 高
    private int height;

    // 数据列
    private String fieldInfo = " ";

    // 冻结列
    private String frozenColumns = " ";

    // 列表样式
    private String styleId;

    // 标题
    private String title;

    // 单元格坐标
    private int top;
    /**
     * Taken from model.x1 in setData and used, with top from y1, as the absolute left offset of
     * the outer div in listContent.
     */
    private int left;

    // 是否允许分页
    private boolean allowPage = true;

    // 是多列排序
    private boolean multiSort = false;

    // 是否后台排序
    private boolean remoteSort = true;

    // 换行显示
    private boolean nowrap = true;

    // 分页长度
    private String optionPage;

    // 默认分页长度
    private String pageSize;

    // 控件属性
    private Map<String, String> cellAttribute;
    
    // 数据列扩展信息
    private List<ListExtendColumnData> columnExtendData;
    
    /**
     * Set by render and read by renderScriptObject for data-source options; it stays null until
     * render has run, which is why renderScriptObject checks it.
     */
    private ListExtend listExtend;
    
    //用于指定formCell扩展属性中checkbox编辑框保存值
    private Map<String, HashMap<String, String>> checkBoxOption = new HashMap<String, HashMap<String, String>>();
    
    /**
     * Marks the owning form as using the old pattern and makes the cell's tag a div, which matches
     * the outer container that listContent builds.
     */
    public EasyUIDataGrid(Form pattern) {
        super(pattern);
        pattern.setOldPattern(true);
        this.tagName = "div";
    }

    /**
     * A null model returns at once and leaves every field as it was.
     */
    public void setData(CellBean model) throws Exception {
        if (model == null) {
            return;
        }
        super.setData(model);
        this.id = data.cellId;
        // The resulting cell id is also the DOM id of the grid's table and the jQuery selector
        // used by every emitted script.
        this.setCellId(this.cellPrefix + this.id);
        this.setStyle();// 设置样式
        this.setClassName();
        // An empty or missing createDate leaves modifyTime untouched; otherwise it is parsed with
        // DateTool.
        if (data.createDate == null || data.createDate.length() == 0) {
        } else {
           this.modifyTime = DateTool.parseDate(data.createDate);
        }

        // listStyleID必须在assitInfo中放第一个
        String[] assitInfo = (String[]) StringTool.strToArray(model.assitInfo);
        // Only the first element of the parsed assitInfo is used, as the list style id; if parsing
        // yields null or an empty array, styleId stays as it was, and render then needs a
        // listStyleID request parameter.
        if (assitInfo != null) {
            int len = assitInfo.length;
            if (len > 0) {
                this.styleId = assitInfo[0];
            }
        }
        this.width = model.width;
        this.height = model.height;
        this.top = model.y1;
        this.left = model.x1;
        
        // The field refers to the same map as data.extAttrs. It must not be null, because keySet
        // is called on it next and renderScriptObject reads it without a check.
        this.cellAttribute = data.extAttrs;
        Set<String> key = cellAttribute.keySet();
        Iterator<String> it = key.iterator();
        while (it.hasNext()) {
            String s = it.next();
            System.out.println(s + ":" + cellAttribute.get(s));
        }
        System.out.println(GAIN_DATA_METHOD);
    }

    /**
     * Delegates unchanged to CommonCell; renderEvent later turns the inherited events array into
     * datagrid handlers.
     */
    @Override
    public void addEvent(CellActionBean action) {
        super.addEvent(action);
    }

    public void addEvent(String eventCode, String strAction) {
        super.addEvent(eventCode, strAction);
    }
    
    /**
     * Builds the text that render inserts into one column literal, starting with a comma: an
     * optional formatter, then ",editor:{type:'<optionType>'" with options and validation, and a
     * closing brace. A null or blank optionType returns an empty string, so the column is not
     * editable. The numberbox, combobox and checkbox kinds look up further definitions through
     * StringTool or CellProjectDao.
     */
    private String getEditOption(String editOption, String optionType, Object[] verifymean, String columnID) throws Exception {
        if (optionType == null) {
            return "";
        }
        if (optionType.trim().equals("")) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        
        // 下拉框要设置文本值
        if (optionType.equals("combobox")) {
            // For a combobox column the cell shows row._<columnID>, the text companion of the
            // stored id; the combobox options below use that same name as textField, and the
            // endEditing script copies the chosen text into it.
            sb.append(", formatter:function(value,row){").append("return row._").append(columnID).append(";} ");
        }
        sb.append(",editor:{type:'").append(optionType).append("'");
        boolean haveOption = false;
        
        // With no edit option id, the editor gets only its type plus any validation, for example
        // ",editor:{type:'text', options:{validType:{...}}}".
        if (editOption == null || editOption.trim().equals("")) {
            this.addValidType(sb, haveOption, verifymean);
            sb.append("}");
            return sb.toString();
        }
        
        // The numberbox definition is parsed from the edit option itself; the second parsed
        // element must be a String[] whose index 1 holds the precision. If parsing fails or gives
        // fewer than two elements, the whole fragment is empty and the column gets no editor.
        if (optionType.equals("numberbox")) {
            Object[] numberBox = StringTool.strToArray(editOption);
            if (numberBox == null) {// 如果为空则不设置编辑属性
                return "";
            }
            
            if (numberBox.length < 2) {
                return "";
            }
            
            String[] sn = (String[]) numberBox[1];
            String precision = sn[1];// 保留的小数位数
            if ("".equals(precision)) {
                this.addValidType(sb, haveOption, verifymean);
                sb.append("}");
                return sb.toString();
            }
            // For example, precision 2 gives ",editor:{type:'numberbox',options:{precision:2}",
            // and addValidType then adds any validType beside options before the final brace.
            sb.append(",options:{precision:").append(precision).append("}");
            haveOption = true;
        } else if (optionType.equals("combobox")) {
            String editContent = "";// 编辑框定义信息
            String dataSourceName = "";// 数据源
            
            CellProjectDao cellProjectDao = (CellProjectDao)Factory.getDao(CellProjectDao.class);
            FormCellMeanPo formCellMeanPo = cellProjectDao.getFormCellMeanPo(editOption);//获取属性字段
            dataSourceName = formCellMeanPo.getDataSourceName();
            editContent = formCellMeanPo.getAssitinfo();
            
            if (editContent != null && !editContent.equals("")) {
                ComboBoxColumnMeanBean combox = new ComboBoxColumnMeanBean(
                        dataSourceName, editContent, null);
                ArrayList[] comboxArray = combox.refresh();
                JSONArray json = new JSONArray();
                
                // The loop length comes from list 0, so list 1 must be at least as long. For
                // example, lists [A, B] and [1, 2] for column c give data
                // [{"_id":"1","_c":"A"},{"_id":"2","_c":"B"}].
                for (int i = 0; i < comboxArray[0].size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("_id", comboxArray[1].get(i));
                    jsonObject.put("_"+columnID, comboxArray[0].get(i));
                    json.add(jsonObject);
                }
                haveOption = true;
                System.out.println(json.toString());
                // Inline data and required:true are added only when assitinfo is non-empty;
                // otherwise the combobox editor has no options apart from validation.
                sb.append(",options:{valueField:'_id', textField:'_")
                		  .append(columnID).append("', data:").append(json.toString()).append(", required:true")
                        .append("}");
            }
        } else if (optionType.equals("datetimebox")) {
            CellProjectDao cellProjectDao = (CellProjectDao)Factory.getDao(CellProjectDao.class);
            FormCellMeanPo formCellMeanPo = cellProjectDao.getFormCellMeanPo(editOption);// 根据字段id值获取字段属性
            String colMean = formCellMeanPo.getAssitinfo();// 编辑框定义信息
            
            String[] colMeanArr = (String[]) StringTool.strToArray(colMean);
            String format = colMeanArr[0];
            //暂未实现
        } else if(optionType.equals("checkbox")) {
            CellProjectDao cellProjectDao = (CellProjectDao)Factory.getDao(CellProjectDao.class);
            FormCellMeanPo formCellMeanPo = cellProjectDao.getFormCellMeanPo(editOption);// 根据字段id值获取字段属性
            String colMean = formCellMeanPo.getAssitinfo();// 编辑框定义信息
            
            Object[] colMeanArr = StringTool.strToArray(colMean);
            // Each early return closes only the editor brace, so the editor keeps its type without
            // options; this branch never calls addValidType, even on success.
            if (colMeanArr.length < 2) {
                sb.append("}");
                return sb.toString();
            }
            // This local array has the same name as the checkBoxOption field; the field, which
            // render fills, is not touched here.
            String[] checkBoxOption = (String[]) colMeanArr[1];
            
            if (checkBoxOption == null || checkBoxOption.length < 2) {
                sb.append("}");
                return sb.toString();
            }
            
            String strTemp = checkBoxOption[0];
            String[] arr = strTemp.split(",");
            if (arr.length < 2) {
                sb.append("}");
                return sb.toString();
            }
            
            sb.append(", options:{");
            if (arr[0].equals("0")) {
                sb.append("off:'").append(arr[1]).append("'");
            }
            if (arr[0].equals("1")) {
                sb.append("on:'").append(arr[1]).append("'");
            }
            sb.append(",");
            
            strTemp = checkBoxOption[1];
            arr = strTemp.split(",");
            
            if (arr.length < 2) {
                sb.append("}");
                return sb.toString();
            }
            
            if (arr[0].equals("0")) {
                sb.append("off:'").append(arr[1]).append("'");
            }
            if (arr[0].equals("1")) {
                sb.append("on:'").append(arr[1]).append("'");
            }
            
            sb.append("}");
            sb.append("}");
            
            return sb.toString();
        }
        this.addValidType(sb, haveOption, verifymean);
        sb.append("}");
        return sb.toString();
    }

    /**
     * 添加自定义校验
     */
    private void addValidType(StringBuffer sb, boolean haveOption, Object[] verifymean){
        if (verifymean == null) {
            return;
        }
        
        // When the caller has already written and closed an options object, validType is appended
        // after it at editor level, and only one brace is closed below instead of two.
        if (haveOption) {
            sb.append(", validType:{");
        } else {
            sb.append(", options:{");
            sb.append("validType:{");
        }
        for (int i = 0; i < verifymean.length; i++) {
            // The separating comma is written before the type check, so entries that are not
            // String[] are skipped but still add a comma.
            if (i != 0) {
                sb.append(",");
            }
            
            if (verifymean[i] instanceof String[]) {
                String[] singleArr = (String[]) verifymean[i];
                sb.append(singleArr[0]);
                sb.append(":");
                sb.append("[");
                sb.append(singleArr[1]);
                sb.append("]");
            }
        }
        if (!haveOption) {
            sb.append("}");
        }
        sb.append("}");
    }
    
    @Override
    public void render(FormInstance formInstance) throws Exception { 
        Context context = Global.getContext();
        // 从request得到styleID
        String listStyleID = context.getParameter("listStyleID");
        if (StringTool.isEmpty(listStyleID)) {
            listStyleID = this.styleId;
        }
        
        this.listExtend = ListExtend.getInstance(listStyleID);
        List<ListExtendColumnData> columnData = listExtend.getColumnData();// 数据列
        this.columnExtendData = columnData;
        String oneField = "";
        String frozenField = "";
        boolean hidden = false;
        boolean checkBox = false;
        String editOption = "";
        // Each column yields one JavaScript object literal ending in a comma, which is appended to
        // either the frozen list or the normal list.
        for (int i = 0; i < columnData.size(); i++) {
            ListExtendColumnData listExtendColumnData = columnData.get(i);
            // 获取编辑选项 start
            editOption = this.getEditOption(listExtendColumnData.getEditOption(), 
                    listExtendColumnData.getOptionType(), listExtendColumnData.getVerifyMean(), listExtendColumnData.getColumnId());
            
            // 获取编辑选项 end
            // 是否设置隐藏  这里1代表隐藏
            hidden = listExtendColumnData.getColumnType() == 1;
            checkBox = listExtendColumnData.getColumnType() == 2;
            if (checkBox) {
            	 // A checkbox column gets the same short literal in both variables, without title,
            	 // width or editor, so it can land in either list depending on its frozen flag.
            	 oneField = frozenField = "{field:'" + listExtendColumnData.getColumnId() + "', checkbox:true },";
            }else {
            	if (listExtendColumnData.isFreezen()) {
	                frozenField = "{field:'" + listExtendColumnData.getColumnId() + "'"
	                        + ", title:'" + listExtendColumnData.getColumnTitle() + "'" + ", width:"
	                        + listExtendColumnData.getColumnWidth() + ", hidden : " + hidden + editOption
	                        + ", sortable: true" + ", align:'" + listExtendColumnData.getDataAlign()
	                        + "', halign: '" + listExtendColumnData.getTitleAlign() + "'" + " },";
	            } else {
	                oneField = "{field:'" + listExtendColumnData.getColumnId() + "'"
	                        + ", title:'" + listExtendColumnData.getColumnTitle() + "'" + ", width:"
	                        + listExtendColumnData.getColumnWidth() + ", hidden : " + hidden + editOption
	                        + ", sortable: true" + ", align:'" + listExtendColumnData.getDataAlign()
	                        + "', halign: '" + listExtendColumnData.getTitleAlign() + "'" + " },";
	            }
            }
            

            // Only the variable assigned in this iteration is read here, because the frozen flag
            // that chose the branch above also picks the list. A value left from an earlier column
            // is never appended.
            if (listExtendColumnData.isFreezen()) {
                this.frozenColumns += frozenField;
            } else {
                this.fieldInfo += oneField;
            }
            
            // In edit mode (limit 2) a checkbox column also gets a map built from the same two
            // lists as the combobox editor, with list 0 entries as keys and list 1 entries as
            // values. The map is stored under the column id and sent to the client as
            // checkBoxOption.
            if (limit == 2 && "checkbox".equals(listExtendColumnData.getOptionType())) {
            	CellProjectDao cellProjectDao = (CellProjectDao)Factory.getDao(CellProjectDao.class);
                FormCellMeanPo formCellMeanPo = cellProjectDao.getFormCellMeanPo(listExtendColumnData.getEditOption());
                String dataSourceName = formCellMeanPo.getDataSourceName();
                String editContent = formCellMeanPo.getAssitinfo();
                HashMap<String, String> map = new HashMap<String, String>();
                if (editContent != null && !editContent.equals("")) {
                    ComboBoxColumnMeanBean combox = new ComboBoxColumnMeanBean(dataSourceName, editContent, null);
                    ArrayList[] comboxArray = combox.refresh();
                    for (int j = 0; j < comboxArray[0].size(); j++) {
                        map.put((String)comboxArray[0].get(j), (String)comboxArray[1].get(j));
                    }
                }
                this.checkBoxOption.put(listExtendColumnData.getColumnId(), map);
            }
        }
        // Both strings start as a single space so this cut is always valid: with no columns " "
        // becomes "", and " {a},{b}," becomes " {a},{b}", dropping only the last comma.
        this.fieldInfo = this.fieldInfo.substring(0, this.fieldInfo.length() - 1);
        this.frozenColumns = this.frozenColumns
                .substring(0, this.frozenColumns.length() - 1);

        this.title = listExtend.getStyleData().getStyleName();// 列表标题
        this.allowPage = listExtend.isAllowPage();// 是否允许分页
        this.multiSort = listExtend.getStyleData().isMutiColSort();// 多列排序
        this.remoteSort = listExtend.getStyleData().isServerSort();// 后台排序
        this.nowrap = !listExtend.getStyleData().isNewLine();// 换行显示
        this.optionPage = listExtend.getStyleData().getOptionalPage();// 可选分页长度
        // A missing or empty list of page sizes falls back to "10".
        if (this.optionPage == null || this.optionPage.equals("")) {
            this.optionPage = "10";
        }
        
        // The first entry of the list becomes the default page size. For example, "20,50,100"
        // gives pageSize 20, and renderScriptObject emits pageList [20,50,100].
        if (this.optionPage.indexOf(',') == -1) {
            this.pageSize = this.optionPage;
        } else {
            this.pageSize = this.optionPage.substring(0,
                    this.optionPage.indexOf(','));
        }

        this.isLoadData = listExtend.getStyleData().isLoadData();

        // 创建列表容器单元格
        this.listContent(listExtend, formInstance);
        // 渲染脚本对象
        renderScriptObject(formInstance);
    }

    /**
     * Writes an absolutely positioned div at the cell's top and left containing an empty table
     * whose id is the cell id. The script from renderScriptObject later builds the grid on that
     * table, so the two ids must stay equal.
     */
    private void listContent(ListExtend listExtend, FormInstance form) {
         StringBuffer buffer = new StringBuffer(512);
        Dom all = new Dom("div");
        all.setPosition("absolute");
        all.setTop(this.top);
        all.setLeft(this.left);
        Dom dg = new Dom("table");
        dg.setId(getCellId());
        all.appendChild(dg);
        buffer = new StringBuffer(512);
        all.render(buffer);
        form.getRenderHtml().write(buffer.toString());
    }

    /**
     * Builds one JavaScript statement that adds the grid object to defaultForm with every option,
     * then calls its create method. It must run after render, because it reads the columns, paging
     * values and listExtend that render sets.
     */
    protected void renderScriptObject(FormInstance form) {
        super.renderScriptObject(form);
        String webRoot = Global.getContext().getContextPath();
        // The data URL names the ShowListData servlet with the styleId from setData; a listStyleID
        // request parameter used by render is not carried into this URL.
        String path = webRoot
                + "/servlet/com.dormetia.pms.platform.form.cell.service.ShowListData?styleId="
                + this.styleId;
        StringBuffer sb = new StringBuffer();
        sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.cell.EasyUIDataGrid({id:")
          .append(getId());
        if(cellAttribute.get(TITLE) != null) {
            sb.append(", title:'").append(cellAttribute.get(TITLE)).append("'");
        }
		sb.append(", cellId:'")
				.append(getCellId()).append("'");
        sb.append(", url:'").append(path).append("'");
        // The fetch method value is always quoted, so a missing attribute reaches the client as
        // the string 'null'.
        sb.append(", method:'").append(cellAttribute.get(GAIN_DATA_METHOD)).append("'");
        sb.append(", multiSort:").append(this.multiSort);
        sb.append(", remoteSort:").append(this.remoteSort);
        sb.append(", striped:").append(true);
        sb.append(", nowrap:").append(this.nowrap);
        sb.append(", rownumbers:").append(cellAttribute.get(ROW_NUMBER));
        sb.append(", autoRowHeight:").append(cellAttribute.get(AUTO_ROW_HEIGHT));
        sb.append(", pagePosition:'").append(cellAttribute.get(PAGE_POSITION)).append("'");
        sb.append(", showHeader:").append(cellAttribute.get(SHOW_HEADER));
        
        // Each data-source value is added only when it is not the empty string; isView is always
        // added once listExtend exists.
        if (this.listExtend != null) {
	        if (!"".equals(this.listExtend.getDataSourceName())) {
	        	sb.append(", dataSourceName:'").append(this.listExtend.getDataSourceName()).append("'");
	        }
	        
	        if (!"".equals(this.listExtend.getDataUserName())) {
	        	sb.append(", dataUserName:'").append(this.listExtend.getDataUserName()).append("'");
	        }
	        
	        if (!"".equals(this.listExtend.getTableName())) {
	        	sb.append(", tableName:'").append(this.listExtend.getTableName()).append("'");
	        }
	        
	        if (!"".equals(this.listExtend.getPkCol())) {
	        	sb.append(", idField:'").append(this.listExtend.getPkCol()).append("'");
	        }
	        
	        sb.append(", isView:").append(this.listExtend.getIsView());
        }
        
        if (cellAttribute.get(SCROLLBAR_SIZE) != null && !cellAttribute.get(SCROLLBAR_SIZE).trim().equals("")) {
            sb.append(", scrollbarSize:").append(cellAttribute.get(SCROLLBAR_SIZE));
        }
        
        if (cellAttribute.get(VIEW_MODE) != null && !cellAttribute.get(VIEW_MODE).trim().equals("")) {
            sb.append(", view:").append(cellAttribute.get(VIEW_MODE));
        }
        sb.append(", selectOnCheck:").append(cellAttribute.get(SELECT_ON_CHECK));
        sb.append(", checkOnSelect:").append(cellAttribute.get(CHECK_ON_SELECT));
        sb.append(", toolbar:'").append(cellAttribute.get(TOOLBAR)).append("'");
        sb.append(", collapsible:").append(cellAttribute.get(COLLAPSIBLE));
        sb.append(", showFooter:").append(cellAttribute.get(SHOW_FOOTER));
        sb.append(", width:").append(this.width);
        sb.append(", height:").append(this.height);
        sb.append(", singleSelect:").append(cellAttribute.get(SINGLE_SELECT));
        sb.append(", isLoadData:").append(this.isLoadData);
        sb.append(", pageSize:").append(this.pageSize);
        sb.append(", pageList:").append("[" + this.optionPage + "]");
        sb.append(", pagination:").append(this.allowPage);
        // With paging off, the raw page-size text is passed as the row count to show, unquoted,
        // for example noPageShowRows:10.
        if(!allowPage) {
            sb.append(", noPageShowRows:").append(this.optionPage);
        }
        sb.append(", limit:").append(this.getLimit());
        sb.append(", needSave:").append(this.isNeedSave());
        // Columns and frozen columns are wrapped in double brackets because the grid expects an
        // array of header rows; here there is exactly one row.
        sb.append(", columns:").append("[[" + this.fieldInfo + "]]");
        sb.append(", frozenColumns:").append("[[" + this.frozenColumns + "]]");
        
        // Only in edit mode is the per-column checkbox map serialised with json-lib, for example
        // {"c":{"Y":"1"}}.
        if (limit == 2) {
            JSONObject json = new JSONObject();
            json.putAll(checkBoxOption);
            System.out.println(json.toString());
            sb.append(", checkBoxOption:").append(json.toString());
        }
        
        sb.append("}));");
		sb.append("defaultForm.getCellById(").append(getId()).append(").create('a');");
		// The script is registered under a key built from the cell id, so a second registration
		// for the same cell uses the same key. Event handlers follow under their own key.
		form.addScript("form_obj_cell_" + id, sb.toString());
		this.renderEvent(form);
    }

    public void renderAfterEnd(FormInstance form) throws Exception{
    	super.renderAfterEnd(form);
    }

    /**
     * 设置easyui-datagrid需要的事件
     */
    @Override
    protected void renderEvent(FormInstance form) {
        StringBuffer sb = new StringBuffer(128);
        boolean haveOnClickCell = false;
        for (int i = 0; i < MAXEVENT; i++) {
            if (events[i] != null) {
                if (events[i].getEventCode().equals("onClickCell")) {
                    haveOnClickCell = true;
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,field,value){");
                    // In edit mode the user's onClickCell script runs after the generated
                    // onClickCell_<id>, so a click first ends the current edit and opens the
                    // clicked cell.
                    if (this.limit == 2) {
                        sb.append("onClickCell_").append(getId()).append("(index,field);");
                    }
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onLoadSuccess")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(data){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeLoad")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(param){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onClickRow")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onDblClickRow")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onDblClickCell")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeSortColumn")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(sort,order){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onSortColumn")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(sort,order){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onResizeColumn")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(field,width){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeSelect")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onSelect")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeUnselect")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onUnselect")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onSelectAll")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(rows){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onUnselectAll")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(rows){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onCheck")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeUncheck")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onUncheck")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onCheckAll")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(rows){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeforeEdit")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onBeginEdit")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onEndEdit")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row,changes){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onAfterEdit")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row,changes){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onCancelEdit")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onHeaderContextMenu")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(e,field){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else if (events[i].getEventCode().equals("onRowContextMenu")) {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(e,index,row){");
                    sb.append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                } else {
                    sb.append("function ");
                    sb.append(events[i].getEventCode()).append("_p");
                    sb.append("(){").append(events[i].getEasyUIDataGridString()).append(";");
                    sb.append("}\n");
                }
                
                // Each wrapper is bound in its own datagrid call, so the events are attached one
                // at a time after the grid has been created.
                sb.append("jQuery('#").append(getCellId()).append("').datagrid({");
                sb.append(events[i].getEventCode());
                sb.append(": ");
                sb.append(events[i].getEventCode()).append("_p");
                sb.append("});");
            }
        }
                
        if (this.limit == 2) {
            // Without a user onClickCell handler the editing function is bound directly, so
            // clicking a cell still starts editing.
            if (!haveOnClickCell) {
                sb.append("jQuery('#").append(getCellId()).append("').datagrid({");
                sb.append("onClickCell");
                sb.append(": ");
                sb.append("onClickCell_").append(getId());
                sb.append("});");
            }
            
            // editIndex_<id> holds the row being edited, or undefined when none is.
            // endEditing_<id> returns true when no row is open; otherwise it validates the row
            // and, if valid, ends the edit and clears the index; if not valid it returns false and
            // the row stays open.
            sb.append("var editIndex_").append(getId()).append(" = undefined;\n")
                    .append("function endEditing_").append(getId()).append("(){\n")
                    .append("\tif (editIndex_").append(getId()).append(" == undefined){return true}\n")
                    .append("if(jQuery('#").append(getCellId()).append("').datagrid('validateRow', editIndex_").append(getId()).append(")){\n");
            
            // For each combobox column the script reads the editor's displayed text and stores it
            // in row['_<columnId>'], the field the column's formatter shows. The column index i
            // keeps the variable names distinct.
            for (int i = 0; i < this.columnExtendData.size(); i++) {
                ListExtendColumnData temp = this.columnExtendData.get(i);
                if (temp != null && "combobox".equals(temp.getOptionType())) {
                    sb.append("var ed_").append(i).append(" = jQuery('#").append(getCellId())
                            .append("').datagrid('getEditor', {index:editIndex_").append(getId()).append(",field:'")
                            .append(temp.getColumnId()).append("'});\n");
                    sb.append("if(ed_").append(i).append("!=null){");
                    
                    sb.append("var productname_").append(i).append(" = jQuery(ed_").append(i)
                            .append(".target).combobox('getText');\n");
                    sb.append("jQuery('#").append(getCellId()).append("').datagrid('getRows')[editIndex_").append(getId())
                            .append("]['_").append(temp.getColumnId()).append("'] = productname_").append(i)
                            .append(";\n");
                    sb.append("}");
                }
            }
            
            // Clicking a cell marks the form as modified before anything else, then opens the cell
            // only if the previous edit ended; a failed validation keeps the user on the current
            // row.
            sb.append("jQuery('#").append(getCellId()).append("').datagrid('endEdit', editIndex_")
                    .append(getId()).append(");\n").append("\t\teditIndex_").append(getId()).append(" = undefined;\n")
                    .append("\t\treturn true;\n").append("\t} else {\n")
                    .append("\t\treturn false;\n").append("\t}\n").append("}\n")
                    .append("function onClickCell_").append(getId()).append("(index, field){ defaultForm.setModify(true);\n")
                    .append("if (endEditing_").append(getId()).append("()){\n")
                    .append("jQuery('#").append(getCellId()).append("').datagrid('selectRow', index)\n")
                    .append(".datagrid('editCell', {index:index,field:field});\n")
                    .append("editIndex_").append(getId()).append(" = index;\n")
                    .append("}\n")
                    .append("}\n");
        }
        
        // With limit 0 nothing is registered, so neither user event handlers nor editing helpers
        // reach the page.
        if (limit != 0) {
            form.addScript("form_obj_cell_" + id + "_event", sb.toString());
        }
    }
}
