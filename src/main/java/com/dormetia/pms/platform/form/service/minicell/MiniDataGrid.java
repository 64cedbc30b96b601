/*
 * Renders a form grid cell as an HTML div of column definitions plus a JavaScript constructor
 * call, and serves its rows to the browser. setData reads the cell's extended attributes: the
 * page-size list, a custom data-source class name and the render type. renderInstanceValue picks
 * the list style for each form instance and applies URL filters. renderHtml calls dealListstyle,
 * which chooses the editable or read-only path and sets strClassName and the dropdown script
 * buffers that renderScriptObject emits later, so renderHtml must run first on the same object.
 * The static getListData methods rebuild a filtered, ordered, paged ListStyle through
 * initListStyle, or delegate to a CustomListData class, and return data, listStyle and total.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Global;
import com.dormetia.hussar.core.base72.GlobalSql;
import com.dormetia.hussar.core.permit72.IPermitCtrl;
import com.dormetia.hussar.core.permit72.service.support.PermitCtrl;
import com.dormetia.hussar.core.utils.HussarJson;
import com.dormetia.pms.development.form.CustomListData;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.data.ListMap;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.model.ListStyleColumnData;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.form.service.cell.ListStyle;
import com.dormetia.pms.platform.form.service.minicell.ins.MiniDataGridIns;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.table.model.FieldMeanBean;
import com.dormetia.pms.platform.table.service.mean.FieldMean;
import com.dormetia.pms.platform.table.sql.EditGridSql;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.CheckClient;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class MiniDataGrid extends MiniCell {
	private static final long serialVersionUID = 1L;
	private static Logger log=Logger.getLogger(MiniDataGrid.class);
	/**
	 * Fallback list style id for renderInstanceValue, used only when neither the listStyleID
	 * request parameter nor data.assitInfo supplies one.
	 */
	private String styleId = ""; // 列表模板Id
	private String cellId; // 内容id
	private StringBuilder fieldMeanData; // 动态下拉列表
	private StringBuilder fieldMeanObj; //动态下拉框加载
	private String strClassName; // 类名
	private String sizeList; //分页样式
	/**
	 * Key of the parent/child link row; getTableLinkInfo resolves it to the filter field.
	 */
	private String tableLinkId;
	/**
	 * Filled by dealTableLink during renderScriptObject and serialized into the script as
	 * tableLinkInfo; null when no link applies.
	 */
	private Map<String, String> tableLinkInfo;
	/**
	 * Raw attribute string, possibly null; only "1" can enable the editable grid, and the value is
	 * written into the script unquoted.
	 */
	private String listType;
	/**
	 * Cleared when model.readonly is 0; in the editable path it decides whether allowCellEdit is
	 * emitted.
	 */
	private boolean allowInput=true;//增加单元格编辑权限
	/**
	 * Class name of a CustomListData implementation; setData turns null into "", so later
	 * equals("") checks never see null.
	 */
	private String customUrl;
	/**
	 * Cached result of the custom data source, loaded at most once by inItCustomUrlData; when
	 * present, renderScriptObject takes pageSize and listStyle from it instead of from ListStyle.
	 */
	private Map<String,Object> curtomData;//自定义列表数据源数据
	public MiniDataGrid(Form pattern) {
		super(pattern);
	}

	/**
	 * The dataExt lookups below come after super.setData and readAttributesExt; keep that order
	 * when adding attribute reads.
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model); 
		tableLinkId = model.tableLinkId;
		readAttributesExt(); //拆分子数据
		cellId = getCellId();
		if(model.readonly==0){
			allowInput=false;
		}
		sizeList = dataExt.get("A8FC4129-52E0-44C0-AA1C-04A6AD3D1C6D");
		if(sizeList!=null && !"".equals(sizeList)){
			// Wraps only when the value neither starts with "[" nor ends with "]": "5,10" becomes
			// "[5,10]", while "[5,10" is left as it is.
			if(!sizeList.startsWith("[") && !sizeList.endsWith("]")){
				sizeList = "["+sizeList+"]";
			}
		}else{
			// An absent or empty attribute falls back to four page sizes.
			sizeList="[10,20,50,100]";
		}
		//自定义数据源url
		customUrl=dataExt.get("E34A1B32-0A38-485C-B16E-7EFD04420ED5");
		if(customUrl==null){
			customUrl="";
		}
		//获取列表渲染类型 0: json 1: 挂载 未设置 或者 0 即 用json数据源渲染列表
		listType = dataExt.get("E72EB389-4505-476C-9F41-3D865B0BAFE2");
	}
	//html 输出
	@Override
	protected String renderHtml(FormInstance form) throws Exception{
		// Each add call becomes an attribute of the mini-datagrid div that the client widget
		// reads.
		MiniDom dataGridDom = new MiniDom("div");
		dataGridDom.add("id", cellId); //列表id:cellId_class name
		dataGridDom.add("class", "mini-datagrid"); //datagrid
		dataGridDom.add("showColumns", "true"); //显示表头
		dataGridDom.add("showHGridLines", "true"); //显示列表线
		dataGridDom.add("showVGridLines", "true"); 
		dataGridDom.add("sizeList", sizeList); //分页样式
		dataGridDom.add("pageIndex", "0");
		dataGridDom.add("allowAlternating", "true"); //显示条纹
		dataGridDom.add("allowCellValid", "true"); //是否允许显示验证
		// Position and size styles come from shared MiniCell helpers and are computed per form
		// instance.
		dataGridDom.addStyle(getCellPositions(form)); //此处为列表所在的位置，此方法是获取层级样式的通用方法
		dataGridDom.addStyle(getCellSizes(form)); //此处为列表单元格长度设定，此方法是获取{高度、宽度、固定、隐藏}样式的通用方法
		dataGridDom.add(getCellLimits(form)); //设置列表可编辑还是只读,单元格属性控制
		dataGridDom.add("enabled", "true");  //此处为列表允许互动开关，true打开，false关闭
		MiniDom columns = new MiniDom("div");
		columns.add("property", "columns");        
		// The per-instance cell is looked up by this cell's id as an index into the instance's
		// cell array.
		MiniDataGridIns formCell = (MiniDataGridIns) form.getCell()[getId()];
		// Besides filling the columns div, this sets grid attributes such as idField and
		// multiSelect, and it sets strClassName and the dropdown buffers used later by
		// renderScriptObject.
		dealListstyle(columns, dataGridDom, formCell);//内容部分
		//添加事件
		CellEvents cellEvent=getCellEvent();
		// An optional CellEvents class named in dataExt may return a replacement columns div;
		// whatever it returns is what gets rendered.
		if(cellEvent!=null){
			columns=cellEvent.afterRenderHtml(this,columns);
		}
		// Appended after the hook so that any replacement columns div is the one inside the grid.
		dataGridDom.appendChild(columns);
		StringBuffer buffer = new StringBuffer(1024);
		dataGridDom.render(buffer);
		return buffer.toString();
	}
	
	/**
	 * 处理结构为复杂的表头数据
	 * @param columns  原有要处理的单列表头
	 * @param str	groupColumn字段传入的数据
	 */
	public MiniDom dealColumnGroup(MiniDom columns, String str){
		// str is a JSON array of header rows; each row is an array of objects whose first key
		// "begin,end" maps to a header caption. Columns before begin are copied, columns begin
		// through end are moved under a new centred header div, and the rest are appended. Each
		// row works on the list produced by the row before it. Example: columns [A,B,C,D] with
		// [[{"1,2":"G"}]] give [A, G{B,C}, D]. Groups in one row must ascend and not overlap,
		// because index only moves forward. On any parse or index error the original columns are
		// returned.
		try{
			List<MiniDom> columnList=columns.controls;
			JSONArray groupDatas=JSONArray.fromObject(str);
			int leni=groupDatas.size();
			for(int i=0;i<leni;i++){
				JSONArray groupData=(JSONArray) groupDatas.get(i);
				int index=0;
				List<MiniDom> columnListTemp=new ArrayList<MiniDom>();
				int lenj=groupData.size();
				for(int j=0;j<lenj;j++){
					JSONObject group= (JSONObject) groupData.get(j);
					Iterator it=group.keys();
					if(it.hasNext()){
						String key=(String) it.next();
						String value=(String) group.get(key);
						String[] keyArr=key.split(",");
						int beginIndex=Integer.parseInt(keyArr[0]);
						int endIndex=Integer.parseInt(keyArr[1]);
						// Copies the ungrouped columns that sit before this group.
						for(;index<beginIndex;index++){
							columnListTemp.add(columnList.get(index));
						}
						MiniDom head=new MiniDom("div");
						head.add("header", value);
						head.add("headerAlign", "center");
						MiniDom cols=new MiniDom("div");
						cols.add("property", "columns");
						head.appendChild(cols);
						// Inclusive end: "1,2" moves two columns under the group header.
						for(;index<=endIndex;index++){
							cols.appendChild(columnList.get(index));
						}
						columnListTemp.add(head);
					}
				}
				int len=columnList.size();
				// Columns after the last group of this row keep their order.
				for(;index<len;index++){
					columnListTemp.add(columnList.get(index));
				}
				columnList=columnListTemp;
			}
			MiniDom columnsReturn=new MiniDom("div");
			columnsReturn.add("property", "columns");
			columnsReturn.controls=columnList;
			return columnsReturn;
		}catch(Exception e){
			log.error("复杂表头处理异常", e);
		}
		return columns;
	}
	
	//页面加载回调部分 此处为js控制部分
	@Override
	protected String renderScriptObject(FormInstance form) throws Exception {
		// The JavaScript object type comes from strClassName, which dealListstyle set during
		// renderHtml for this same cell.
		MiniDataGridIns formCell = (MiniDataGridIns) form.getCell(this.id);
		String styleId = formCell.getStyleId();
		ListStyle listStyle = formCell.getListStyle();
		StringBuffer scriptObj = new StringBuffer(1024);
		// 关联信息
		dealTableLink(form);
		//创建列表对象
		scriptObj.append("\tvar " + cellId + " = new ").append(strClassName).append("({");
		//列表对象参数
		scriptObj.append("id:").append("").append(this.id).append(",");
		scriptObj.append("miniid:").append("\"").append(cellId).append("\",");
		//列表类型 0:json 1:挂载
		scriptObj.append("listType:").append(listType).append(",");
		// 列表是否需要保存数据
		scriptObj.append("needSave:").append(isNeedSave()).append(",");
		scriptObj.append("limit:").append(limit).append(",");
		scriptObj.append("divId:").append(data.areaId).append(",");
		scriptObj.append("isAutoHeight:").append(listStyle.getIsAutoHeight()).append(",");
		//是否允许分页
		scriptObj.append("isAllowPage:").append(listStyle.isAllowPage()).append(",");
		//容器id
		scriptObj.append("tagId:document.getElementById(\"").append(cellId).append("_divAll").append("\")").append(",");
		//自定义事件预留参数
		scriptObj.append("userDefinfo:").append("\"").append(StringTool.toJson(userDefinfo)).append("\"").append(",");
		//单元格只读样式
		scriptObj.append("cellReadOnlyCss:\"").append(data.readBkColorStyle).append("\",");
		// 模板ID
		scriptObj.append("listStyleId:\"").append(styleId).append("\",");
		//排序条件
		scriptObj.append("order:").append(getOrderSql(listStyle)).append(",");
		//排序
		scriptObj.append("orderStr:\"").append(listStyle.getOrderField()).append("\",");
		//列表关联
		scriptObj.append("tableLinkInfo:").
				append(HussarJson.gson_toJson(tableLinkInfo))
				.append(",");
		//加载数据 或 自定义数据源 gson_toJson
		scriptObj.append("gridData:").append(installGridData(listStyle)).append(",");
		//列表模板
		if(curtomData!=null){
			scriptObj.append("pageSize:").append(curtomData.get("pageSize")).append(",");
			scriptObj.append("listStyle:").append(HussarJson.toPureJson(curtomData));
		}else{
			scriptObj.append("pageSize:").append(listStyle.getPageDataSize()).append(",");
			scriptObj.append("listStyle:").append(HussarJson.toPureJson(listStyle));
		}
		scriptObj.append("}); \n");
		
		// 数据
		scriptObj.append("defaultForm.addChild(").append(cellId).append("); \n");
		scriptObj.append(getEventScript(form)).append("\n");
		// Holds the dropdown array declarations that combobox editors refer to by variable name;
		// only the editable path fills it.
		scriptObj.append(fieldMeanData).append("\n"); 
		scriptObj.append(fieldMeanObj).append("\n");
		//加载数据
		if(listStyle.isLoadData()){
			scriptObj.append(cellId+".setGridData()").append("\n");
		}
		return scriptObj.toString();
	}


	/**
	 * 列表列渲染
	 * 
	 * @param pdom
	 * @param dataGridDom
	 * @param formCell
	 * @throws Exception
	 */
	private void dealListstyle(MiniDom pdom, MiniDom dataGridDom,
			MiniDataGridIns formCell) throws Exception {
		// Editable only when listType is "1", there is no custom data source and the cell limit is
		// at least 2. Example: listType "1", customUrl "" and limit 1 give the read-only grid.
		int celllimit = formCell.getLimit();
		//如果自定义数据源存在，不进行可编辑列表的渲染
		if ("1".equals(listType) &&customUrl.equals("") && celllimit >= 2) {
			dealListstyleEdit(pdom, dataGridDom, formCell);
		} else {
			dealListstyleReadOnly(pdom, dataGridDom, formCell);
		}
	}

	/**
	 * 处理可编辑的列表
	 * 
	 * @param pdom
	 * @param dataGridDom
	 * @param formCell
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void dealListstyleEdit(MiniDom pdom, MiniDom dataGridDom,
			MiniDataGridIns formCell) throws Exception {
		// keys maps a String[] descriptor to a limit string; index 2 of the descriptor holds the
		// owning style id and index 3 the column id.
		HashMap<String[], String> keys = formCell.getKeys();
		String styleId = formCell.getStyleId();
		ListStyle listStyle = formCell.getListStyle();

		// 循环找到列权限为只读的
		Map<String, String> colLimitMap = new HashMap<String, String>();
		if (keys != null) {
			// 循环判断权限
			String[] info;
			int columnLimit;
			String columnOfStyleId, columnId;
			Iterator<Map.Entry<String[], String>> it = keys.entrySet()
					.iterator();
			String currentStyleId = styleId;
			while (it.hasNext()) {
				Map.Entry<String[], String> entry = it.next();
				info = entry.getKey();
				if (info == null || info.length <= 2) {
					continue;
				}
				// 判断是否属于当前列表模板
				columnLimit = Integer.parseInt(entry.getValue());
				columnOfStyleId = info[2];
				columnId = info[3];
				// A limit of 1 on a column of this style, or of no style, marks it as read-only:
				// it keeps its display but gets no editor. colLimitMap is used only as a set of
				// column ids.
				if (columnLimit == 1
						&& (columnOfStyleId == null || columnOfStyleId
								.equals(currentStyleId))) {
					colLimitMap.put(columnId, columnId);
				}
			}
		}
		// 类名
		strClassName = "com.dormetia.pms.platform.form.miniCell.MiniEditGrid";
		// Fresh buffers on each render, so dropdown declarations from an earlier render are not
		// repeated.
		fieldMeanData = new StringBuilder(256);
		fieldMeanObj = new StringBuilder(256);
		// 数据子字段
		MiniDom fieldMean = null;
		// 数据属性
		Map<String, FieldMeanBean> listFieldMean = FieldMean
				.getListFieldMeanDb(styleId);
		// 获取主键列
		String pkeys = listStyle.getPkCol();
		// 此处为字段名选择（主键选择）
		dataGridDom.add("idField", pkeys);
		if(allowInput){
			dataGridDom.add("allowCellEdit", "true");//启动单元格可编辑
		}
		dataGridDom.add("allowCellSelect", "true");//启动单元格可选择
		dataGridDom.add("allowCellValid", "true");//允许单元格显示验证
		if (listStyle.isAllowPage() == false) {
			dataGridDom.add("showPager", "false"); // 此处设置分页控制
		}
		List<?> list = listStyle.getColumnData();
		MiniDom dom = null;
		ListStyleColumnData colunmObj = null;
		FieldMeanBean fieldMeanBean = null;
		boolean config = true;
		int len = list.size();
		// Each column becomes a div. Types 4 and 5 are appended inside the switch, type 6 is
		// dropped, and config stays true only for columns that still need field, header and editor
		// settings.
		for (int i = 0; i < len; i++) {
			config = true;
			colunmObj = (ListStyleColumnData) list.get(i);
			dom = new MiniDom("div");
			
			if (listStyle.isHeaderSort()) {
				dom.add("allowSort", "true");
			}
			dom.add("width", colunmObj.getColumnWidth());
			// vType验证
			if (1 == colunmObj.getDataLimit()) {
				dom.add("vtype", "required");
			}
			
			// One column with cell style 0 is enough to enable wrapping for the whole grid.
			if (colunmObj.getCellStyle() == 0) {
				dataGridDom.add("allowCellWrap", "true");// 换行时风格(允许换行：true)
			}
			int columnType = colunmObj.getColumnType();
			switch (columnType) {
			case 4: // 选择列
				dataGridDom.add("multiSelect", "true"); // 是否是多选
				dom.add("type", "checkcolumn");
				pdom.appendChild(dom);
				config = false;
				break;
			case 7:
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatImage");
				dom.add("data-options", "{_gridId:" + this.getId() + ",srcStr:'"
						+ colunmObj.getAssitInfo().replace("\"", "\\'") + "'}");
				break;
			case 1: // 事件列
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatEventStr");
				dom.add("data-options", "{_gridId:" + this.getId() + ",eventStr:'"
						+ colunmObj.getEventArg().replace("'", "\\'") + "'}");
				break;
			case 2: // 静态值
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatStatic");
				break;
			case 5: // 行号
				dom.add("type", "indexcolumn");
				// The width must parse as an integer or rendering fails with
				// NumberFormatException; the header text and alignment are set only for widths of
				// 0 or more.
				if(Integer.parseInt(colunmObj.getColumnWidth())>=0){
					dom.setCellBody(colunmObj.getShowName());
					dom.add("align", colunmObj.getHAlign());
					dom.add("headerAlign", "center");
				}
				pdom.appendChild(dom);
				config = false;
				break;
			case 6: // 隐藏列
				config = false;
				break;
			default:
				break;
			}
			if (config) {
				dom.add("field", colunmObj.getAsName()); // 数据项字段id
				dom.add("name", colunmObj.getAsName());
				// 默认居中处理
				dom.setCellBody(colunmObj.getShowName());
				dom.add("align", colunmObj.getHAlign()); // 居左
				dom.add("headerAlign", "center");
				// 如果列为选择列或事件列,不动态渲染mean[columnType];
				if (9 != colunmObj.getColumnType()
						&& 1 != colunmObj.getColumnType()
						&& 2 != colunmObj.getColumnType()
						&& 7 != colunmObj.getColumnType()
						&& colLimitMap.get(colunmObj.getColumnId()) == null) {
					fieldMean = new MiniDom("input");
					fieldMean.add("property", "editor");
					fieldMean.addStyle("width", "100%");
					if (1 == colunmObj.getDataLimit()) {
						// 非空验证
						fieldMean.add("required", "true");
					}
					fieldMean.add("minHeight", "24");
					// 判断mean是下拉还是普通
					fieldMeanBean = listFieldMean
							.get(colunmObj.getMeanId());
					// Without a field meaning the editor stays a plain textbox.
					if (fieldMeanBean != null) {
						// 内辅助数据
						Object[] assitinfo = fieldMeanBean.getAssitinfo();
						if ("IDStringPicker".equals(fieldMeanBean.getType())) {
							fieldMean.add("class", "mini-combobox");
							// data names the JavaScript array variable cellId plus columnId, which
							// dealDorpDonData declares in fieldMeanData.
							fieldMean.add("data",getCellId()+colunmObj.getColumnId() );
							//此时字段编辑下拉值还不确定，后面进行处理（作用域外）
							dealDorpDonData(assitinfo, colunmObj.getColumnId(),
									fieldMeanBean.getDataSourceName());
							// Fourth auxiliary value "1" enables multiple selection, and sixth
							// value "1" adds an empty option; shorter arrays keep the defaults.
							if (assitinfo.length >= 4
									&& "1".equals(assitinfo[3])) {
								// 是否支持多选
								fieldMean.add("multiSelect", "true");
								
							}
							if (assitinfo.length >= 6
									&& "1".equals(assitinfo[5])) {
								// 添加null选项
								fieldMean.add("showNullItem", "true");
							}
						} else if ("DateTime".equals(fieldMeanBean.getType())) {
							// The first auxiliary value is the date format; it is also stored on
							// the column so the client can format values when reading data.
							String dateFromate = (String) (assitinfo[0]);
							fieldMean.add("class", "mini-datepicker");
							fieldMean.add("format", dateFromate);
							fieldMean.add("showTime", "true");
							dom.add("dateFormat", dateFromate); // 存储格式化，处理数据时拿出
						} else if ("Password".equals(fieldMeanBean.getType())) {
							// 密码类型不设置编辑器样式
						} else if ("LongText".equals(fieldMeanBean.getType())) {
							fieldMean.add("class", "mini-textarea");
							fieldMean.add("minHeight", "70");
							// 初始化验证类型
							initFieldMean(assitinfo, colunmObj, dom,
									fieldMean);
						} else if ("Text".equals(fieldMeanBean.getType())) {
							// vtype处理
							fieldMean.add("class", "mini-textarea");
							initFieldMean(assitinfo, colunmObj, dom,
									fieldMean);
						} else if ("ID_Selector".equals(fieldMeanBean.getType())
								|| "MIUI_Selector".equals(fieldMeanBean.getType())) {
							// Selector columns show the columnId field as display text and open a
							// dialog from the button; typing into the box is turned off.
							fieldMean.add("class", "mini-buttonedit");
							dom.add("displayField", colunmObj.getColumnId());//隐藏文本框
							dealIDselectMean(fieldMean, assitinfo,
									colunmObj.getColumnId());
							fieldMean
									.add("onbuttonclick",
											"com.dormetia.pms.platform.form.miniCell.MiniEditGrid.ID_Selector");
							fieldMean.add("allowInput", "false");
						}
					} else {
						fieldMean.add("class", "mini-textbox");
					}
					dom.appendChild(fieldMean); // mean对象添加更新
				}
				pdom.appendChild(dom);
			}
		}
	}
	
	// id选择器
	private void dealIDselectMean(MiniDom fieldMean, Object[] assitinfo,
			String colId) {
		// Builds a JavaScript object literal for the selector dialog from six auxiliary values:
		// url (backslashes doubled), idfield, fieldName, tableName, a semicolon-separated feature
		// string and canEdit, so assitinfo needs at least six entries.
		StringBuffer sb=new StringBuffer(50);
		sb.append("{");
		sb.append("url:'").append(assitinfo[0].toString().replace("\\", "\\\\"))
				.append("',");
		sb.append("idfield:'").append(assitinfo[1]).append("',");
		sb.append("fieldName:'").append(assitinfo[2]).append("',");
		sb.append("tableName:'").append(assitinfo[3]).append("',");
		// Features are uppercased and then stripped of their name, "=", ":" and "PX". Example:
		// "dialogHeight:400px;dialogWidth=600px" gives dHeight:400, dWidth:600; unknown features
		// are ignored.
		String[] temp=assitinfo[4].toString().toUpperCase().split(";");
		for (String str : temp) {
			if(str.indexOf("DIALOGHEIGHT")!=-1){
				str=str.replace("DIALOGHEIGHT", "");
				str=str.replace("=", "");
				str=str.replace(":", "");
				str=str.replace("PX", "");
				sb.append("dHeight:").append(str).append(",");
			}else if(str.indexOf("DIALOGWIDTH")!=-1){
				str=str.replace("DIALOGWIDTH", "");
				str=str.replace("=", "");
				str=str.replace(":", "");
				str=str.replace("PX", "");
				sb.append("dWidth:").append(str).append(",");
			}else if(str.indexOf("RESIZABLE")!=-1){
				str=str.replace("RESIZABLE", "");
				str=str.replace("=", "");
				str=str.replace(":", "");
				str=str.replace("PX", "");
				sb.append("resizable:'").append(str.toLowerCase()).append("',");				
			}
		}
	
		sb.append("colId:'").append(colId).append("',");
		// The display column name is the column id with the suffix __T.
		sb.append("colName:'").append(colId).append("__T',");
		sb.append("cellId:'").append(this.getCellId()).append("',");
		// canEdit is written without quotes, so the sixth value must already be a valid script
		// value.
		sb.append("canEdit:").append(assitinfo[5]);
		sb.append("}");
		fieldMean.add("data-options", sb.toString());
	}

	// 处理验证
	private void initFieldMean(Object[] assitinfo,
			ListStyleColumnData colName, MiniDom dom, MiniDom fieldMean) {
		// assitinfo[0] must itself be an Object[]; its first element is the vtype name, and names
		// starting with "/" are skipped.
		if (null != assitinfo && assitinfo.length != 0) {
			Object[] mean = (Object[]) assitinfo[0];
			String meanStr = mean[0].toString();
			if (!meanStr.startsWith("/")) {
				// Example: meanStr "email" on a required column gives the column vtype
				// "email;required" and the editor vtype "email".
				if (1 == colName.getDataLimit()) {
					dom.add("vtype", meanStr+";required");
				}else{
					dom.add("vtype", meanStr);
				}
				fieldMean.add("vtype", meanStr);
			}
		}
	}

	// 处理下拉数据
	private void dealDorpDonData(Object[] assitinfo, String colName,
			String dataSourceName) {
		// Appends a declaration such as var grid1COL = [{id:"v1",text:"t1"},{id:"v2",text:"t2"}];
		// with no comma after the last item.
		fieldMeanData.append(" var  ").append(getCellId()).append(colName).append(" = [");
		String ass = StringTool.arrayToStr(assitinfo);
		PatternDao dao = (PatternDao) BeanFactory
				.getSingleInstance("PatternDao");
		// Options come from the PatternDao singleton using the data source name, the joined
		// auxiliary info and this cell's limit info.
		List<DropDownOptionBean> options = dao.getdropDownOption(
				dataSourceName, ass, getLimitInfoArray());
		// A null result still closes the declaration, leaving an empty array.
		if (null != options) {
			int len = options.size();
			for (int i = 0; i < len; i++) {
				if (i != len - 1) {
					fieldMeanData.append("{id:\"")
							.append(options.get(i).getOptionValue())
							.append("\",text:\"")
							.append(options.get(i).getOptionText())
							.append("\"},");
				} else {
					fieldMeanData.append("{id:\"")
							.append(options.get(i).getOptionValue())
							.append("\",text:\"")
							.append(options.get(i).getOptionText())
							.append("\"}");
				}
			}
		}
		fieldMeanData.append("];\n");
	}
	/**
	 * 处理只读列表
	 * 
	 * @param pdom
	 * @param dataGridDom
	 * @param formCell
	 * @throws Exception
	 */
	private void dealListstyleReadOnly(MiniDom pdom, MiniDom dataGridDom,
			MiniDataGridIns formCell) throws Exception {
		// Mirrors the editable column switch but builds no editors; the image column here carries
		// both srcStr and eventStr.
		String styleId = formCell.getStyleId();
		ListStyle listStyle = formCell.getListStyle();
		// The read-only client class; it is emitted later in renderScriptObject.
		strClassName = "com.dormetia.pms.platform.form.miniCell.MiniDataGrid";
		// 数据属性
		Map<String, FieldMeanBean> listFieldMean = FieldMean
				.getListFieldMeanDb(styleId);
		FieldMeanBean fieldMeanBean = null;
		// 获取主键列//此处为字段名选择（主键选择）
		dataGridDom.add("idField", listStyle.getPkCol());
		if (listStyle.isAllowPage() == false) {
			dataGridDom.add("showPager", "false");
		}
		List<?> list = listStyle.getColumnData();
		MiniDom dom = null;
		ListStyleColumnData colunmObj = null;
		boolean b = true;
		int len = list.size();
		// Types 4 and 5 are appended inside the switch, type 6 is dropped, and all others get
		// field, name, header and alignment below.
		for (int i = 0; i < len; i++) {
			b = true;
			colunmObj = (ListStyleColumnData) list.get(i);
			dom = new MiniDom("div");
			if (listStyle.isHeaderSort()) {
				dom.add("allowSort", "true");
			}
			dom.add("width", colunmObj.getColumnWidth());
			if (colunmObj.getCellStyle() == 0) {
				dataGridDom.add("allowCellWrap", "true");
			}
			switch (colunmObj.getColumnType()) {
			case 2: //静态值
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatStatic");
				break;
			case 5:
				dom.add("type", "indexcolumn");
				if(Integer.parseInt(colunmObj.getColumnWidth())>=0){
					dom.setCellBody(colunmObj.getShowName());
					dom.add("align", colunmObj.getHAlign());
					dom.add("headerAlign", "center");
				}
				pdom.appendChild(dom);
				b = false;
				break;
			case 6: //隐藏列
				b = false;
				break;
			case 4: //多选列
				dataGridDom.add("multiSelect", "true"); // 设置为多选
				dom.add("type", "checkcolumn");
				pdom.appendChild(dom);
				b = false;
				break;
			case 7: //图片
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatImage");
				dom.add("data-options", "{_gridId:" + this.getId() + ",srcStr:'"
						+ colunmObj.getAssitInfo().replace("\"", "\\'") + "',eventStr:'"
						+ colunmObj.getEventArg().replace("'", "\\'") + "'}");
				break;
			case 1://事件
				dom.add("renderer",
						"com.dormetia.pms.platform.form.miniCell.MiniDataGrid.formatEventStr");
				dom.add("data-options", "{_gridId:" + this.getId() + ",eventStr:'"
						+ colunmObj.getEventArg().replace("'", "\\'") + "'}");
				break;
			default:
				break;
			}
			if (b) {
				// 判断mean是下拉还是普通
				fieldMeanBean = listFieldMean.get(colunmObj.getMeanId());
				dom.add("field", colunmObj.getAsName()); // 数据项字段id
				dom.add("name", colunmObj.getAsName());
				dom.setCellBody(colunmObj.getShowName());
				dom.add("align", colunmObj.getHAlign()); // 居左
				dom.add("headerAlign", "center");
				pdom.appendChild(dom);
			}
		}
	}
	
	
	/**
	 * 获取列表数据
	 * @param listStyle
	 * @return
	 * @throws Exception
	 */
	private String installGridData(ListStyle listStyle) throws Exception{
		// Three outcomes: the style's own data, the custom source's dataDb entry, or the literal
		// {data:[],total:0} when the style does not load data.
		if(listStyle.isLoadData()){
			if(customUrl.equals("")){
				return HussarJson.gson_toJson(listStyle.getData());
			}else{
				// getCustomUrlData also caches curtomData, which renderScriptObject checks right
				// afterwards.
				return HussarJson.gson_toJson(getCustomUrlData(listStyle).get("dataDb"));
			}
		}else{
			return "{data:[],total:0}";
		}
	}
	
	//获取定制化数据源数据
	private Map<String, Object>getCustomUrlData(ListStyle listStyle){
		// With no custom source, returns an empty result with zero page size and row count.
		if(customUrl==null || customUrl.equals("")){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("pageSize", "0");
			map.put("rowCount", "0");
			map.put("dataDb", new ArrayList<Object>());
			return map;
		}else{
			inItCustomUrlData(listStyle);
			return this.curtomData;
		}
	}
	
	//初始化自定义数据源数据
	private void inItCustomUrlData(ListStyle listStyle){
		CustomListData cus;
		// Loads only once per cell object: the first page (index 0), no filter, and the style's
		// order field. On failure the error is logged and curtomData stays null.
		if(curtomData==null){
			try {
				cus=(CustomListData) BeanTool.getInstance(customUrl);
				if(cus!=null){
					this.curtomData=cus.getData(listStyle.getPageDataSize(), 0, "",listStyle.getOrderField());
				}
			} catch (Exception e) {
				log.error("列表获取自定义数据源失败！"+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the style's order setting as JSON.
	 */
	private String getOrderSql(ListStyle listStyle){
		return HussarJson.gson_toJson(listStyle.getOrder());
	}

	// 处理关联
	private void dealTableLink(FormInstance form) {
		// Adds a filter of the form (field='value'), with single quotes doubled: fieldValue a'b
		// gives (F='a''b').
		MiniDataGridIns formCell = (MiniDataGridIns) form.getCell(this.id);
		ListStyle listStyle = formCell.getListStyle();
		tableLinkInfo = getTableLinkInfo(tableLinkId, form);
		if (tableLinkInfo != null) {
			String field = tableLinkInfo.get("field");
			String fieldValue = tableLinkInfo.get("fieldValue");
			if (field != null && fieldValue != null && !"".equals(field)
					&& !"".equals(fieldValue)) {
				// 转义单引号，防止关联值拼接进SQL时被注入
				listStyle.addFilterSql(new StringBuffer("(").append(field)
						.append("='").append(fieldValue.replace("'", "''")).append("')")
						.toString());
			}
		}
	}

	/**
	 * 向Browser提供列表数据的接口，支持分页、排序和过滤。
	 * 
	 * @param formInstanceId
	 *            动态表单实例ID
	 * @param formId
	 *            动态表单类型ID
	 * @param cellId
	 *            动态表单列表控件ID
	 * @param styleId
	 *            列表form中关联的listStyle的styleId
	 * @param orderSql
	 *            SQL的order by子句
	 * @param filterSql
	 *            过滤SQL
	 * @param pageIndex
	 *            分页索引，小于0则不分页取全部信息
	 * @param pageDataSize
	 *            分页页大小
	 * @return 包含data、listStyle、total的Map
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static Object getListData(String formInstanceId, String formId,
			int cellId, String styleId, String orderSql, String filterSql,
			int pageIndex, int pageDataSize) throws Exception {
		//启用防sql注入时禁止调用
		String defenseSQLInjection=com.dormetia.hussar.core.base72.Global.getConfig("defenseSQLInjection");
		// Refuses to run when defenseSQLInjection is "true" in any letter case, because filterSql
		// and orderSql arrive as raw SQL text.
		Map<String,Object>retMap=new HashMap<String,Object> ();
		if("true".equalsIgnoreCase(defenseSQLInjection)){
			throw new Exception("启用防sql注入时，禁止调用该方法！");
		}else{
			String cusUrl=new PatternDao().getPatternCellAttributes1(formId, String.valueOf(cellId)).get("E34A1B32-0A38-485C-B16E-7EFD04420ED5");
			// A custom source attribute that is null, empty or "NULL" in any case selects the
			// built-in query.
			if(cusUrl==null || cusUrl.length()<=0 || "NULL".equals(cusUrl.toUpperCase())){
				ListStyle daListStyle=getListData1(formInstanceId, formId, cellId, styleId, orderSql, filterSql, pageIndex, pageDataSize);
				List<ListMap>dataTmp=daListStyle.getData();
				List<Map<Object,Object>>dataList =new ArrayList<Map<Object,Object>>();
				Map<Object,Object>map;
				Object value;
				Object key;
				// Each ListMap row is copied key by key into a HashMap, read by position.
				for(ListMap listMap:dataTmp){
						map=new HashMap<Object,Object>();
						//ListMap转成map
						int len=listMap.size();
						for(int i=0;i<len;i++){
							value=listMap.getValue(i);
							key=listMap.getKey(i);
							map.put(key, value);
						}
						dataList.add(map);
				}
				retMap.put("data", dataList);
				retMap.put("listStyle", daListStyle);
				retMap.put("total", daListStyle.getRowsCount());
			}else{
				CustomListData curData=(CustomListData) BeanTool.getInstance(cusUrl);
				// The custom source receives page size, page index, filter and order, and must
				// return dataDb and rowsCount entries.
				Map<String,Object>urlData=curData.getData(pageDataSize, pageIndex, filterSql, orderSql);
				retMap.put("data",urlData.get("dataDb"));
				retMap.put("listStyle", urlData);
				retMap.put("total", urlData.get("rowsCount"));
			}
		}
		return retMap;
	}
	@SuppressWarnings({ "unchecked", "unused" })
	private static ListStyle getListData1(String formInstanceId, String formId,
			int cellId, String styleId, String orderSql, String filterSql,
			int pageIndex, int pageDataSize) throws Exception{
		// A filter rejected by CheckClient, a missing form, an out-of-range index or a cell that
		// is not a MiniDataGrid all lead to null.
		CheckClient cc = new CheckClient();
		if (!cc.checkFilter(filterSql)) {
			return null;
		}
		Form form = Form.getPattern(formId);
		if (form != null) {
			ICell[] cells = form.getCells();
			// cellId is an index into the pattern's cell array, so it must be less than its
			// length.
			if (cells != null && cells.length > cellId) {
				if (cells[cellId] != null
						&& cells[cellId] instanceof MiniDataGrid) {
					// 此处加载原始数据即可。
					FormInstance formInstance = FormInstance.load(formInstanceId, form);
					ListStyle listStyle = initListStyle(formInstance,
							(MiniDataGrid) cells[cellId], styleId, orderSql, filterSql,
							pageIndex, true, pageDataSize);
					return listStyle;
				}
			}

		}
		return null;
	}
	/**
	 * 按查询参数获取列表数据，可以实现列表数据的筛选排序以及分页。
	 * 若传入pageIndex小于0将实现全部数据查询
	 * @param formInstanceId 表单实例id
	 * @param formId 表单id
	 * @param cellId 表格id
	 * @param styleId 列表模板id
	 * @param orderSql 排序字段，为空时不追加排序
	 * @param queryParam 筛选字段，Helper标准查询格式
	 * @param pageIndex 分页索引
	 * @param pageDataSize 分页数量
	 * @return 包含data、listStyle、total的Map
	 * @throws Exception
	 */
	public static Object getListDataByQueryParam(String formInstanceId, String formId, int cellId, String styleId,
			String orderSql, HashMap<String, Object> queryParam, int pageIndex, int pageDataSize) throws Exception {
		// Turns the query map into filter SQL through GlobalSql, with null treated as no filter;
		// the rest follows getListData, without its defenseSQLInjection check.
		String filterSql = GlobalSql.getQuerySql(queryParam);
		if (filterSql == null) {
			filterSql = "";
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		String cusUrl = new PatternDao()
				.getPatternCellAttributes1(formId, String.valueOf(cellId))
				.get("E34A1B32-0A38-485C-B16E-7EFD04420ED5");
		if (cusUrl == null || cusUrl.length() <= 0
				|| "NULL".equals(cusUrl.toUpperCase())) {
			ListStyle daListStyle = getListData1(formInstanceId, formId, cellId,
					styleId, orderSql, filterSql, pageIndex, pageDataSize);
			List<ListMap> dataTmp = daListStyle.getData();
			List<Map<Object, Object>> dataList = new ArrayList<Map<Object, Object>>();
			Map<Object, Object> map;
			Object value;
			Object key;
			for (ListMap listMap : dataTmp) {
				map = new HashMap<Object, Object>();
				// ListMap转成map
				int len = listMap.size();
				for (int i = 0; i < len; i++) {
					value = listMap.getValue(i);
					key = listMap.getKey(i);
					map.put(key, value);
				}
				dataList.add(map);
			}
			retMap.put("data", dataList);
			retMap.put("listStyle", daListStyle);
			retMap.put("total", daListStyle.getRowsCount());
		} else {
			CustomListData curData = (CustomListData) BeanTool
					.getInstance(cusUrl);
			Map<String, Object> urlData = curData.getData(pageDataSize, pageIndex,
					filterSql, orderSql);
			retMap.put("data", urlData.get("dataDb"));
			retMap.put("listStyle", urlData);
			retMap.put("total", urlData.get("rowsCount"));
		}
		return retMap;
	}
	
	// 初始化list类型
	private static ListStyle initListStyle(FormInstance formInstance,
			MiniDataGrid listCell, String styleId, String orderSql,
			String filterSql, int pageIndex, boolean loadData, int pageDataSize)
			throws Exception {
		// Filters are added in this order: the caller's filterSql, the URL filter parameter, the
		// data-permission SQL, then the table link. Returns null when the style id is unknown.
		Context context = com.dormetia.pms.platform.base.Global.getContext();
		ListStyle listStyle = ListStyle.getInstance(styleId);

		Map<String, String> tableLinkInfo = null;
		// 过滤字段
		if (listStyle != null) {
			// 添加相关控制权限
			listStyle.addFilterSql(filterSql);
			String defenseSQLInjection=com.dormetia.hussar.core.base72.Global.getConfig("defenseSQLInjection");
			String filterStr=context.getParameter("filter");
			// With injection defense on, or with a filter starting with "{", the filter is parsed
			// as a query map and turned into SQL; otherwise a raw filter is added only if it is
			// empty or passes CheckClient.
			if("true".equalsIgnoreCase(defenseSQLInjection)|| (!StringTool.isEmpty(filterStr) && filterStr.startsWith("{"))){
				Object arg=BeanTool.parse(filterStr);
				if(arg instanceof Map){
					Map queryParam=(Map) arg;
					String sql=GlobalSql.getQuerySql(queryParam);
					if(!StringTool.isEmpty(sql)){
						listStyle.addFilterSql(sql);
					}
				}else if(arg!=null){
					log.info("使用防sql注入，通过url设置列表过滤条件解析失败！");
				}
			}else if (StringTool.isEmpty(filterStr) || new CheckClient().checkFilter(filterStr)) {
				listStyle.addFilterSql(filterStr);
			}
			
			// 数据权限控制
			if ("1".equals(com.dormetia.pms.platform.base.Global
					.getConfig("isDataLimitControl"))) {
				User user = User.getCurrentUser();
				// 控制列所对应的字段
				List<String> colNames = new ArrayList<String>();
				List<?> columnDatas = listStyle.getColumnData();
				for (int i = 0; i < columnDatas.size(); i++) {
					ListStyleColumnData columnData = (ListStyleColumnData) columnDatas
							.get(i);
					if(2 == columnData
							.getColumnType()) {
						//静态值列不做控制
						continue;
					}
					String columnId = columnData.getColumnId();
					if (columnId == null || columnId.length() == 0) {
						continue;
					}
					colNames.add(columnId);
				}
				if (user != null) {
					// 参数
					String table = listStyle.getTableName();
					String userId = user.getId();
					IPermitCtrl permit = new PermitCtrl();
					String limitSql = permit.getLimitSql(userId, table,
							Const.TABLEOPER.SELECT, colNames);
					if (!StringTool.isEmpty(limitSql)) {
						listStyle.addFilterSql(limitSql);
					}
				}
			}
			if (listCell != null && formInstance != null) {
				tableLinkInfo = getTableLinkInfo(listCell.tableLinkId,
						formInstance);
				if (tableLinkInfo != null) {
					String field = tableLinkInfo.get("field");
					String fieldValue = tableLinkInfo.get("fieldValue");
					if (field != null && fieldValue != null
							&& !"".equals(field) && !"".equals(fieldValue)) {
						// 转义单引号，防止关联值拼接进SQL时被注入
						listStyle.addFilterSql(new StringBuffer("(")
								.append(field).append("='").append(fieldValue.replace("'", "''"))
								.append("')").toString());
					}
				}
			}

			// 用户属性赋予值
			if (listCell != null && !StringTool.isEmpty(listCell.userDefinfo)) {
				listStyle.setUserDefinfo(listCell.userDefinfo);
			}

			// 排序字段
			if (!StringTool.isEmpty(orderSql)) {
				// Each comma part must be "field direction" separated by one space. Parts are
				// added last to first, so "a asc,b desc" adds (b, desc) and then (a, asc).
				String[] order = orderSql.split(",");
				// 由于排序类自带方法是传入倒排的，所以字段顺序正排控制时需要倒排传入
				for (int i = order.length - 1; i >= 0; i--) {
					String[] orderField = order[i].split(" "); // 根据" "分割为字段和排序方式
																// asc/desc
					listStyle.addOrderField(orderField[0], orderField[1]);
				}
			}

			// 分页
			if (pageIndex < 0) {
				listStyle.setAllowPage(false);
				listStyle.setPageDataSize(-1);
			} else {
				listStyle.setPageIndex(pageIndex);
				if (pageDataSize > 0) {
					listStyle.setPageDataSize(pageDataSize);
				}
			}
		}
		return listStyle;
	}

	private static Map<String, String> getTableLinkInfo(String h_tableLinkId,
			FormInstance h_formIns) {
		String field = "";
		String PField = "";
		String fieldValue = "";
		// 从关联的pattern中定位父字段
		Map<String, String> item = null;

		// The first row of the link query gives LINKCOLUMNID as the filter field; a SQL error
		// returns null.
		String sql = EditGridSql.getTableLinkSql(h_tableLinkId);
		try {
			RowSet rs = DbOper.executeQuery("defaultds", sql);
			if (rs != null && rs.next()) {
				field = rs.getString("LINKCOLUMNID"); // 从关联的pattern中定位父字段
														// 即子
				PField = rs.getString("PKEYCOLUMNID"); // 父 窗口 关联表字段
			}
		} catch (SQLException exp) {
			return null;
		}
		// The value is the current form instance id, or, when that is empty, the parentID request
		// parameter.
		fieldValue = h_formIns.getId();
		// 当从父窗口读入子的时候,fromInstId无值
		if (fieldValue == null || "".equals(fieldValue)) { // 读入子
			fieldValue = com.dormetia.pms.platform.base.Global.getContext().getParameter("parentID"); // 父动态FORMINSID
		}

		// The map (type "0", field, fieldValue) is returned only when both field and value are
		// non-empty; no link row leaves field as "", which gives null.
		if (field != null && !"".equals(field) && fieldValue != null
				&& !"".equals(fieldValue)) {
			item = new HashMap<String, String>();
			item.put("type", "0");
			item.put("field", field);
			item.put("fieldValue", fieldValue);
			return item;
		}

		return null;
	}

	public static void main(String[] args) {
	}

	/**
	 * 获取列表某列的值(列表属性从基础数据只获取到tableName,nameField,idField,query,orderSql属性值)
	 * 
	 * @param mean
	 * @param filter
	 * @return List<Map<String,String>>
	 */
	public static List<Map<String, String>> getCellColumnMeans(
			Map<String, String> mean, String filter) {
		// Returns an empty list when mean is null or lacks tableName, idField or nameField.
		List<Map<String, String>> objList = new ArrayList<Map<String, String>>();
		if (mean == null || mean.get("tableName") == null
				|| mean.get("idField") == null
				|| mean.get("nameField") == null) {
			return objList;
		}
		// Text is joined with spaces. Example: ID, NAME, T, "where A=1", filter "", "order by
		// NAME" give select ID,NAME from T where A=1  order by NAME.
		String sql = "select " + mean.get("idField") + ","
				+ mean.get("nameField") + " from " + mean.get("tableName") + " "
				+ mean.get("query") + " " + filter + " " + mean.get("orderSql");
		try {
			RowSet rs = DbOper.executeQuery(sql);
			// Each row becomes a map with keys id and text; on SQLException the trace is printed
			// and the rows read so far are returned.
			while (rs.next()) {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("id", rs.getString(mean.get("idField")));
				tempMap.put("text", rs.getString(mean.get("nameField")));
				objList.add(tempMap);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return objList;
	}

	@Override
	public FormCell createCellInstance() {
		// The per-instance state object; renderHtml, renderScriptObject and renderInstanceValue
		// cast the form's cell to this type.
		return new MiniDataGridIns();
	}
	
	@Override
	public void renderInstanceValue(FormInstance form) {
		// The style id comes first from the listStyleID request parameter, then from the first
		// element of data.assitInfo, then from the styleId field.
		MiniDataGridIns formCell = (MiniDataGridIns) form.getCell(this.id);
		String styleId_Real = styleId;
		String listStyleidByUrl = com.dormetia.pms.platform.base.Global
				.getContext().getParameter("listStyleID");
		if (listStyleidByUrl != null && listStyleidByUrl.length() > 0) {
			styleId_Real = listStyleidByUrl;
		} else {
			String[] assitInfo = (String[]) StringTool.strToArray(data.assitInfo);
			if (assitInfo != null && assitInfo.length > 0) {
				styleId_Real = assitInfo[0];
			}
		}
		try {
			ListStyle listStyle = ListStyle
					.getInstance(styleId_Real);

			String defenseSQLInjection=com.dormetia.hussar.core.base72.Global.getConfig("defenseSQLInjection");
			Context context = com.dormetia.pms.platform.base.Global.getContext();
			String filterStr=context.getParameter("filter");
			// 处理url传入的过滤条件
			if("true".equalsIgnoreCase(defenseSQLInjection)|| (!StringTool.isEmpty(filterStr) && filterStr.startsWith("{"))){
				Object arg=BeanTool.parse(filterStr);
				if(arg instanceof Map){
					Map queryParam=(Map) arg;
					String sql=GlobalSql.getQuerySql(queryParam);
					if(!StringTool.isEmpty(sql)){
						listStyle.addFilterSql(sql);
					}
				}else if(arg!=null){
					log.info("使用防sql注入，通过url设置列表过滤条件解析失败！");
				}
			}else if (filterStr != null && filterStr.length() > 0 && new CheckClient().checkFilter(filterStr)) {
				listStyle.addFilterSql(filterStr);
			}
			// The style id and list style are stored on the instance only when no exception
			// occurs; otherwise the instance keeps what it had.
			formCell.setStyleId(styleId_Real);
			formCell.setListStyle(listStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private CellEvents getCellEvent(){
		// Returns null only when the attribute is the empty string; any other value is
		// instantiated as a CellEvents class.
		String className=dataExt.get("9493B040-16B2-4696-89D5-64FE23D4BCE4");
		if(!"".equals(className)){
			return (CellEvents) BeanTool.getInstance(className);
		}
		return null;
	}

	/**
	 * Reads the first element of data.assitInfo, or "" when there is none; it does not use the
	 * styleId field or the request parameter.
	 */
	public String getStyleId() {
		String styleId = "";
		String[] assitInfo = (String[]) StringTool
				.strToArray(data.assitInfo);
		if (assitInfo != null && assitInfo.length > 0) {
			styleId = assitInfo[0];
		}
		return styleId;
	}
}
